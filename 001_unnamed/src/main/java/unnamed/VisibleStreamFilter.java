package unnamed;

public final class VisibleStreamFilter extends TrafficTaskThread {
    @Override
    protected final boolean isTrafficEnabled(ChatRoom chatRoom) {
        // Traffic counts only when the room is locked and held by this server.
        return chatRoom.isLocked() && com.alsara.jchat.ServerBootstrap2.getSessionStore().isLocalSession(chatRoom.getRoomLabel());
    }
}
