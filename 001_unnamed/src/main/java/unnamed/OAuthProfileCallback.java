/*
 * Parses an OAuth profile response body as JSON. The raw body is stored as the account state, "id"
 * as the verifier and "name" as the code. optString yields an empty string for absent keys.
 */
package unnamed;

import org.json.JSONObject;
import org.scribe.model.Response;

public final class OAuthProfileCallback extends SocialLoginCallback
{
  public OAuthProfileCallback(HttpConnection connection, int idx, ClientSession session, SocialAccount account)
  {
    super(connection, idx, session, account);
  }

  @Override
  protected final void processResponse(Response response)
  {
    JSONObject json = new JSONObject(response.getBody());
    getAccount().setState(response.getBody());
    getAccount().setVerifier(json.optString("id"));
    getAccount().setCode(json.optString("name"));
  }
}
