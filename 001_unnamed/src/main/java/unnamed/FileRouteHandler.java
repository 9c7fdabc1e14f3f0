/*
 * Passes an HTTP request to the handler registered for its URI path, but only when that handler
 * serves files, and returns true only when the request was passed on.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;

public final class FileRouteHandler extends BaseHandler {
   @Override
   public final boolean handle(Connection2 connection, Object request) {
      boolean processed = false;
      String path = HttpUtils.getPath(((HttpRequest)request).getUri());
      MessageHandler2 base;
      if((base = this.getRegistry().getHandler(path)) != null && base instanceof AbstractFileServeHandler) {
         base.handle(connection, request);
         processed = true;
      }

      return processed;
   }
}
