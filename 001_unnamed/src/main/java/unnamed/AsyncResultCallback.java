package unnamed;

import org.scribe.model.Response;

/**
 * The callback of one asynchronous request to a social network.
 */
public interface AsyncResultCallback {

	/**
	 * Called once with the response, or with the error that stopped the request.
	 */
	public void execute(Response response, Exception error);

	/**
	 * The account the request is made for.
	 */
	public SocialAccount getHandler();
}
