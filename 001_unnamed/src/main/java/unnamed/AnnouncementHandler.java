package unnamed;

import org.apache.log4j.Logger;

/**
 * Announcement: an admin's announcement (msg) to one room (msrid) or, without a room, to the whole
 * group; the packet is the one broadcast.api sends, Announcement userid msg.
 */
public class AnnouncementHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(AnnouncementHandler.class);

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
		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableSystemSettings()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "announcement, no permission - " + adminLoginName, 0));
			return;
		}
		if (m.getField("msg") == null || m.getField("msg").getType().trim().length() == 0) {
			return;
		}

		Message2 announce = new Message2("Announcement");
		announce.putField("userid", adminLoginName);
		announce.putField("msg", m.getField("msg").getType());

		String roomId = (m.getField("msrid") != null) ? m.getField("msrid").getType() : "";
		if (roomId.length() == 0) {
			group.requestSender.broadcastToAll(announce, true);
		} else {
			ChatRoom room = group.findRoom(roomId);
			if (room != null) {
				room.broadcastMessage(announce, null, null, 0, 0.0f);
			}
		}
		group.sendSystemMessage(adminLoginName + "[ip: " + session.getPageIndex() + "] announcement -- " + m.getField("msg").getType());
	}
}
