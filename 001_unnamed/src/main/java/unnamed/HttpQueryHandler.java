/*
 * Base for HTTP query endpoints: handle decodes the query string and prepares a 200 OK HTTP/1.1
 * response. The response goes to the subclass's respond only when both checks pass; otherwise it
 * goes to reject.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public abstract class HttpQueryHandler extends HttpHandlerSupport {
    
    @Override
    public final void handle(Connection2 c, Object o) {
        HttpConnection connection = (HttpConnection) c;
        HttpRequest req = (HttpRequest) o;
        QueryStringDecoder decoder = HttpUtils.decodeQuery(req);
        DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        // checkAccess runs only if the API password check passes, because && short-circuits; each
        // check gets null as its second argument.
        if (checkApiPassword(decoder, null) && 
            checkAccess(connection, (ChatGroup)null)) {
            respond(connection, response);
		} else {
            reject(connection, response);
		}
    }
    
    /**
     * 通知客户端
     * @param c 连接
     * @param response 响应
     */
    protected abstract void respond(HttpConnection c, HttpResponse response);
}
