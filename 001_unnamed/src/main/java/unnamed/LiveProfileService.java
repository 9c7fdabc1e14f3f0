/*
 * Singleton OAuth API client that builds a GET request to a fixed profile endpoint and hands it,
 * with the callback, to the base class for signing and sending.
 */
package unnamed;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Verb;

public final class LiveProfileService extends OAuthApiBase {
    private static final LiveProfileService INSTANCE = new LiveProfileService();
    
    public static LiveProfileService getInstance() {
        return INSTANCE;
    }
    // prevent external construction    
    private LiveProfileService() {
    }

    @Override
	protected final String getEndpoint() {
        return "https://apis.live.net/v5.0/me";
    }

    @Override
    public final void send(AsyncResultCallback callback) {
        OAuthRequest request = new OAuthRequest(Verb.GET, getEndpoint());
        // The callback supplies both the handler used for signing and the target for the result.
        signAndSend(callback.getHandler(), request, callback);
    }
}
