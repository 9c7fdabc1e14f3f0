package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import org.apache.log4j.Logger;

/**
 * Handles an admin ban request for the caller's group and disconnects the sessions the ban
 * matches. The counterpart of UnbanHandler; one shared instance serves every connection.
 */
public class BanHandler extends AdminHandler {

	private static final Logger LOG = Logger.getLogger(BanHandler.class);

	/**
	 * Indexed by the result code from the session manager.
	 */
	private static String[] resultMessages = { "BAN_USER_SUCCESS", "BAN_USER_ALLREADY_BAN", "BAN_USER_ERROR" };

	private static final BanHandler INSTANCE = new BanHandler();

	public static BanHandler getInstance() {
		return INSTANCE;
	}

	private BanHandler() {
	}

	/**
	 * Disconnects every session of the group that the ban matches by its user name, address or
	 * uuid. Admin logins are never disconnected.
	 */
	public static void banMatchingClients(ChatGroup group, String operator, RangeEntry entry, BanReason ban) {
		ResourceIndex matcher = new ResourceIndex();
		matcher.add(entry, ban);
		ClientSession[] sessions = group.getFilterChain().getAll();
		for (int i = 0; i < sessions.length; i++) {
			try {
				ClientSession session = sessions[i];
				String userName = null;
				if (session.getContext() != null) {
					if (session.getContext().isHidden()) {
						continue;
					}
					userName = session.getContext().getUserName();
				}
				if (matcher.contains(new RangeEntry(userName, session.getPageIndex(), session.getSessionId()))) {
					LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG),
							operator + " banned " + ban + ", disconnect " + session.getPageIndex(), 0));
					session.getConnection().close();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void handleRequest(Connection2 connection, Object message2) {
		Message2 request = (Message2) message2;
		ClientSession session;
		if ((session = getSession(connection, message2)) == null) {
			return;
		}

		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup group;
		if ((group = session.getServer()) == null) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(LOG), "error user request: Ban", 0));
			return;
		}

		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup())
				.getPermission().isEnableUserManagement()) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(LOG), "Ban, no permission - " + session.getContext().getName(),
							0));
			return;
		}

		BanRecord banRecord = parseBanRecord(request);
		RangeEntry range = toRangeEntry(banRecord);
		BanReason banReason = toBanReason(banRecord, session.getContext().getName());
		int result = group.getSessionManager().addBan(range, banReason);
		if (result == 0) {
			banMatchingClients(group, session.getContext().getName(), range, banReason);
		}
		group.sendSystemMessage(session.getContext().getName() + "[ip: " + session.getPageIndex() + "] ban "
				+ banReason + " -- " + resultMessages[result]);

		Message2 response = request.clone();
		response.putField("r", String.valueOf(result));
		// Only a success is broadcast across the group.
		if (result == 0) {
			Message2 broadcastMessage = MessageBuilder.build(group.getGroupName(), response);
			ServerBootstrap2.getSessionStore().onRequest(broadcastMessage);
		}
		session.sendMessage(response);
	}
}
