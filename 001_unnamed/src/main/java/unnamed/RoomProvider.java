package unnamed;

/**
 * The server registry of the rank 6 edition, whose sites pass the room to enter by its name
 * (InitCommandHandler's "initroom"), so a room is found by name even when the name is a number.
 */
public class RoomProvider extends SessionRegistry3 {

	@Override
	public ChatRoom findItem(String groupName, String itemKey) {
		ChatGroup group;
		if (itemKey == null || itemKey.length() == 0 || (group = ChatGroup.findGroup(groupName)) == null) {
			return null;
		}
		return group.findRoomByName(itemKey);
	}
}
