package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * The new post notifier API: a forum or CMS tells the chat of a new post, and every user of the
 * group gets an NPN packet with the query's fields (all but group and password). The group's
 * new-post-notifier module decides (Modules/new-post-notifier): it must be enabled, the password
 * must match, the caller's address must be allowed, and at most postFrequencyLimit notices a
 * minute pass. Not found for an unknown group; forbidden for a disabled module, a wrong password
 * or address; "1" when over the limit; "0" sent.
 */
public final class NewPostNotifierApiHandler extends ApiRequestHandler {

	/** One limiter a group, so the window spans the calls. */
	private final Map<String, RateLimiter> limiters = new ConcurrentHashMap<String, RateLimiter>();

	@Override
	public final void handle(Connection2 connection, Object request) {
		HttpConnection conn = (HttpConnection) connection;
		QueryStringDecoder d = HttpUtils.decodeQuery((HttpRequest) request);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		String groupName = "default";
		if (d.getParameters().get("group") != null) {
			groupName = d.getParameters().get("group").get(0).trim();
		}
		ChatGroup g = ChatGroup.findGroup(groupName);
		if (g == null) {
			sendNotFound(conn, response);
			return;
		}
		String password = "";
		if (d.getParameters().get("password") != null) {
			password = d.getParameters().get("password").get(0).trim();
		}
		RateLimiter limiter;
		synchronized (limiters) {
			limiter = limiters.get(g.getGroupName());
			if (limiter == null) {
				limiter = new RateLimiter(g);
				limiters.put(g.getGroupName(), limiter);
			}
		}
		if (!g.getIdleTimer().isEnabled() || !password.equals(g.getIdleTimer().getPassword()) || !limiter.allowsUser(conn)) {
			sendForbidden(conn, response);
			return;
		}
		if (limiter.isRateLimited()) {
			sendContent(conn, response, ONE_CONTENT.duplicate());
			return;
		}

		Message2 notice = new Message2("NPN");
		Iterator it = d.getParameters().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();
			if (!name.equals("group") && !name.equals("password")) {
				notice.putField(name, ((List) entry.getValue()).get(0).toString());
			}
		}
		g.requestSender.broadcastToAll(notice, true);
		sendContent(conn, response, ZERO_CONTENT.duplicate());
	}
}
