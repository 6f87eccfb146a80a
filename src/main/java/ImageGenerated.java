/*
 * Reads one or more images from files or streams, re-encodes them with ImageIO in a caller-named
 * format, and returns the bytes as a Base64 string. The multi-image methods first paste the
 * decoded images onto one ARGB canvas: side by side, stacked, or in a square grid. Read and encode
 * failures are caught rather than thrown. Each failure appends a line to mensagemErro, which the
 * caller reads through getImageErrorMessage, and the method returns an empty string. On their
 * normal return paths the path-based overloads delete their input files, while the stream
 * overloads leave closing the streams to the caller.
 */
import org.apache.xerces.impl.dv.util.Base64;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ImageGenerated {

	/**
	 * Error log shared by every method of the instance. Entries are only appended, each starting
	 * with a newline, and nothing here resets it, so a reused instance also reports failures from
	 * earlier calls.
	 */
	private String mensagemErro = "";
	
	public ImageGenerated() {
	}
	
//	Converte a imagem recebida para o tipo desejado e a retorna codificada em Base64.
	public String convertImage(InputStream is, String tipoDesejado) {
		// Stays empty unless both the decode and the encode succeed, so an empty return means the
		// conversion failed.
		String imagemConvertida = "";
		try {
			
			// ImageIO.read returns null when no installed reader recognises the data. The write
			// below then throws IllegalArgumentException for the null image, which lands in the
			// same catch as an IOException.
			BufferedImage image = ImageIO.read(is);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// ImageIO.write reports a format name it has no writer for by returning false, so this
			// check turns that into an exception to reach the error log.
			if (!ImageIO.write(image, tipoDesejado, baos))
				throw new IOException("no image writer for " + tipoDesejado);

			imagemConvertida = Base64.encode(baos.toByteArray());
			
		} catch (Exception t) {
			mensagemErro = mensagemErro.concat("\n Error in the image conversion: " + t.getMessage());
		}
			
		return imagemConvertida;
	}
	
//	Converte a imagem do arquivo recebido para o tipo desejado e a retorna codificada em Base64; o arquivo é apagado ao final.
	public String convertImage(String img, String tipoDesejado) {
		String imagemConvertida = "";
		// The File is created before the try so that the delete after it runs whether or not the
		// conversion succeeded.
		File figTodelete = new File(img);
				try {
					
					// ImageIO.read(File) throws for a missing or unreadable file and returns null
					// for an unrecognised format; both cases end in the catch.
					BufferedImage image = ImageIO.read(figTodelete);
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					if (!ImageIO.write(image, tipoDesejado, baos))
						throw new IOException("no image writer for " + tipoDesejado);

					imagemConvertida = Base64.encode(baos.toByteArray());
					
				} catch (Exception t) {
					mensagemErro = mensagemErro.concat("\n Error in the image conversion: " + t.getMessage());
				}
				
		// The input file is removed on both success and failure, so a failed call cannot be
		// retried with the same path.
		figTodelete.delete();
		return imagemConvertida;
	}
	
	
	
//	Converte as imagens para o tipo desejado, combinando-as lado a lado em uma única linha; os arquivos são apagados ao final.
		public String convertImageByLine(String[] img, String tipoDesejado, int qtdImgs) {
			
			String imagemConvertida = "";
			// qtdImgs sets how many entries of img are used. Extra entries are ignored, and a
			// shorter array throws ArrayIndexOutOfBoundsException here, outside any try.
			File[] figTodelete = new File[qtdImgs];
			int i=0;
			for (i=0; i<qtdImgs; i++) {
				figTodelete[i] = new File(img[i]);
			}
			BufferedImage[] arrayImgs = new BufferedImage[qtdImgs];
			
			for (i=0; i<qtdImgs; i++) {
				try {
					// A failed read is logged and the loop continues, so one call can record a
					// message for each bad file before the null check below.
					arrayImgs[i] = ImageIO.read(figTodelete[i]);
					if (arrayImgs[i] == null)
						throw new IOException("no image reader for " + img[i]);
				} catch (Exception t) {
					if (mensagemErro.equals(""))
						mensagemErro = "\n Error in the image conversion: " + t.getMessage();
					else
						mensagemErro = mensagemErro.concat("\n Error in the image conversion: " + t.getMessage());
				}
			}
			
			// A failed or unrecognized read leaves null in its slot, and the size loops read every
			// slot, so the call then deletes the input files and returns an empty string.
			if (Arrays.asList(arrayImgs).contains(null)) {
				for (i=0; i<qtdImgs; i++) {
					figTodelete[i].delete();
				}
				return imagemConvertida;
			}
			
			// Widths add up, so images 100, 200 and 50 pixels wide make a 350-pixel line.
			int w = arrayImgs[0].getWidth();
			for(i=1; i<arrayImgs.length; i++) {
				w+= arrayImgs[i].getWidth();
			} 
			
			// The line is as tall as the tallest image: heights 80 and 120 give 120, and the
			// shorter image leaves transparent space below it.
			int h = arrayImgs[0].getHeight();
			for (i=1; i<arrayImgs.length; i++) {
				if (arrayImgs[i].getHeight() > h)
					h = arrayImgs[i].getHeight();
			}
			
			// TYPE_INT_ARGB keeps an alpha channel, and a new canvas starts fully transparent, so
			// any area no image covers stays transparent in formats that store alpha.
			BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

			Graphics g = combined.getGraphics();

			int x = 0, y = 0;

			for (i=0; i<arrayImgs.length; i++) {
				// Each image starts where the previous one ended: with widths 100, 200 and 50 the
				// x offsets are 0, 100 and 300. A null observer is enough because BufferedImage
				// pixels are already in memory.
				g.drawImage(arrayImgs[i], x, y, null);
				x += arrayImgs[i].getWidth();
			}
			
			// A PNG copy of the canvas goes to combined.png in the working directory. A failure
			// here is only logged and does not stop the encode below, and the file is deleted
			// before returning.
			File fileCombinedToDelete = new File("combined.png");
			try {
				ImageIO.write(combined, "PNG", fileCombinedToDelete);
			} catch (IOException e1) {
				if (mensagemErro.equals(""))
					mensagemErro = "\n Error in images combination (by line): " + e1.getMessage();
				else
					mensagemErro = mensagemErro.concat("\n Error in images combination (by line): " + e1.getMessage());
			} 
			
			// ImageIO.write returns false without throwing when no writer fits this format and
			// image type. That is recorded as an error, and the result is an empty string.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				if (!ImageIO.write(combined, tipoDesejado, baos))
					throw new IOException("no image writer for " + tipoDesejado);
			} catch (IOException e) {
				e.printStackTrace();
				mensagemErro = mensagemErro.concat("\n Error in images combination (by line): " + e.getMessage());
			}
			
			imagemConvertida = Base64.encode(baos.toByteArray());
			// Deletion comes after encoding and also runs when encoding failed, so the inputs are
			// gone whichever result is returned.
			for (i=0; i<qtdImgs; i++) {
				figTodelete[i].delete();
			}
			fileCombinedToDelete.delete();
			return imagemConvertida;
		}
		
		/**
		 * Stream counterpart of the line layout, with widths summed and the tallest height. No
		 * files are read from disk, created or deleted, and the streams are left open for the
		 * caller to close.
		 */
		public String convertImageByLine(InputStream[] is, String tipoDesejado, int qtdImgs) {
			
			int i=0;
			BufferedImage[] arrayImgs = new BufferedImage[qtdImgs];
			
			for (i=0; i<qtdImgs; i++) {
				try {
					arrayImgs[i] = ImageIO.read(is[i]);
					if (arrayImgs[i] == null)
						throw new IOException("no image reader for stream " + i);
				} catch (Exception t) {
					if (mensagemErro.equals(""))
						mensagemErro = "\n Error in the image conversion: " + t.getMessage();
					else
						mensagemErro = mensagemErro.concat("\n Error in the image conversion: " + t.getMessage());
				}
			}
			
			// Returns before the size loops, which would dereference a null slot left by a failed
			// decode.
			if (Arrays.asList(arrayImgs).contains(null))
				return "";
			
			int w = arrayImgs[0].getWidth();
			for(i=1; i<arrayImgs.length; i++) {
				w+= arrayImgs[i].getWidth();
			} 
			
			int h = arrayImgs[0].getHeight();
			for (i=1; i<arrayImgs.length; i++) {
				if (arrayImgs[i].getHeight() > h)
					h = arrayImgs[i].getHeight();
			}
			
			BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

			Graphics g = combined.getGraphics();

			int x = 0, y = 0;

			for (i=0; i<arrayImgs.length; i++) {
				g.drawImage(arrayImgs[i], x, y, null);
				x += arrayImgs[i].getWidth();
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				if (!ImageIO.write(combined, tipoDesejado, baos))
					throw new IOException("no image writer for " + tipoDesejado);
			} catch (IOException e) {
				if (mensagemErro.equals(""))
					mensagemErro = "\n Error in images combination (by line): " + e.getMessage();
				else
					mensagemErro = mensagemErro.concat("\n Error in images combination (by line): " + e.getMessage());
			}
			
			
			return Base64.encode(baos.toByteArray());
		}

		
		
