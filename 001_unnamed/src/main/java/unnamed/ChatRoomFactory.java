package unnamed;

public final class ChatRoomFactory {
    
    /**
     * Creates the room object for the specified group; mode 6 gets a moderator room.
     *
     * @param owner Owning group.
     * @return new room object
     */
    public static ChatRoom create(ChatGroup owner) {
        if (owner.getServerConfig().getLicense().getRank() == 6) {
            return new ModeratorRoom(owner);
        }
        return new ChatRoom(owner);
	}
}
