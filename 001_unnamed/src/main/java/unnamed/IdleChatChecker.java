/*
 * Room update task that keeps the stored load state of locked, locally held rooms current;
 * applyRoomUpdate does nothing. An empty room starts an idle clock, and once it has been empty for
 * over a minute and storage accepts the release, the room is unlocked and reset. An occupied room
 * clears the clock and writes its counts and nicknames. Each change is published through the
 * session store.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap;

public final class IdleChatChecker extends RoomUpdateTask {
    @Override
	protected final void applyRoomUpdate(final ChatGroup cg, final int updatedUserCount, final int updatedBanLimit, final int updatedRx) {
	}

    @Override
	protected final void sendPendingMessages(final ChatGroup cg, final ChatRoom pendingRoom) {
        if (pendingRoom.isLocked() && ServerBootstrap.getSessionStore().isLocalSession(pendingRoom.getRoomLabel())) {
            boolean changed = false;
            final long now = System.currentTimeMillis();

            final int userCount = pendingRoom.getMemberCount();
            if (userCount == 0) {
                long lastTick = pendingRoom.getLastTick();
                // A zero tick marks the start of an idle period: record now and store the room as
                // loaded with no users.
                if (lastTick == 0 ) {
                    pendingRoom.setLastTick(now);

                    cg.getStorage().updateRoomLoadState(ServerBootstrap.getServerConfig().getAppId(), 0, 0, pendingRoom.getStartTime(), true, "", null, true, pendingRoom.getRoomKey(), null);
                    changed = true;
                } else {
                    // Release happens only after more than 60,000 ms empty and only if the storage
                    // update reports success; otherwise the room stays locked and is retried on
                    // the next run.
                    if (now - lastTick > 60 * 1000) {
                        if (cg.getStorage().updateRoomLoadState("", 0, 0, now, false, "", null, true, pendingRoom.getRoomKey(), null)) {
                            pendingRoom.setLocked(false);
                            pendingRoom.setRoomLabel(new ServerSettings(""));
                            pendingRoom.setStartTime(0);
                            pendingRoom.setUserCount(0);
                            pendingRoom.reset();

                            changed = true;
                        }
                    }
                }
            } else {
                if (pendingRoom.getLastTick() > 0) {
                    // reset accumulator of inactivity period
                    pendingRoom.setLastTick(0);
                }

                cg.getStorage().updateRoomLoadState(ServerBootstrap.getServerConfig().getAppId(), pendingRoom.getUserCount(), pendingRoom.getMediaConfig().getLimit(), pendingRoom.getStartTime(), true, pendingRoom.joinNicks(","), null, true, pendingRoom.getRoomKey(), null);
                changed = true;
            }

            if (changed) {
                ChatRoom roomToPublish = pendingRoom;
                // The changed room is wrapped with the group name and handed to the session store
                // as a request.
                final Message2 chnroom = RoomEditHandler.buildChangedRoom(roomToPublish);
                final Message2 changeroommessage = MessageBuilder.build(cg.getGroupName(), chnroom);

                ServerBootstrap.getSessionStore().onRequest(changeroommessage);
            }
        }
    }
}
