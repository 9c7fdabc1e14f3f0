/*
 * Routes an HTTP request to a static file handler. The handler registered for the request's path
 * is tried first, then the one registered as fileservice. A handler that is not a
 * StaticFileHandler is discarded, so the method returns true only when a StaticFileHandler handled
 * the request.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;

public final class HttpRequestDispatcher extends BaseHandler {

    @Override
    public final boolean handle(final Connection2 pipeline, final Object object) {
        boolean flag = false;
        final HttpRequest req = (HttpRequest)object;
        final String uri = req.getUri();
        final String extractPath = HttpUtils.getPath(uri);
        MessageHandler2 staticFileHandler =
            getRegistry().getHandler(extractPath);

        if (staticFileHandler==null)
          staticFileHandler=getRegistry().getHandler("fileservice");

        if (!(staticFileHandler instanceof StaticFileHandler)){
          staticFileHandler=null;
        }
      
        if (staticFileHandler != null) {
            staticFileHandler.handle(pipeline, object);
            flag = true;
        }
        return flag;
    }

}
