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

		// Inverts and scales 0..1 onto 0..256. For example, 1.0 gives 0, 0.25 gives 192 and 0.0
		// gives 256.
		super.compressionQuality = 256.0F - quality * 256.0F;
	}
}
