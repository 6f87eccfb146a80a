/*
 * Opens each input file named on the command line, hands the streams to the ImageGenerated
 * combiner chosen by the layout word, closes the streams, then prints the Base64 image and any
 * error message that was collected.
 */
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Combines the named image files: java Combine (line|column|square) FORMAT FILE...
 * The Base64 result goes to standard output, any error message to standard error.
 */
public class Combine {

	public static void main(String[] args) throws Exception {
		// The first two arguments are the layout and the format, so five arguments give three
		// input files.
		int qtdImgs = args.length - 2;
		InputStream[] is = new InputStream[qtdImgs];
		for (int i = 0; i < qtdImgs; i++) {
			is[i] = new FileInputStream(args[i + 2]);
		}
		ImageGenerated ig = new ImageGenerated();
		String imagem;
		if (args[0].equals("line"))
			imagem = ig.convertImageByLine(is, args[1], qtdImgs);
		else if (args[0].equals("column"))
			imagem = ig.convertImageByColumn(is, args[1], qtdImgs);
		else if (args[0].equals("square"))
			imagem = ig.convertImageBySquare(is, args[1], qtdImgs);
		else
			throw new IllegalArgumentException("layout must be line, column or square: " + args[0]);
		for (InputStream s : is) {
			s.close();
		}
		System.out.println(imagem);
		// An empty message means every read and write succeeded.
		if (!ig.getImageErrorMessage().equals(""))
			System.err.println(ig.getImageErrorMessage());
	}
}
