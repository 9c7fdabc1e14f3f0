/*
 * Serves an admin unban request through a single shared instance. It checks the session, login,
 * group and user-management permission in turn, and each failed check returns early. It then
 * unbans everyone or one range derived from the request. It announces the outcome to the group
 * with a text taken from resultMessages, and replies with a clone of the request carrying result
 * code r. Only a successful unban is also passed to the session store.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import org.apache.log4j.Logger;

public class UnbanHandler extends AdminHandler {

	private static final Logger LOG = Logger.getLogger(UnbanHandler.class);

	/**
	 * Indexed by the result code from the session manager. Index 0 is success.
	 */
	private static String[] resultMessages = { "UNBAN_USER_SUCCESS", "UNBAN_USER_ALLREADY_BAN", "UNBAN_USER_ERROR",
			"UNBAN_USER_NOT_IN_BANLIST" };

	private static final UnbanHandler INSTANCE = new UnbanHandler();

	public static UnbanHandler getInstance() {
		return INSTANCE;
	}

	private UnbanHandler() {
	}

	@Override
	public final void handleRequest(Connection2 connection, Object message2) {
		Message2 request = (Message2) message2;
		ClientSession session;
		// A null session ends the request without any reply from this method.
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
					new DelayedLogTask(new LogSource(LOG), "error user request: UnBan", 0));
			return;
		}

		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup())
				.getPermission().isEnableUserManagement()) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(LOG), "UnBan, no permission - " + session.getContext().getName(),
							0));
			return;
		}

		int result = 0;
		if (isUnbanAll(request)) {
			result = group.getSessionManager().unbanAll();
			// The session manager's code indexes resultMessages directly; for example, code 3 adds
			// UNBAN_USER_NOT_IN_BANLIST to the announcement.
			group.sendSystemMessage(session.getContext().getName() + "[ip: " + session.getPageIndex()
					+ "] unban all users " + " -- " + resultMessages[result]);
		} else {

			BanRecord banRecord = parseBanRecord(request);
			RangeEntry range = toRangeEntry(banRecord);
			BanReason banReason = toBanReason(banRecord, session.getContext().getName());
			result = group.getSessionManager().unban(range);

			group.sendSystemMessage(session.getContext().getName() + "[ip: " + session.getPageIndex() + "] unban "
					+ banReason + " -- " + resultMessages[result]);
		}

		// Cloning the request lets the client see its own fields plus the result in r.
		Message2 response = request.clone();
		response.putField("r", String.valueOf(result));
		// Only code 0 is forwarded, wrapped by MessageBuilder with the group name.
		if (result == 0) {
			Message2 broadcastMessage = MessageBuilder.build(group.getGroupName(), response);
			ServerBootstrap2.getSessionStore().onRequest(broadcastMessage);
		}
		session.sendMessage(response);
	}

	/**
	 * Unban-all is chosen when field a has type "1"; a missing field means a single unban.
	 */
	public static boolean isUnbanAll(Message2 request) {
		boolean all = false;
		if (request.getField("a") != null)
			all = request.getField("a").getType().equals("1");
		return all;
	}
}
