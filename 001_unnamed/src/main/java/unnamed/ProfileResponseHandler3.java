/*
 * Copies a JSON profile response into the account: the raw body becomes its state, the "id" field
 * its verifier and the "name" field its code.
 */
package unnamed;

import org.json.JSONObject;
import org.scribe.model.Response;

public final class ProfileResponseHandler3 extends SocialLoginCallback {
   public ProfileResponseHandler3(HttpConnection connection, int method, ClientSession session, SocialAccount account) {
      super(connection, method, session, account);
   }

   @Override
   protected final void processResponse(Response response) {
      // The body is kept as state even when it fails to parse, since setState runs before the
      // JSONObject is built.
      this.getAccount().setState(response.getBody());
      JSONObject jsonResponse = new JSONObject(response.getBody());
      this.getAccount().setVerifier(jsonResponse.optString("id"));
      this.getAccount().setCode(jsonResponse.optString("name"));
   }
}
