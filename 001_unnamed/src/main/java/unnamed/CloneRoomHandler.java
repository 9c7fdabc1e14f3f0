/*
 * Handles an HTTP API call that reapplies a room's stored settings to the live room in a chat
 * group. The group comes from "group" and defaults to "default"; the room comes from "roomid";
 * "rstrm" asks for a stream refresh. After the API password and permission checks pass, settings
 * are copied from the storage copy, the room status is applied, and the change is sent and
 * notified. The reply is forbidden when a check fails, and not found for an unknown group.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class CloneRoomHandler extends ApiRequestHandler
{
	@Override
	public final void handle(Connection2 conn, java.lang.Object o)
	{
		HttpConnection httpConn = (HttpConnection)conn;
		HttpRequest httpRequest;
		QueryStringDecoder query = HttpUtils.parseQuery(httpRequest = (HttpRequest)o);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		
		String groupName = "default";
		if(query.getParameters().get("group") != null)
   			groupName = query.getParameters().get("group").get(0).trim();
       		
		ChatGroup group;
   		if((group = ChatGroup.findGroup(groupName)) != null)
		{
   			// Because of the short-circuit, checkPermission runs only after the password check
   			// passes.
   			if(checkApiPassword(query, group) && checkPermission(httpConn, group))
   			{
   				String roomId = query.getParameters().get("roomid") != null ? query.getParameters().get("roomid").get(0).trim() : null;
   	   			boolean refreshRoomStream = false;
   	   			if(query.getParameters().get("rstrm") != null)
   	   				refreshRoomStream = query.getParameters().get("rstrm").get(0).trim().equalsIgnoreCase("1");
   	   			ChatRoom room;
   				// A missing roomid, or a room unknown to the live group, still gets the empty
   				// success reply below.
   				if(roomId != null && (room = group.findRoom(roomId)) != null)
   				{
   					ChatRoom sourceRoom = group.getStorage().findRoomById(roomId);
   				    if(sourceRoom != null)
   				    {
						RoomEditHandler.copySettings(sourceRoom, room);
							
						RoomEditHandler.applyRoomStatus(room, refreshRoomStream);
   						
						RoomEditHandler.getInstance().sendChangedRoom(group, room);
							
						RoomEditHandler.notifyChangedRoom(group, room);
   				    }
   				}
   				
   				sendContent(httpConn, response, ZERO_CONTENT.duplicate());
   			}
			else
				sendForbidden(httpConn, response);
		}
		else
			sendNotFound(httpConn, response);
	}
}
