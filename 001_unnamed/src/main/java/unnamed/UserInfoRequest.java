/*
 * Handles a social-login profile response. It parses the body as JSON and stores the raw body as
 * the account state, "id" as the verifier and "name" as the code. optString gives "" for a missing
 * key, and an invalid body makes the JSONObject constructor throw before any setter runs.
 */
package unnamed;

import org.json.JSONObject;
import org.scribe.model.Response;

public final class UserInfoRequest extends SocialLoginCallback {
    public UserInfoRequest(HttpConnection connection, int channel, ClientSession session, SocialAccount account) {
        super(connection, channel, session, account);
    }

    @Override
    protected final void processResponse(Response response) {
        JSONObject json = new JSONObject(response.getBody());
        this.getAccount().setState(response.getBody());
        this.getAccount().setVerifier(json.optString("id"));
        this.getAccount().setCode(json.optString("name"));
    }
}
