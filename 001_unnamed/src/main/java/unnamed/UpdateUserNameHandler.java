/*
 * Applies a user-name change for a connection. In the named group it removes the policy for that
 * user name, then sets the name on this connection's session in the room. Unknown groups, rooms or
 * sessions are skipped silently, and no reply is sent.
 */
package unnamed;

public final class UpdateUserNameHandler implements MessageHandler2
{
	@Override
	public final void handle(Connection2 conn, Object o)
	{
		Message2 request = (Message2)o;
		String groupName = request.getField("g").getType();
		String roomId = request.getField("rid").getType();
		String userName = request.getField("un").getType();
		
		ChatGroup group;
		if((group = ChatGroup.findGroup(groupName)) != null)
		{
			group.removePolicy(userName);
			
			ChatRoom room;
			if((room = group.findRoom(roomId)) != null)
			{
				ChatRoomSession member = room.getOutbox().get(conn.getSessionId());
				if(member != null)
					member.setUserName(userName);
			}
		}
	}
}
