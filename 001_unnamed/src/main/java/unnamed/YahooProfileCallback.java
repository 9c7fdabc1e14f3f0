/*
 * Completes a Yahoo profile step of a social login. It parses the response body into a Message2,
 * stores the raw body as the account's state and stores the nickname child's type as its code.
 */
package unnamed;

import org.scribe.model.Response;

public final class YahooProfileCallback extends SocialLoginCallback {
    
    public YahooProfileCallback(HttpConnection connection, int connectionKey,
            ClientSession session, SocialAccount socialAccount) {
        super(connection, connectionKey, session, socialAccount);
    }
    
    @Override
    protected final void processResponse(Response response) {
        try {
            Message2 user = ServiceContainer.getInstance().getRegistry()
                    .parse(response.getBody().getBytes("UTF-8"));
            getAccount().setState(response.getBody());
            getAccount().setCode(user.findChild("nickname").getType());
        } catch (Throwable thrown) {
            // Every failure, checked ones included, propagates unchanged without wrapping, so
            // processResponse needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
