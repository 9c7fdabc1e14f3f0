package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Scales an uploaded image and stores it as JPEG.
 */
public final class ImageEncoder {

	/**
	 * Returns the image scaled to width x height as JPEG bytes; quality is the amount of
	 * compression from 0 (best quality) to 1.
	 */
	public static ByteBuffer compress(int width, int height, float quality, BufferedImage image) throws IOException {
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, width, height, null);
		} finally {
			g.dispose();
		}
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		if (!writers.hasNext()) {
			throw new IOException("no JPEG writer");
		}
		ImageWriter writer = writers.next();
		QualityWriteParam param = new QualityWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		try {
			writer.setOutput(out);
			writer.write(null, new IIOImage(scaled, null, null), param);
		} finally {
			writer.dispose();
			out.close();
		}
		return ByteBuffer.wrap(bytes.toByteArray());
	}
}
