package unnamed;

import org.jboss.netty.handler.codec.http.HttpResponse;

/**
 * The base of the server-level query APIs, checked against the server's API password and hosts.
 */
public abstract class HttpHandlerSupport extends AbstractApiAuthHandler {

	/**
	 * Refuses the request with 403.
	 */
	protected static void reject(HttpConnection connection, HttpResponse response) {
		sendForbidden(connection, response);
	}
}
