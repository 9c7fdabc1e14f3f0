/*
 * Handles a social login profile response. The raw body is stored as the account state, and the
 * JSON "id" and "name" become the verifier and the code; optString gives an empty string for a
 * missing key.
 */
package unnamed;

import org.json.JSONObject;
import org.scribe.model.Response;

public final class ProfileResponseHandler extends SocialLoginCallback {

	public ProfileResponseHandler(HttpConnection client, int bufferSize, ClientSession session, SocialAccount oauth) {
		super(client, bufferSize, session, oauth);
	}
	
	@Override
	protected final void processResponse(Response response) {
		JSONObject json = new JSONObject(response.getBody());
		getAccount().setState(response.getBody());
		getAccount().setVerifier(json.optString("id"));
		getAccount().setCode(json.optString("name"));
	}
	
}
