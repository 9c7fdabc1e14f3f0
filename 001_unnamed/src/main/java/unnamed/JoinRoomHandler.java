/*
 * Joins a connection to a room. The connection is first taken out of the active-connection set and
 * keyed by its session id. The user's IP and unique session id are then checked against the group
 * block list, the room filter and the room kick list. If all pass, the room session is found or
 * created, registered in the message bundle, and passed to storage with a RoomEntryCallback that
 * carries the response. Otherwise the reply is r=1 for an unknown group or room, or r=3 for a
 * blocked or kicked user.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class JoinRoomHandler implements MessageHandler2
{
	@Override
	public final void handle(Connection2 conn, Object o)
	{
		ConnectionLimiter.activeConnections.remove(conn);
		conn.setSessionKey(conn.getSessionId());
		Message2 request = (Message2)o;	
		Message2 response = request.clone();
		
		String groupName = request.getField("g").getType();
		String roomId = request.getField("rid").getType();
		String userName = request.getField("un").getType();
		String userIp = request.getField("uip").getType();
		String uniqueSessionId = request.getField("usid").getType();
		int resultCode = 1;

		ChatGroup group;
		ChatRoom room;
		if((group = ChatGroup.findGroup(groupName)) != null && (room = group.findRoom(roomId)) != null)
		{
			RangeEntry rangeEntry = new RangeEntry(null, userIp, uniqueSessionId);
			if(!group.getSessionManager().isBlockedEntry(rangeEntry))
			{
				if(!room.getFilter().isBlockedEntry(rangeEntry))
				{
					if(!room.isKicked(rangeEntry))
					{
						ChatRoomSession member;
						// A session already stored under this connection's id is reused; a new one
						// is created only when none exists.
						if((member = room.getOutbox().get(conn.getSessionId())) == null)
						{
							ChatRoomSession roomSession = new ChatRoomSession(group, room, conn);
							if((member = room.getOutbox().put(conn.getSessionId(), roomSession)) == null)
								member = roomSession;
							ServerBootstrap2.getMessageBundle().put(conn.getSessionId(), member);
						}
						
						group.getStorage().routeTask(null, userName, "", false, group, room, null, true, false, new RoomEntryCallback(group, room, member, userIp, uniqueSessionId, userName, "", response));
						
						resultCode = 0;
					}
					else
						resultCode = 3;
				}
				else
					resultCode = 3;
			}
			else
				resultCode = 3;
		}
		
		// On success nothing is written here; the callback holds the response.
		if(resultCode != 0)
		{
			response.putField("r", String.valueOf(resultCode));
			conn.write(response, false);
		}
	}
}
