package unnamed;

public final class VisibleStreamFilter extends TrafficTaskThread {
    @Override
    protected final boolean isTrafficEnabled(ChatRoom chatRoom) {
        // Traffic counts only when the room is locked and the session store is enabled for its
        // label.
        return chatRoom.isLocked() && com.alsara.jchat.ServerBootstrap2.getSessionStore().isEnabledFor(chatRoom.getRoomLabel());
    }
}
