package unnamed;

/**
 * Serves the images sent by image transfer (imagetransfer.download).
 */
public final class ImageDownloadHandler extends AbstractFileServeHandler {

	public ImageDownloadHandler(String path) {
		super(path);
	}
}
