package unnamed;

import com.alsara.jchat.metadata.MessageLog;

/**
 * One message log record: a chat message with its room, sender and recipient, posted to the
 * group storage.
 */
public final class RoomLogEvent extends GroupLogEvent implements MessageLog {
	private final ChatRoom room;
	private final String roomId;
	private final int messageType;
	private final String fromUserName;
	private final String fromUserNickName;
	private final String fromUserIp;
	private final String toUserName;
	private final String toUserNickName;
	private final String toUserIp;

	public RoomLogEvent(String groupId, String groupName, ChatRoom room, String roomId, int messageType, long dateTime,
			String fromUserName, String fromUserNickName, String fromUserIp,
			String toUserName, String toUserNickName, String toUserIp, String message, TimeZoneDateFormatter groupDateTime) {
		super(groupId, groupName, dateTime, message, groupDateTime);
		this.room = room;
		this.roomId = roomId;
		this.messageType = messageType;
		this.fromUserName = fromUserName;
		this.fromUserNickName = fromUserNickName;
		this.fromUserIp = fromUserIp;
		this.toUserName = toUserName;
		this.toUserNickName = toUserNickName;
		this.toUserIp = toUserIp;
	}

	@Override
	public ChatRoom getRoom() {
		return room;
	}

	@Override
	public String getRoomId() {
		return roomId;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	@Override
	public String getFromUserName() {
		return fromUserName;
	}

	@Override
	public String getFromUserNickName() {
		return fromUserNickName;
	}

	@Override
	public String getFromUserIp() {
		return fromUserIp;
	}

	@Override
	public String getToUserName() {
		return toUserName;
	}

	@Override
	public String getToUserNickName() {
		return toUserNickName;
	}

	@Override
	public String getToUserIp() {
		return toUserIp;
	}
}
