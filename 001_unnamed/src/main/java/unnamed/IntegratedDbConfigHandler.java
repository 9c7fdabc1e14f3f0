package unnamed;

import org.apache.log4j.Logger;

/**
 * RIDBC: the admin panel asks for the group's integrated user database settings. The reply is
 * the request with copies of the group config nodes "integrated-other-database" and "auth-url",
 * which EIDBC saves back.
 */
public final class IntegratedDbConfigHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(IntegratedDbConfigHandler.class);
	private static final IntegratedDbConfigHandler INSTANCE = new IntegratedDbConfigHandler();

	public static IntegratedDbConfigHandler getInstance() {
		return INSTANCE;
	}

	private IntegratedDbConfigHandler() {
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

		// Without permission the attempt is only logged, and the client gets no reply.
		if (!group.getStatsCollector().getGroup(session.getContext().getProfile().getUserGroup()).getPermission().isEnableBasicSettings()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "request integrated database config, no permission - " + session.getContext().getLoginName(), 0));
			return;
		}

		Message2 root = group.getRoomDirectory().loadConfig(true);
		Message2 r = m.clone();
		Message2 node;
		if ((node = root.findChild("integrated-other-database")) != null) {
			r.addChild(node.clone());
		}
		if ((node = root.findChild("auth-url")) != null) {
			r.addChild(node.clone());
		}
		session.sendMessage(r);
	}
}
