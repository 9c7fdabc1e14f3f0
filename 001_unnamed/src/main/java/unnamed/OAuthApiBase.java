/*
 * Base for OAuth API wrappers that sign requests with an account's request token and hand them to
 * OAuthTasks.send, with a callback that receives the result.
 */
package unnamed;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

/**
 * Subclasses provide the endpoint. The unsupported operations immediately call back with no
 * Response and an UnsupportedOperationException.
 */
public abstract class OAuthApiBase {
   /**
    * Supplies the URL that send requests, and the message of every UnsupportedOperationException
    * raised here.
    */
   protected abstract String getEndpoint();

   /**
    * Signing must come before sending, since signRequest adds the OAuth parameters to the request
    * that OAuthTasks.send then dispatches; both the token and the signing service come from the
    * account.
    */
   public final void signAndSend(SocialAccount account, OAuthRequest request, AsyncResultCallback callback) {
      Token token = account.getRequestToken();
      account.getService().signRequest(token, request);
      OAuthTasks.send(request, callback);
   }

   /**
    * Builds a bare GET to the endpoint and takes the account from the callback's getHandler, so
    * the callback must already carry the account.
    */
   public void send(AsyncResultCallback callback) {
      OAuthRequest request = new OAuthRequest(Verb.GET, this.getEndpoint());
      this.signAndSend(callback.getHandler(), request, callback);
   }

   public void fetchProfile(String username, String password, String consumerKey, String consumerSecret, String code, String verifier, AsyncResultCallback callback) {
      callback.execute(null, new UnsupportedOperationException(getEndpoint()));
   }

   public void fetchById(String id, AsyncResultCallback callback) {
      callback.execute(null, new UnsupportedOperationException(getEndpoint()));
   }

   public void postUpdate(String username, String password, String consumerKey, String consumerSecret, String message, String code, String verifier, String description, AsyncResultCallback callback) {
      callback.execute(null, new UnsupportedOperationException(getEndpoint()));
   }

   public void searchUser(String code, String verifier, AsyncResultCallback callback) {
      callback.execute(null, new UnsupportedOperationException(getEndpoint()));
   }

   public void postMessage(String id, String message, AsyncResultCallback callback) {
      callback.execute(null, new UnsupportedOperationException(getEndpoint()));
   }

   public void fetchTimeline(AsyncResultCallback callback) {
      callback.execute(null, new UnsupportedOperationException(getEndpoint()));
   }
}
