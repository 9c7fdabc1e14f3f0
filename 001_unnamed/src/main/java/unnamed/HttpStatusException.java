package unnamed;

/**
 * The group's login URL answered with an HTTP status other than success.
 */
public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message) {
		super(message);
	}
}