//		Converte as imagens para o tipo desejado, combinando-as uma abaixo da outra em uma única coluna; os arquivos são apagados ao final.
				public String convertImageByColumn(String[] img, String tipoDesejado, int qtdImgs) {
					
					String imagemConvertida = "";
					File[] figTodelete = new File[qtdImgs];
					int i=0;
					for (i=0; i<qtdImgs; i++) {
						figTodelete[i] = new File(img[i]);
					}
					BufferedImage[] arrayImgs = new BufferedImage[qtdImgs];

					for (i=0; i<qtdImgs; i++) {
						try {
							arrayImgs[i] = ImageIO.read(figTodelete[i]);
							if (arrayImgs[i] == null)
								throw new IOException("no image reader for " + img[i]);
						} catch (Exception t) {
							t.printStackTrace();
							if (mensagemErro.equals(""))
								mensagemErro = "\n Error in the image conversion: " + t.getMessage();
							else
								mensagemErro = mensagemErro.concat("\n Error in the image conversion: " + t.getMessage());
						}
					}
					
					if (Arrays.asList(arrayImgs).contains(null)) {
						for (i=0; i<qtdImgs; i++) {
							figTodelete[i].delete();
						}
						return imagemConvertida;
					}
					
					// Width uses the maximum here, while the line layout uses a sum.
					int w = arrayImgs[0].getWidth();
					for (i=1; i<arrayImgs.length; i++) {
						if (arrayImgs[i].getWidth() > w)
							w = arrayImgs[i].getWidth();
					}
					
					// Heights add up: images 30 and 40 pixels tall make a 70-pixel column, drawn
					// at y offsets 0 and 30.
					int h = arrayImgs[0].getHeight();
					for(i=1; i<arrayImgs.length; i++) {
						h+= arrayImgs[i].getHeight();
					} 
					
					BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

					Graphics g = combined.getGraphics();

					int x = 0, y = 0;

					for (i=0; i<arrayImgs.length; i++) {
						g.drawImage(arrayImgs[i], x, y, null);
						y += arrayImgs[i].getHeight();
					}
					
					// Same combined.png side file as the line layout; it is removed just before
					// the return.
					File fileCombinedToDelete = new File("combined.png");
					try {
						ImageIO.write(combined, "PNG", fileCombinedToDelete);
					} catch (IOException e1) {
						e1.printStackTrace();
						if (mensagemErro.equals(""))
							mensagemErro = "\n Error in images combination (by column): " + e1.getMessage();
						else
							mensagemErro = mensagemErro.concat("\n Error in images combination (by column): " + e1.getMessage());
					} 
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						if (!ImageIO.write(combined, tipoDesejado, baos))
							throw new IOException("no image writer for " + tipoDesejado);
					} catch (IOException e) {
						e.printStackTrace();
						mensagemErro = mensagemErro.concat("\n Error in images combination (by column): " + e.getMessage());
					}
					
					imagemConvertida = Base64.encode(baos.toByteArray());
					// The input files are deleted whether or not the encode above succeeded.
					for(i=0; i<qtdImgs; i++) {
						figTodelete[i].delete();
					}
					fileCombinedToDelete.delete();
					return imagemConvertida;
				}
				
				
				/**
				 * Stream counterpart of the column layout, with the widest width and summed
				 * heights. It creates and deletes no files and leaves the streams open.
				 */
				public String convertImageByColumn(InputStream[] is, String tipoDesejado, int qtdImgs) {
					
					String imagemConvertida = "";
					int i=0;
					BufferedImage[] arrayImgs = new BufferedImage[qtdImgs];

					for (i=0; i<qtdImgs; i++) {
						try {
							arrayImgs[i] = ImageIO.read(is[i]);
							if (arrayImgs[i] == null)
								throw new IOException("no image reader for stream " + i);
						} catch (Exception t) {
							t.printStackTrace();
							if (mensagemErro.equals(""))
								mensagemErro = "\n Error in the image conversion: " + t.getMessage();
							else
								mensagemErro = mensagemErro.concat("\n Error in the image conversion: " + t.getMessage());
						}
					}
					
					// On a decode failure the caller gets the empty initial value, and the reason
					// is in the log.
					if (Arrays.asList(arrayImgs).contains(null))
						return imagemConvertida;
					
					int w = arrayImgs[0].getWidth();
					for (i=1; i<arrayImgs.length; i++) {
						if (arrayImgs[i].getWidth() > w)
							w = arrayImgs[i].getWidth();
					}
					
					int h = arrayImgs[0].getHeight();
					for(i=1; i<arrayImgs.length; i++) {
						h+= arrayImgs[i].getHeight();
					} 
					
					BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

					Graphics g = combined.getGraphics();

					int x = 0, y = 0;

					for (i=0; i<arrayImgs.length; i++) {
						g.drawImage(arrayImgs[i], x, y, null);
						y += arrayImgs[i].getHeight();
					}
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						if (!ImageIO.write(combined, tipoDesejado, baos))
							throw new IOException("no image writer for " + tipoDesejado);
					} catch (IOException e1) {
						if (mensagemErro.equals(""))
							mensagemErro = "\n Error in images combination (by column): " + e1.getMessage();
						else
							mensagemErro = mensagemErro.concat("\n Error in images combination (by column): " + e1.getMessage());
					}
					
					imagemConvertida = Base64.encode(baos.toByteArray());
					
					return imagemConvertida;
				}

