package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * The link of the HTTP chain that serves the generated pages (names ending in .js or .xml, such
 * as rooms.js or online.xml) by the handler registered under the page's name.
 */
public final class HttpPageHandler extends BaseHandler {

	@Override
	public final boolean handle(Connection2 connection, Object input) {
		if (!(input instanceof HttpRequest)) {
			return false;
		}
		String path = HttpUtils.getPath(((HttpRequest) input).getUri()).toLowerCase();
		if (!path.endsWith(".js") && !path.endsWith(".xml")) {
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
