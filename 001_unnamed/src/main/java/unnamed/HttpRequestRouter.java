package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;

public final class HttpRequestRouter extends BaseHandler
{
    @Override
    public final boolean handle(Connection2 connection, Object message)
    {
        boolean handled = false;
        HttpRequest http = (HttpRequest)message;
        String path = HttpUtils.getPath(http.getUri());

        MessageHandler2 handler = getRegistry().getHandler(path);

        if ((handler != null) && ((handler instanceof FileUploadHandler))) {
            handler.handle(connection, message);
            handled = true;
        }
        return handled;
    }
}