//		Converte as imagens para o tipo desejado, combinando-as em uma grade quadrada de células com a maior largura e altura; os arquivos são apagados ao final.
		public String convertImageBySquare(String[] img, String tipoDesejado, int qtdImgs) {
			
			String imagemConvertida = "";
			File[] figTodelete = new File[qtdImgs];
			int i=0;
			for (i=0; i<qtdImgs; i++) {
				figTodelete[i] = new File(img[i]);
			}
			BufferedImage[] arrayImgs = new BufferedImage[qtdImgs];
			for (i=0; i<qtdImgs; i++) {
				try {
					arrayImgs[i] = ImageIO.read(figTodelete[i]);
					if (arrayImgs[i] == null)
						throw new IOException("no image reader for " + img[i]);
				} catch (Exception t) {
					t.printStackTrace();
					if (mensagemErro.equals(""))
						mensagemErro = "\n Error in the image conversion: " + t.getMessage();
					else
						mensagemErro = mensagemErro.concat("\n Error in the image conversion: " + t.getMessage());
				}
			}
			
			if (Arrays.asList(arrayImgs).contains(null)) {
				for (i=0; i<qtdImgs; i++) {
					figTodelete[i].delete();
				}
				return imagemConvertida;
			}
			
			// Grid side length is ceil(sqrt(n)): 4 images give 2 per row, 5 give 3, and 1 gives a
			// single cell.
			int numberOfImagesByLine = (int) Math.ceil(Math.sqrt(qtdImgs));
			
			int w = arrayImgs[0].getWidth();
			for (i=1; i<arrayImgs.length; i++) {
				if (arrayImgs[i].getWidth() > w)
					w = arrayImgs[i].getWidth();
			}
			// Every cell is as large as the widest and the tallest image, so images of mixed sizes
			// keep their top-left corners on a regular grid.
			int auxW = w;
			w *= numberOfImagesByLine;
			
			int h = arrayImgs[0].getHeight();
			for(i=1; i<arrayImgs.length; i++) {
				if (arrayImgs[i].getHeight() > h)
					h = arrayImgs[i].getHeight();
			}
			int auxH = h;
			// The canvas height uses the same count as the width, so the grid is square. Five
			// images fill the first row of a 3-by-3 grid and two cells of the second, and the
			// third row stays transparent.
			h *= numberOfImagesByLine;
			
			BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

			Graphics g = combined.getGraphics();

			int x = 0, y = 0;

			for (i=0; i<arrayImgs.length; i++) {
				g.drawImage(arrayImgs[i], x, y, null);
				x += auxW;
				// With a cell width of 100 and 3 per row, x goes 0, 100, 200; it then reaches 300,
				// which equals w, so it resets to 0 and y moves down one cell height.
				if (x >= w) {
					x = 0;
					y += auxH;
				}
			}
			
			// Same combined.png side file as the other path-based layouts; it is deleted with the
			// inputs at the end.
			File fileCombinedToDelete = new File("combined.png");
			try {
				ImageIO.write(combined, "PNG", fileCombinedToDelete);
			} catch (IOException e1) {
				e1.printStackTrace();
				if (mensagemErro.equals(""))
					mensagemErro = "\n Error in images combination (by square): " + e1.getMessage();
				else
					mensagemErro = mensagemErro.concat("\n Error in images combination (by square): " + e1.getMessage());
			} 
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				if (!ImageIO.write(combined, tipoDesejado, baos))
					throw new IOException("no image writer for " + tipoDesejado);
			} catch (IOException e) {
				e.printStackTrace();
				mensagemErro = mensagemErro.concat("\n Error in images combination (by square): " + e.getMessage());
			}
			
			imagemConvertida = Base64.encode(baos.toByteArray());
			// Inputs and the side file are removed after encoding, whether or not it succeeded.
			for (i=0; i<qtdImgs; i++) {
				figTodelete[i].delete();
			}
			fileCombinedToDelete.delete();
			return imagemConvertida;
		}
		
		
		/**
		 * Stream counterpart of the square grid, with the same ceil(sqrt(n)) side and max-size
		 * cells. It creates and deletes no files and leaves the streams open for the caller.
		 */
		public String convertImageBySquare(InputStream[] is, String tipoDesejado, int qtdImgs) {
			
			int i=0;
			BufferedImage[] arrayImgs = new BufferedImage[qtdImgs];
			for (i=0; i<qtdImgs; i++) {
				try {
					arrayImgs[i] = ImageIO.read(is[i]);
					if (arrayImgs[i] == null)
						throw new IOException("no image reader for stream " + i);
				} catch (Exception t) {
					t.printStackTrace();
					if (mensagemErro.equals(""))
						mensagemErro = "\n Error in the image conversion: " + t.getMessage();
					else
						mensagemErro = mensagemErro.concat("\n Error in the image conversion: " + t.getMessage());
				}
			}
			
			if (Arrays.asList(arrayImgs).contains(null))
				return "";
			
			// Computed only after the null check, so every slot used for cell sizes holds a
			// decoded image.
			int numberOfImagesByLine = (int) Math.ceil(Math.sqrt(qtdImgs));
			
			int w = arrayImgs[0].getWidth();
			for (i=1; i<arrayImgs.length; i++) {
				if (arrayImgs[i].getWidth() > w)
					w = arrayImgs[i].getWidth();
			}
			int auxW = w;
			w *= numberOfImagesByLine;
			
			int h = arrayImgs[0].getHeight();
			for(i=1; i<arrayImgs.length; i++) {
				if (arrayImgs[i].getHeight() > h)
					h = arrayImgs[i].getHeight();
			}
			int auxH = h;
			h *= numberOfImagesByLine;
			
			BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

			Graphics g = combined.getGraphics();

			int x = 0, y = 0;

			for (i=0; i<arrayImgs.length; i++) {
				g.drawImage(arrayImgs[i], x, y, null);
				// Advances one cell and wraps to the next row once x reaches the full canvas
				// width, as in the path-based grid.
				x += auxW;
				if (x >= w) {
					x = 0;
					y += auxH;
				}
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				if (!ImageIO.write(combined, tipoDesejado, baos))
					throw new IOException("no image writer for " + tipoDesejado);
			} catch (IOException e1) {
				e1.printStackTrace();
				if (mensagemErro.equals(""))
					mensagemErro = "\n Error in images combination (by square): " + e1.getMessage();
				else
					mensagemErro = mensagemErro.concat("\n Error in images combination (by square): " + e1.getMessage());
			}
			
			return Base64.encode(baos.toByteArray());
		}
	
		/**
		 * Returns everything logged so far across all calls on this instance. An empty string
		 * means no failure has been recorded.
		 */
		public String getImageErrorMessage() {
			return mensagemErro;
		}
	
}
