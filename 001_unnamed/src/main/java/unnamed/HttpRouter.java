/*
 * Contract for mapping an HTTP request, with its query string already decoded, to an Outcome.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public interface HttpRouter {

    public Outcome routeRequest(HttpRequest request, QueryStringDecoder decoder);
}
