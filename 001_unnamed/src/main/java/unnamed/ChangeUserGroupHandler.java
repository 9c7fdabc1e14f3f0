package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * changeusergroup.api: puts a registered user (username) into a user group (usergroup) until
 * expiry (ms, 0 = no end) in the database and, when the user is online, in the live profile.
 * Not found for an unknown group, forbidden on a failed check; "0" done, "1" for a missing user
 * or user group, an unknown user group or a failed update.
 */
public final class ChangeUserGroupHandler extends ApiRequestHandler {

	@Override
	public final void handle(Connection2 connection, Object request) {
		HttpConnection conn = (HttpConnection) connection;
		QueryStringDecoder d = HttpUtils.decodeQuery((HttpRequest) request);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		ChatGroup g = ChatGroup.findGroup(param(d, "group", "default"));
		if (g == null) {
			sendNotFound(conn, response);
			return;
		}
		if (!checkApiPassword(d, g) || !checkPermission(conn, g)) {
			sendForbidden(conn, response);
			return;
		}
		try {
			String userName = param(d, "username", "");
			String userGroup = param(d, "usergroup", "");
			long expiry = Long.parseLong(param(d, "expiry", "0"));
			if (userName.length() > 0 && userGroup.length() > 0 && g.getStatsCollector().hasGroup(userGroup)
					&& g.getStorage().updateUserGroup(userName, userGroup, expiry)) {
				UserSession member = g.findMember(userName);
				if (member != null) {
					member.getSettings().setUserGroup(userGroup);
					member.getSettings().setExpiry(expiry);
				}
				sendContent(conn, response, ZERO_CONTENT.duplicate());
				return;
			}
		} catch (Exception e) {
			// a bad expiry or a failed update answers "1"
		}
		sendContent(conn, response, ONE_CONTENT.duplicate());
	}

	/** The first value of a query parameter, trimmed, or the default when it is absent. */
	private static String param(QueryStringDecoder d, String name, String def) {
		if (d.getParameters().get(name) != null) {
			return ((List) d.getParameters().get(name)).get(0).toString().trim();
		}
		return def;
	}
}
