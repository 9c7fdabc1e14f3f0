package unnamed;

import com.alsara.jchat.metadata.GroupLog;

/**
 * One group log record (a system message of the group), posted to the group storage.
 */
public class GroupLogEvent implements GroupLog {
	private final String groupId;
	private final String groupName;
	private final long dateTime;
	private final String message;
	private final TimeZoneDateFormatter groupDateTime;

	public GroupLogEvent(String groupId, String groupName, long dateTime, String message, TimeZoneDateFormatter groupDateTime) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.dateTime = dateTime;
		this.message = message;
		this.groupDateTime = groupDateTime;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	@Override
	public long getDateTime() {
		return dateTime;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public TimeZoneDateFormatter getGroupDateTime() {
		return groupDateTime;
	}
}
