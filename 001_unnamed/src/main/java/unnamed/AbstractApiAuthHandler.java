package unnamed;

import org.jboss.netty.handler.codec.http.HttpResponse;

/**
 * The API base as the room page and list handlers call it.
 */
public abstract class AbstractApiAuthHandler extends ApiRequestHandler {

	/**
	 * Whether the connection's address may use the group's APIs (the server's, for no group).
	 */
	protected boolean checkAccess(HttpConnection connection, ChatGroup group) {
		return checkPermission(connection, group);
	}

	protected static void respondNotFound(HttpConnection connection, HttpResponse response) {
		sendNotFound(connection, response);
	}

	protected static void writeNotFound(HttpConnection connection, HttpResponse response) {
		sendNotFound(connection, response);
	}

	protected static void respondForbidden(HttpConnection connection, HttpResponse response) {
		sendForbidden(connection, response);
	}

	protected static void respondDenied(HttpConnection connection, HttpResponse response) {
		sendForbidden(connection, response);
	}

	protected static void writeForbidden(HttpConnection connection, HttpResponse response) {
		sendForbidden(connection, response);
	}
}
