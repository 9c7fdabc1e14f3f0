/*
 * Sets a room's pass-all-messages flag from a request, saves the room and broadcasts the request
 * to its members. The player must be logged in and inside a room, a visible player must be a room
 * admin, room settings must be enabled, and the "room" field must equal the player's room key. A
 * player who is not logged in gets a null message; the later failed checks return without sending
 * anything from here.
 */
package unnamed;

import org.apache.log4j.Logger;

public class PassMessageHandler extends AbstractRequestHandler {
	private static Logger log = Logger.getLogger(PassMessageHandler.class);

	@Override
	public final void handle(Connection2 connection, Object message) {
		Message2 request = (Message2) message;
		HostedPlayerProxy player = resolveRoom(connection, message);
		if (player == null) {
			return;
		}

		if (!player.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}
		
		ChatRoom room = player.getRoom();
		if (room == null) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "login room is null, error typing message",
					0));
			return;
		}
		
		// Hidden players skip the admin check.
		if (!player.getContext().isHidden()) {
			if (!room.isAdmin(player.getContext())) {
				return;
			}
		}
		
		ChatGroup server = player.getServer();
		if (!server.getRoomSettings().isEnabled())
			return;
		
		// Both fields must be present; a missing one throws here.
		String roomKey = request.getField("room").getValue();
		String passValue = request.getField("pass").getValue();
		if (!roomKey.equals(room.getRoomKey())) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "error room id, faled to set passmessage value",
					0));
			return;
		}

		// Only the exact string "true" turns the flag on; "TRUE" or any other value turns it off.
		room.setPassAllMessage(passValue.equals("true"));
		server.getStorage().updateRoom(room);
		room.broadcastMessage(request.clone(), null, null, 0, 0.0f);
		
		if (SystemInfo.defaultLevel != 0x3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder(String.valueOf(player.getContext().getName())).append(" set passAllMessage value")
					.append(passValue).toString(), 3));
		}
	}
}
