package unnamed;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.ChannelFuture;

import com.alsara.jchat.ServerBootstrap2;

/**
 * RSG: restarts the admin's group. restartGroup is also what restartgroup.api calls.
 */
public final class RestartGroupHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(RestartGroupHandler.class);

	private static final RestartGroupHandler instance = new RestartGroupHandler();

	public static RestartGroupHandler getInstance() {
		return instance;
	}

	private RestartGroupHandler() {
	}

	/**
	 * Shuts the group down (clients are told, rooms reset, the group unregistered and its helpers
	 * rebuilt) and loads and registers it again from its configuration.
	 * @return true when the group runs again
	 */
	public static boolean restartGroup(ChatGroup group) {
		synchronized (group.getLock()) {
			try {
				group.shutdown();
				return ServerBootstrap2.getProtocolHandler().initGroup(group);
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "restart group error - " + group.getGroupName() + ": " + e, 2));
				return false;
			}
		}
	}

	@Override
	public final void handle(Connection2 conn, Object message) {
		Message2 m = (Message2) message;
		ClientSession session = resolveUser(conn, message);
		if (session == null) {
			return;
		} else if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		}
		ChatGroup group = session.getServer();
		String adminLoginName = session.getContext().getUserNameValue();

		// Without permission the attempt is only logged, and the client gets no reply.
		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableSystemManagement()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "restart group, no permission - " + adminLoginName, 0));
			return;
		}
		LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), adminLoginName + "[ip: " + session.getPageIndex() + "] restart group -- " + group.getGroupName(), 3));
		// The restart closes the requester's connection at once, so the reply is written out first;
		// a failed restart is logged.
		Message2 r = m.clone();
		r.putField("r", "0");
		Object written = session.getConnection().write(r, false);
		if (written instanceof ChannelFuture)
			((ChannelFuture) written).awaitUninterruptibly(5000);
		restartGroup(group);
	}
}
