package unnamed;

import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * One social network account linked to a chat user: the provider's name, the OAuth service and
 * token that sign its requests, the social user's id and name and the raw profile.
 */
public class SocialAccount {

	private final String name;

	private volatile OAuthService service;

	private volatile Token requestToken;

	private volatile String verifier;

	private volatile String code;

	private volatile String state;

	/**
	 * @param name the provider, such as facebook or twitter
	 */
	public SocialAccount(String name) {
		this.name = name;
	}

	/**
	 * The provider's name.
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * The API client of the provider, or null for a provider without one.
	 */
	public final OAuthApiBase getProvider() {
		String provider = this.name == null ? "" : this.name.toLowerCase();
		if (provider.equals("facebook")) {
			return FacebookGraphClient.getInstance();
		}
		if (provider.equals("twitter")) {
			return TwitterApiClient.getInstance();
		}
		if (provider.equals("messenger")) {
			return LiveProfileService.getInstance();
		}
		if (provider.equals("google")) {
			return GoogleProfileClient.getInstance();
		}
		if (provider.equals("yahoo")) {
			return YahooProfileClient.getInstance();
		}
		return null;
	}

	public final OAuthService getService() {
		return this.service;
	}

	public final void setService(OAuthService service) {
		this.service = service;
	}

	/**
	 * The token that signs requests: the request token, then the access token.
	 */
	public final Token getRequestToken() {
		return this.requestToken;
	}

	public final Token getAccessToken() {
		return getRequestToken();
	}

	public final void setRequestToken(Token requestToken) {
		this.requestToken = requestToken;
	}

	/**
	 * The social user id.
	 */
	public final String getVerifier() {
		return this.verifier;
	}

	public final void setVerifier(String verifier) {
		this.verifier = verifier;
	}

	/**
	 * The social user name.
	 */
	public final String getCode() {
		return this.code;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	/**
	 * The profile as the provider sent it.
	 */
	public final String getState() {
		return this.state;
	}

	public final void setState(String state) {
		this.state = state;
	}
}
