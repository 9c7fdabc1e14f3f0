package unnamed;

/**
 * Serves the files sent by file transfer (filetransfer.download).
 */
public final class JoinRoomRequestHandler extends AbstractFileServeHandler {

	public JoinRoomRequestHandler(String path) {
		super(path);
	}
}
