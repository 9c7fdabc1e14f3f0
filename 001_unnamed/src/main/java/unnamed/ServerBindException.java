package unnamed;

/**
 * Thrown when a listener cannot bind its address, usually because the port is in use.
 */
public class ServerBindException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServerBindException(String message) {
		super(message);
	}
}
