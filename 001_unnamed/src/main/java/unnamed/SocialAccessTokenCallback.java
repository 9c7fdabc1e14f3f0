/*
 * Finishes a social login's access-token step once the asynchronous token request completes.
 * execute either hands the token to the account and continues with the next code handler, or
 * reports failure. The fields are fixed at construction, and getHandler exposes the account.
 */
package unnamed;

import org.apache.log4j.Logger;
import org.scribe.model.Response;
import org.scribe.model.Token;

public class SocialAccessTokenCallback extends AsyncAccessTokenCallback implements MessageHandler3 {

    private static Logger log = Logger.getLogger(SocialAccessTokenCallback.class);

    private final HttpConnection context;
    private final int contextId;
    private final ClientSession request;
    private final SocialAccount connector;
    private final BaseCodeHandler nextStep;
    
    public SocialAccessTokenCallback(HttpConnection context, int contextId, ClientSession request, SocialAccount connector, BaseCodeHandler nextStep) {
        this.context = context;
        this.contextId = contextId;
        this.request = request;
        this.connector = connector;
        this.nextStep = nextStep;
    }

    protected void execute(Token token, Response response, Exception err) {
        try {
            // A transport error is rethrown and a non-200 response is turned into an exception, so
            // both reach the single failure path; a null response with no error counts as success.
            if (err != null) {
                throw err;
            }
            if (response != null && response.getCode() != 200) {
                throw new Exception(SocialConnectHelper.describeResponse(response));
            }
            connector.setRequestToken(token);
            nextStep.handleCode(context, contextId, request, connector);
        } catch (Exception ex) {
            // The failure path reports result 3 for the context, writes the social connect page to
            // the connection and logs asynchronously.
            SocialConnectHelper.notifySocialResult(contextId, request, 3);
            SocialConnectHelper.writeSocialConnectPage(context);
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), connector.getName() + " social connect access token callback error: " + ex + " -- " + request.getServer().getGroupName(), 2));
        }
    }
    
    @Override
    public final SocialAccount getHandler() {
        return connector;
    }
    
}
