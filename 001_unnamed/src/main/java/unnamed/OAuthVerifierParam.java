package unnamed;

/**
 * Names the "oauth_verifier" query parameter and hands the request to the
 * account's provider as a ProfileResponseHandler2.
 */
public final class OAuthVerifierParam extends BaseCodeHandler {


    @Override
    protected String getParamName() { return "oauth_verifier"; }

    @Override
    public void enqueueVerifierTask(HttpConnection conn, int index, ClientSession session, SocialAccount provider) {
        // A new ProfileResponseHandler2 is built on each call and given to the account's own
        // provider.
        provider.getProvider().submit(
            new ProfileResponseHandler2(conn, index, session, provider));
    }
}
