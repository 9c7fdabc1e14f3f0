/*
 * ChatGroup variant whose refreshRooms resets each cached room belonging to this server's app id.
 * Such a room is unlocked, given a new ServerSettings label, set to zero start time and user
 * count, and announced as changed. Every cached room, matching or not, is re-added by its key, and
 * then the storage load state is updated for this app id.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import com.alsara.jchat.ChatServer;

public final class RoomResetAction extends ChatGroup {
	public RoomResetAction(UserProfile2 profile, String name, String label) {
		super(profile, name, label);
	}

	@Override
	public final void refreshRooms() {
		ConcurrentHashMap roomStorage = getStorage().getCacheMap();
		Iterator iterator = roomStorage.values().iterator();
		while (iterator.hasNext()) {
			ChatRoom room = (ChatRoom) iterator.next();
			
			if(room.getRoomLabel().getAppId().equalsIgnoreCase(ChatServer.getServerConfig().getAppId())) {		
				room.setLocked(false);
				room.setRoomLabel(new ServerSettings(""));
				room.setStartTime(0);
				room.setUserCount(0);
				
				Message2 message = MessageBuilder.build(getGroupName(),
						RoomEditHandler.buildChangedRoom(room));
				ChatServer.getSessionStore().onRequest(message);
			}
			
			addRoom(room.getRoomKey(), room);
		}
		
		getStorage().updateRoomLoadState("", 0, 0, 0, false, "", null, true, null, ChatServer.getServerConfig().getAppId());
	}
}
