/*
 * Callback for an OAuth 2.0 request-token step that stores the token on the handler and redirects
 * the client to authorization. When it is called with only a response and error, it passes a null
 * token on without inspecting either. Any failure reports result 3 for the mode, writes the social
 * connect page and logs the error through the asynchronous logger.
 */
package unnamed;

import org.apache.log4j.Logger;
import org.scribe.model.Response;
import org.scribe.model.Token;

public final class OAuth20RequestTokenCallback extends OAuthRedirectCallback {

    private static final Logger LOGGER = Logger.getLogger(OAuth20RequestTokenCallback.class);

    private Token token;

    public OAuth20RequestTokenCallback(HttpConnection context, int mode, ClientSession request, SocialAccount connector) {
        super(context, mode, request, connector);
        token = null;
    }

    @Override
    public final void execute(Response response, Exception err) {
        this.execute(null, response, err);
    }

    protected final void execute(Token token, Response response, Exception err) {
        try {
            getHandler().setRequestToken(token);
            redirectToAuthorization();
        } catch (Exception ex) {
            SocialConnectHelper.notifySocialResult(getMode(), getContext(), 3);
            SocialConnectHelper.writeSocialConnectPage(getChannel());
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOGGER), getHandler().getName() + " social connect oauth 20 request token callback error: " + ex + " -- " + getContext().getServer().getGroupName(), 2));
        }
    }
}
