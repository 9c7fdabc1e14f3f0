package unnamed;

import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * The first link of the HTTP chain: a request to upgrade to WebSocket goes to the handler
 * registered as "websocket".
 */
public final class HttpWebSocketFilter extends BaseHandler {

	@Override
	public final boolean handle(Connection2 connection, Object input) {
		if (!(input instanceof HttpRequest)) {
			return false;
		}
		String upgrade = ((HttpRequest) input).headers().get(HttpHeaders.Names.UPGRADE);
		if (upgrade == null || !HttpHeaders.Values.WEBSOCKET.equalsIgnoreCase(upgrade)) {
			return false;
		}
		MessageHandler2 handler = getRegistry().getHandler("websocket");
		if (handler == null) {
			return false;
		}
		handler.handle(connection, input);
		return true;
	}
}
