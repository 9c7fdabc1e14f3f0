package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * EditRoom: an admin changes a room. The request carries the room id ("id") and the same room
 * fields as AddRoom. The reply is EditRoom with "id" and "result" (0 changed, 1 no permission,
 * 2 error); the group's admins and clients get ChangedRoom, and so do the other servers of the
 * cluster, which reload the room from the shared storage (applyRoomChange).
 */
public class RoomEditHandler extends AbstractRequestHandler {
	private static String[] RESULT_MESSAGES = {"EDITROOM_SUCCESS", "EDITROOM_NOT_PERMISSION", "EDITROOM_ERROR"};
	private static final RoomEditHandler INSTANCE = new RoomEditHandler();

	public static RoomEditHandler getInstance() {
		return INSTANCE;
	}

	private RoomEditHandler() {
	}

	/** The settings of a room (not its members or state) taken over from another room object. */
	public static void copySettings(ChatRoom sourceRoom, ChatRoom room) {
		room.setRoomName(sourceRoom.getRoomName());
		room.setDescription(sourceRoom.getDescription());
		room.setMaxUsers(sourceRoom.getMaxUsers());
		room.setOwner(sourceRoom.getOwner());
		room.setModerators(sourceRoom.getSpeaker());
		room.setPassword(sourceRoom.getPassword());
		room.setEnabled(sourceRoom.isEnabled());
		room.setRoomType(sourceRoom.getRoomType());
		room.setAnnouncement(sourceRoom.getRoomNotice());
		room.setMemberOnly(sourceRoom.isMemberOnly());
		room.setPassAllMessage(sourceRoom.isPassAllMessage());
		room.getMediaConfig().getConfig().setEnabled(sourceRoom.getMediaConfig().getConfig().isEnabled());
		room.getMediaConfig().getConfig().setRunning(sourceRoom.getMediaConfig().getConfig().isRunning());
		room.getMediaConfig().getConfig().setLabel(sourceRoom.getMediaConfig().getConfig().getLabel());
		room.setWhiteboardEnabled(sourceRoom.isWhiteboardEnabled());
		room.setSequence(sourceRoom.getSequence());
		room.setGroupManager(sourceRoom.getGroupManager());
		room.setLiveShow(sourceRoom.getLiveShow());
		room.setAcsUrl(sourceRoom.getAcsUrl());
		room.setAutoPublish(sourceRoom.isAutoPublish());
		room.setRtpCode(sourceRoom.getRtpCode());
		room.setAgreement(sourceRoom.getAgreement());
		room.setRateLevel(sourceRoom.getRateLevel());
		room.setRateLimitGroup(sourceRoom.getRateLimitGroup());
		room.setRestrictedGroup(sourceRoom.getRestrictedGroup());
		room.setVideoChat(sourceRoom.getVideoChat());
		room.setAvatars(sourceRoom.getAvatars());
		room.setEmotes(sourceRoom.getEmotes());
		room.setSessionSettings(sourceRoom.getSessionSettings());
		room.setMediaSettings(sourceRoom.getMediaSettings());
		room.setBroadcast(sourceRoom.getBroadcast());
	}

	/** The room node all servers and admins get when a room changed. */
	public static Message2 buildChangedRoom(ChatRoom room) {
		return room.buildRoomInfo("ChangedRoom", 4);
	}

	/** With refreshRoomStream, the room's audio/video publishers register anew. */
	public static void applyRoomStatus(ChatRoom room, boolean refreshRoomStream) {
		if (refreshRoomStream) {
			room.getMediaConfig().clearAll();
		}
	}

	/** Tells the other servers of the cluster that the room changed. */
	public static void notifyChangedRoom(ChatGroup group, ChatRoom room) {
		ServerBootstrap2.getSessionStore().onRequest(MessageBuilder.build(group.getGroupName(), buildChangedRoom(room)));
	}

	/** Tells the group's admins (full room node) and clients that the room changed. */
	public final void sendChangedRoom(ChatGroup group, ChatRoom room) {
		group.requestSender.broadcastToGroups(room.buildRoomInfo("ChangedRoom", 4), false);
		group.requestSender.broadcastToNonGuests(room.buildRoomInfo("ChangedRoom", 1), false);
	}

	/**
	 * A room changed on another server: its settings are reloaded from the shared storage.
	 * Returns false when the room is not here or not stored.
	 */
	public final boolean applyRoomChange(ChatGroup group, String id, Message2 changedRoom) {
		ChatRoom room = group.findRoom(id);
		ChatRoom sourceRoom = group.getStorage().findRoomById(id);
		if (room == null || sourceRoom == null) {
			return false;
		}
		copySettings(sourceRoom, room);
		sendChangedRoom(group, room);
		return true;
	}

	@Override
	public final void handle(Connection2 connection, Object requestObject) {
		Message2 request = (Message2) requestObject;
		ClientSession session = resolveUser(connection, requestObject);
		if (session == null) {
			return;
		}

		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup group = session.getServer();
		int result = 2;
		String id = (request.getField("id") != null) ? request.getField("id").getType() : "";
		Message2 response = new Message2("EditRoom");
		response.putField("id", id);

		CaseInsensitiveKey stats = group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
		if (!stats.getPermission().isEnableRoomSettings()) {
			result = 1;
		} else {
			ChatRoom room = group.findRoom(id);
			ChatRoom edited = (room != null) ? AddRoomHandler.parseRoom(session, group, request) : null;
			if (edited != null) {
				copySettings(edited, room);
				if (group.getStorage().updateRoom(room)) {
					sendChangedRoom(group, room);
					notifyChangedRoom(group, room);
					result = 0;
				}
			}
		}

		response.putField("result", String.valueOf(result));
		session.sendMessage(response);
		group.sendSystemMessage(session.getContext().getUserName() + "[ip: " + session.getPageIndex() + "] edit room " + id + " -- " + RESULT_MESSAGES[result]);
	}
}
