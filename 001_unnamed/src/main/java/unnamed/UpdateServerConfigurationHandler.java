package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * updateserverconfiguration.api: after the group's server configuration was changed outside the
 * server, the group drops its cached copy, checks that the stored one reads, and restarts with
 * it. Not found for an unknown group, forbidden on a failed check; "0" running with the stored
 * configuration, "1" when it does not read or the group does not start.
 */
public final class UpdateServerConfigurationHandler extends ApiRequestHandler {

	@Override
	public final void handle(Connection2 connection, Object request) {
		HttpConnection conn = (HttpConnection) connection;
		QueryStringDecoder d = HttpUtils.decodeQuery((HttpRequest) request);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		String groupName = "default";
		if (d.getParameters().get("group") != null) {
			groupName = ((List) d.getParameters().get("group")).get(0).toString().trim();
		}
		ChatGroup g = ChatGroup.findGroup(groupName);
		if (g == null) {
			sendNotFound(conn, response);
			return;
		}
		if (!checkApiPassword(d, g) || !checkPermission(conn, g)) {
			sendForbidden(conn, response);
			return;
		}
		boolean done = false;
		synchronized (g.getLock()) {
			g.getRoomDirectory().setCachedConfig(null);
			if (g.getRoomDirectory().loadConfig(false) != null) {
				done = RestartGroupHandler.restartGroup(g);
			}
		}
		sendContent(conn, response, (done ? ZERO_CONTENT : ONE_CONTENT).duplicate());
	}
}
