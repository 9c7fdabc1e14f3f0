package unnamed;

/**
 * The last step of a social connect login, once the access token is on the account: it fetches
 * the user's profile from the network. The provider's redirect carries the parameter named by
 * getParamName() ("code" for OAuth 2.0, "oauth_verifier" for OAuth 1.0a).
 */
public abstract class BaseCodeHandler {

	protected abstract String getParamName();

	public abstract void handleCode(HttpConnection connection, int type, ClientSession session, SocialAccount account);
}
