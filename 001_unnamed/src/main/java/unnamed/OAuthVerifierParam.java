package unnamed;

/**
 * Names the "oauth_verifier" query parameter and hands the request to the
 * account's provider with its profile callback (XML for yahoo, JSON otherwise).
 */
public final class OAuthVerifierParam extends BaseCodeHandler {


    @Override
    protected String getParamName() { return "oauth_verifier"; }

    @Override
    public void handleCode(HttpConnection conn, int index, ClientSession session, SocialAccount provider) {
        // A new profile callback is built on each call and given to the account's own
        // provider.
        provider.getProvider().send("yahoo".equalsIgnoreCase(provider.getName())
            ? new YahooProfileCallback(conn, index, session, provider) : new OAuthProfileCallback(conn, index, session, provider));
    }
}
