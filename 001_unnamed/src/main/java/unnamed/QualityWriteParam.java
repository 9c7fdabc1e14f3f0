package unnamed;

import java.util.Locale;

import javax.imageio.plugins.jpeg.JPEGImageWriteParam;

/**
 * <p>
 * JPEG write param with a custom compression quality scale
 * </p>
 */
public final class QualityWriteParam extends JPEGImageWriteParam {
	/**
	 * Default constructor
	 */
	public QualityWriteParam() {
		super(Locale.getDefault());
	}

	/**
	 * Sets compression quality
	 * 
	 * @param quality new quality
	 */
	@Override
	public final void setCompressionQuality(float quality) {
		if (quality < 0.0F || quality > 1.0F) {
			throw new IllegalArgumentException("Quality out-of-bounds!");
		}

		// Inverts 0..1: the amount of compression asked, 0.0 gives the best quality 1.0.
		super.compressionQuality = 1.0F - quality;
	}
}
