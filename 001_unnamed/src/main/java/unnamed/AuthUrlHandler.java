package unnamed;

import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * TAU: tests an integrated login URL. The request carries the URL ("url", where %username% and
 * %password% are replaced by "un" and "pwd" when given) and its charset ("cs", else the group's).
 * The URL is requested like a login; TestAuthUrlCallback replies r (0 ok, 1 error, 2 connect
 * failed, 3 timeout), em and lr.
 */
public final class AuthUrlHandler extends AbstractRequestHandler
{
	private static final Logger log = Logger.getLogger(AuthUrlHandler.class);

	@Override
	public final void handle(Connection2 connection, Object message)
	{
		Message2 request = (Message2) message;
		ClientSession session;
		if ((session = resolveUser(connection, message)) == null) {
			return;
		}
		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup group = session.getServer();
		// Without permission the attempt is only logged, and the client gets no reply (as EIDBC).
		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableSystemSettings()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "test auth url, no permission - " + session.getContext().getUserNameValue(), 0));
			return;
		}
		try {
			String charset = request.getField("cs") != null ? request.getField("cs").getValue() : group.getCharset();
			String url = request.getField("url").getValue().trim();
			if (request.getField("un") != null) {
				url = url.replace("%username%", URLEncoder.encode(request.getField("un").getValue(), charset));
			}
			if (request.getField("pwd") != null) {
				url = url.replace("%password%", URLEncoder.encode(request.getField("pwd").getValue(), charset));
			}
			UrlAuthDispatcher.dispatchAuth(charset, url, new TestAuthUrlCallback(this, session, url, request), new ConnectionInfo2());
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "test auth url error: " + e + " -- " + group.getGroupName(), 2));
			Message2 reply = request.clone();
			reply.putField("r", "1");
			reply.putField("em", String.valueOf(e.getMessage()));
			session.sendMessage(reply);
		}
	}
}
