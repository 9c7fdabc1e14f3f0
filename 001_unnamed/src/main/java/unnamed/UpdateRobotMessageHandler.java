package unnamed;

import org.apache.log4j.Logger;

/**
 * UpdateRobotMessage: edits the robot (auto) messages. With "e" it turns the group's robot
 * messages on or off (server.xml robot-message@enable); with "id" it replaces that room's robot
 * messages by the request's "rm" child (en, in and one rtm a message, as AutoMessageSettings
 * reads it) and stores the room. The reply is the request with r: 0 done, 1 error.
 */
public class UpdateRobotMessageHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(UpdateRobotMessageHandler.class);

	private static String[] resultCodes = new String[] { "UPDATE_ROBOT_MESSAGE_SUCCESS", "UPDATE_ROBOT_MESSAGE_ERROR" };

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
		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableRoomSettings()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update robot message, no permission - " + adminLoginName, 0));
			return;
		}

		int result = 0;
		try {
			if (m.getField("e") != null) {
				boolean enable = m.getField("e").getType().equals("1");
				synchronized (group.getLock()) {
					Message2 root = group.getRoomDirectory().loadConfig(true);
					Message2 robot = root.findChild("robot-message");
					String old = robot.getField("enable").getType();
					robot.putField("enable", enable ? "On" : "Off");
					if (group.getRoomDirectory().saveConfig(root)) {
						group.setRobotEnabled(enable);
					} else {
						robot.putField("enable", old);
						result = 1;
					}
				}
			}
			if (result == 0 && m.getField("id") != null) {
				ChatRoom room = group.findRoom(m.getField("id").getType());
				if (room == null) {
					result = 1;
				} else {
					AutoMessageSettings settings = new AutoMessageSettings(room);
					settings.load(m.findChild("rm"));
					AutoMessageSettings old = room.getPresetMessages();
					room.setSessionSettings(settings);
					if (!group.getStorage().updateRoom(room)) {
						room.setSessionSettings(old);
						result = 1;
					}
				}
			}
		} catch (Exception e) {
			result = 1;
		}

		Message2 r = m.clone();
		r.putField("r", String.valueOf(result));
		session.sendMessage(r);
		group.sendSystemMessage(adminLoginName + "[ip: " + session.getPageIndex() + "] update robot message -- " + resultCodes[result]);
	}
}
