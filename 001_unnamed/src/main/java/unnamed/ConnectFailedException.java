package unnamed;

/**
 * The connection to the group's login URL could not be made.
 */
public class ConnectFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectFailedException(String message) {
		super(message);
	}
}
