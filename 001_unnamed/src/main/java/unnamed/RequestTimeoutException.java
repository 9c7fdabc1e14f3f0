package unnamed;

/**
 * The group's login URL did not answer in time.
 */
public class RequestTimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestTimeoutException(String message) {
		super(message);
	}
}
