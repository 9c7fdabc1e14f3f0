/*
 * Singleton client for the Twitter API. Each method builds a Scribe OAuthRequest for a fixed
 * endpoint, adds body or query parameters, and hands the request with the callback's handler to
 * signAndSend. Exceptions raised while building or sending reach the callback as execute(null, e)
 * instead of being thrown.
 */
package unnamed;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Verb;

public final class TwitterApiClient extends OAuthApiBase {
	private static final TwitterApiClient INSTANCE = new TwitterApiClient();

	public static TwitterApiClient getInstance() {
		return INSTANCE;
	}

	/**
	 * Do nothing! Singleton use only.
	 */
	private TwitterApiClient() {
	}

	@Override
	protected final String getEndpoint() {
		return "http://api.twitter.com/1/account/verify_credentials.json";
	}

	/**
	 * Posts the oauthToken argument as the status parameter to the statuses/update endpoint; the
	 * other arguments are not used.
	 */
	@Override
	public final void fetchProfile(String oauthToken, String oauthSecret,
			String userId, String screenName, String reqToken, String reqSecret,
			AsyncResultCallback arc) {

		try {
			OAuthRequest request = new OAuthRequest(Verb.POST,
					"http://api.twitter.com/1/statuses/update.json");
			request.addBodyParameter("status", oauthToken);
			signAndSend(arc.getHandler(), request, arc);
		} catch (Exception e) {
			// Any failure, including a NullPointerException from a null argument, reaches the
			// callback as the exception instead of propagating.
			arc.execute(null, e);
		}
	}

	/**
	 * Sends a direct message. user_id and screen_name are added only when non-empty, text is
	 * always added, and the token, secret, message, from and to arguments are not used.
	 */
	@Override
	public final void postUpdate(String userId, String screenName, String text,
			String oauthToken, String oauthSecret, String message,
			String from, String to, AsyncResultCallback arc) {

		OAuthRequest request = null;

		try {
			request = new OAuthRequest(Verb.POST,
					"http://api.twitter.com/1/direct_messages/new.json");
			if (userId.length() > 0) {
				request.addBodyParameter("user_id", userId);
			}
			if (screenName.length() > 0) {
				request.addBodyParameter("screen_name", screenName);
			}
			request.addBodyParameter("text", text);
			signAndSend(arc.getHandler(), request, arc);
		} catch (Exception e) {
			arc.execute(null, e);
		}
	}

	/**
	 * Requests the followers/ids endpoint, with the argument passed as the cursor query parameter.
	 */
	@Override
	public final void fetchById(String userProfileDocument,
			AsyncResultCallback arc) {
		OAuthRequest request = null;

		try {
			request = new OAuthRequest(Verb.GET,
					"http://api.twitter.com/1/followers/ids.json");
			request.addQuerystringParameter("cursor", userProfileDocument);
			signAndSend(arc.getHandler(), request, arc);
		} catch (Exception e) {
			arc.execute(null, e);
		}
	}

	@Override
	public final void searchUser(String oauthToken, String oauthSecret,
			AsyncResultCallback arc) {
		OAuthRequest request = null;

		// An empty argument leaves its parameter out, so two empty strings send a lookup with
		// neither user_id nor screen_name.
		try {
			request = new OAuthRequest(Verb.POST,
					"http://api.twitter.com/1/users/lookup.json");
			/*
			 * oAuthToken is considered userId, oAuthSecret is considered
			 * screenName.
			 */
			if (oauthToken.length() > 0) {
				request.addBodyParameter("user_id", oauthToken);
			}
			if (oauthSecret.length() > 0) {
				request.addBodyParameter("screen_name", oauthSecret);
			}
			signAndSend(arc.getHandler(), request, arc);
		} catch (Exception e) {
			arc.execute(null, e);
		}
	}

	/**
	 * Posts to friendships/create, adding user_id and screen_name only when their arguments are
	 * non-empty.
	 */
	@Override
	public final void postMessage(String oauthToken, String oauthSecret,
			AsyncResultCallback arc) {
		OAuthRequest request = null;

		try {
			request = new OAuthRequest(Verb.POST,
					"http://api.twitter.com/1/friendships/create.json");
			if (oauthToken.length() > 0) {
				request.addBodyParameter("user_id", oauthToken);
			}
			if (oauthSecret.length() > 0) {
				request.addBodyParameter("screen_name", oauthSecret);
			}
			signAndSend(arc.getHandler(), request, arc);
		} catch (Exception e) {
			arc.execute(null, e);
		}
	}

	/**
	 * Fetches the rate_limit_status endpoint with no parameters.
	 */
	@Override
	public final void fetchTimeline(AsyncResultCallback arc) {
		OAuthRequest request = null;

		try {
			request = new OAuthRequest(Verb.GET,
					"http://api.twitter.com/1/account/rate_limit_status.json");
			signAndSend(arc.getHandler(), request, arc);
		} catch (Exception e) {
			arc.execute(null, e);
		}
	}
}
