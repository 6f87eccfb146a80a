/*
 * Tests ImageGenerated by building solid-colour images in memory and then decoding the Base64
 * string that each conversion returns back into an image. The inputs are given either as PNG byte
 * streams or as PNG files in a JUnit temporary directory. Each result is checked for its size and
 * for sampled pixels, and every sample is written as {x, y, expected RGB}. Conversions that read
 * files must also delete those files and leave no combined.png behind. The failure test reuses one
 * instance to show that every failing call returns an empty string and adds to a shared error
 * message.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ImageGeneratedTest {

	/**
	 * These colours are opaque, so getRGB on the RGB-typed inputs returns them unchanged.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

	@TempDir
	Path dir;

	private static BufferedImage image(int w, int h, int argb) {
		// TYPE_INT_RGB stores no alpha, so getRGB reports each pixel with an alpha of FF.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				image.setRGB(x, y, argb);
		return image;
	}

	private static byte[] png(BufferedImage image) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(image, "png", baos);
		return baos.toByteArray();
	}

	private static InputStream[] streams(BufferedImage... images) throws Exception {
		InputStream[] is = new InputStream[images.length];
		for (int i = 0; i < images.length; i++)
			is[i] = new ByteArrayInputStream(png(images[i]));
		return is;
	}

	private String[] files(BufferedImage... images) throws Exception {
		String[] img = new String[images.length];
		for (int i = 0; i < images.length; i++) {
			// The names depend only on the index, so a later call in the same test overwrites
			// in0.png and the files after it.
			img[i] = dir.resolve("in" + i + ".png").toString();
			ImageIO.write(images[i], "png", new File(img[i]));
		}
		return img;
	}

	private static BufferedImage decode(String base64) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}

	private static void assertImage(BufferedImage image, int w, int h, int[]... pixels) {
		assertEquals(w, image.getWidth());
		assertEquals(h, image.getHeight());
		for (int[] p : pixels)
			assertEquals(p[2], image.getRGB(p[0], p[1]));
	}

	private static void assertDeleted(String[] img) {
		for (String f : img)
			assertFalse(new File(f).exists(), f);
		// This path is relative to the working directory, not to the temporary directory.
		assertFalse(new File("combined.png").exists());
	}

	@Test
	public void convertImageFromStream() throws Exception {
		ImageGenerated ig = new ImageGenerated();
		String result = ig.convertImage(streams(image(3, 2, RED))[0], "bmp");
		// A BMP file starts with the bytes "BM", so the first byte shows the stream really was
		// re-encoded to bmp.
		assertEquals('B', Base64.getDecoder().decode(result)[0]);
		assertImage(decode(result), 3, 2, new int[] {2, 1, RED});
		assertEquals("", ig.getImageErrorMessage());
	}

	@Test
	public void convertImageFromFileDeletesIt() throws Exception {
		String[] img = files(image(3, 2, GREEN));
		assertImage(decode(new ImageGenerated().convertImage(img[0], "png")), 3, 2, new int[] {0, 0, GREEN});
		assertDeleted(img);
	}

	@Test
	public void byLine() throws Exception {
		BufferedImage[] images = {image(2, 3, RED), image(4, 5, BLUE)};
		// Side by side, the width is 2 + 4 = 6 and the height is max(3, 5) = 5. The point (0, 4)
		// lies below the 3-pixel-high red image, so nothing covers it.
		int[][] pixels = {{1, 2, RED}, {2, 4, BLUE}, {0, 4, 0}};
		assertImage(decode(new ImageGenerated().convertImageByLine(streams(images), "png", 2)), 6, 5, pixels);
		String[] img = files(images);
		assertImage(decode(new ImageGenerated().convertImageByLine(img, "png", 2)), 6, 5, pixels);
		assertDeleted(img);
	}

	@Test
	public void byColumn() throws Exception {
		BufferedImage[] images = {image(2, 3, RED), image(4, 5, BLUE)};
		// Stacked, the width is max(2, 4) = 4 and the height is 3 + 5 = 8. The point (3, 0) lies
		// right of the 2-pixel-wide red image, so nothing covers it.
		int[][] pixels = {{1, 2, RED}, {3, 3, BLUE}, {3, 0, 0}};
		assertImage(decode(new ImageGenerated().convertImageByColumn(streams(images), "png", 2)), 4, 8, pixels);
		String[] img = files(images);
		assertImage(decode(new ImageGenerated().convertImageByColumn(img, "png", 2)), 4, 8, pixels);
		assertDeleted(img);
	}

	@Test
	public void bySquare() throws Exception {
		BufferedImage[] images = {image(4, 2, RED), image(1, 3, GREEN), image(2, 2, BLUE), image(2, 2, GREEN), image(1, 1, RED)};
		// The expected values match a 3-by-3 grid of 4x3 cells, filled row by row, where 4 is the
		// widest input and 3 the tallest. That places the blue image at (8, 0) and the fourth
		// image at (0, 3). The point (5, 3) is beside the 1x1 fifth image, and row 6 holds no
		// image.
		int[][] pixels = {{3, 1, RED}, {4, 2, GREEN}, {8, 0, BLUE}, {1, 3, GREEN}, {4, 3, RED}, {5, 3, 0}, {0, 6, 0}};
		assertImage(decode(new ImageGenerated().convertImageBySquare(streams(images), "png", 5)), 12, 9, pixels);
		String[] img = files(images);
		assertImage(decode(new ImageGenerated().convertImageBySquare(img, "png", 5)), 12, 9, pixels);
		assertDeleted(img);
	}

	@Test
	public void failuresGiveEmptyResults() throws Exception {
		ImageGenerated ig = new ImageGenerated();
		assertEquals("", ig.convertImage(new ByteArrayInputStream("not an image".getBytes()), "png"));
		String message = ig.getImageErrorMessage();
		assertTrue(message.startsWith("\n Error in the image conversion"), message);
		assertEquals("", ig.convertImage(dir.resolve("missing.png").toString(), "png"));
		// The second failure is appended after the first message rather than replacing it.
		assertTrue(ig.getImageErrorMessage().startsWith(message + "\n Error in the image conversion"));

		String[] img = files(image(1, 1, RED));
		assertEquals("", ig.convertImage(img[0], "nope"));
		assertEquals("", ig.convertImage(streams(image(1, 1, RED))[0], "nope"));

		// A combination is empty when an input does not decode (png round; the files are still deleted)
		// and when the format's writer does not take the alpha canvas (jpg round).
		for (String format : new String[] {"png", "jpg"}) {
			byte[] data = format.equals("png") ? "not an image".getBytes() : png(image(1, 1, RED));
			// The file is rewritten before every call because each file-based combination deletes
			// its inputs.
			Files.write(Path.of(img[0]), data);
			assertEquals("", ig.convertImageByLine(img, format, 1));
			Files.write(Path.of(img[0]), data);
			assertEquals("", ig.convertImageByColumn(img, format, 1));
			Files.write(Path.of(img[0]), data);
			assertEquals("", ig.convertImageBySquare(img, format, 1));
			assertDeleted(img);
			assertEquals("", ig.convertImageByLine(new InputStream[] {new ByteArrayInputStream(data)}, format, 1));
			assertEquals("", ig.convertImageByColumn(new InputStream[] {new ByteArrayInputStream(data)}, format, 1));
			assertEquals("", ig.convertImageBySquare(new InputStream[] {new ByteArrayInputStream(data)}, format, 1));
		}
		// The count is 16: two from the first failures, two for the unknown format, and three
		// combinations times two input kinds in each of the two rounds. So each failing call adds
		// exactly one entry.
		assertEquals(16, ig.getImageErrorMessage().split("\n Error").length - 1, ig.getImageErrorMessage());
	}
}
