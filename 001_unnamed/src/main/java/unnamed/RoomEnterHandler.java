package unnamed;

/**
 * A chat user creates a room (CRoom). The request carries the same room fields as the admin
 * AddRoom; the creator is the room's creator. The reply is the request with "r" (0 created,
 * 1 no permission, 2 error) and, on success, the new room's "id"; the group is told of the new
 * room as for AddRoom.
 */
public final class RoomEnterHandler extends AbstractRequestHandler {
	private static String[] RESULT_MESSAGES = {"CREATEROOM_SUCCESS", "CREATEROOM_NOT_PERMISSION", "CREATEROOM_ERROR"};

	@Override
	public final void handle(Connection2 connection, Object requestObject) {
		Message2 request = (Message2) requestObject;
		ChatSession session = resolveUser(connection, requestObject);
		if (session == null) {
			return;
		}

		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup group = session.getServer();
		Message2 response = request.clone();
		int result = 2;

		CaseInsensitiveKey stats = group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
		if (!stats.getPermission().isEnableRoomSettings()) {
			result = 1;
		} else {
			ChatRoom room = AddRoomHandler.parseRoom(session, group, request);
			if (room != null && AddRoomHandler.saveRoom(group, room)) {
				room.setRoomId(String.valueOf(AddRoomHandler.allocateRoomId(group, room)));
				group.addRoom(room.getRoomKey(), room);
				response.putField("id", room.getRoomKey());
				AddRoomHandler.getInstance().broadcastNewRoom(group, room);
				result = 0;
			}
		}

		response.putField("r", String.valueOf(result));
		session.sendMessage(response);
		group.sendSystemMessage(session.getContext().getUserName() + "[ip: " + session.getPageIndex() + "] create room -- " + RESULT_MESSAGES[result]);
	}
}
