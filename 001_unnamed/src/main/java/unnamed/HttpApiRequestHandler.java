package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * The link of the HTTP chain that runs the HTTP APIs (names ending in .api, such as broadcast.api
 * or ban.api) by the handler registered under the name.
 */
public final class HttpApiRequestHandler extends BaseHandler {

	@Override
	public final boolean handle(Connection2 connection, Object input) {
		if (!(input instanceof HttpRequest)) {
			return false;
		}
		String path = HttpUtils.getPath(((HttpRequest) input).getUri()).toLowerCase();
		if (!path.endsWith(".api")) {
			return false;
		}
		MessageHandler2 handler = getRegistry().getHandler(path);
		if (handler == null) {
			return false;
		}
		handler.handle(connection, input);
		return true;
	}
}
