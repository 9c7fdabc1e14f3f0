package unnamed;

/**
 * The room of the rank 6 edition (ChatRoomFactory), whose sites enter a room by its name. It keeps
 * the rooms' behaviour as ChatRoom has it.
 */
public final class ModeratorRoom extends ChatRoom {

	public ModeratorRoom(ChatGroup owner) {
		super(owner);
	}
}
