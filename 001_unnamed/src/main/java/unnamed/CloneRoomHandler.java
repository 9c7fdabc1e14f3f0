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
   			groupName = ((String)query.getParameters().get("group").get(0)).toString().trim();
       		
		ChatGroup group;
   		if((group = ChatGroup.findGroup(groupName)) != null)
		{
   			if(checkApiPassword(query, group) && checkPermission(httpConn, group))
   			{
   				String roomId = ((String)query.getParameters().get("roomid").get(0)).toString().trim();
   	   			boolean refreshRoomStream = false;
   	   			if(query.getParameters().get("rstrm") != null)
   	   				refreshRoomStream = ((String)query.getParameters().get("rstrm").get(0)).toString().trim().equalsIgnoreCase("1");
   	   			ChatRoom room;
   				if((room = group.findRoom(roomId)) != null)
   				{
   					ChatRoom sourceRoom = group.getStorage().findRoomById(roomId);
   				    if(sourceRoom != null)
   				    {
   						room.setRoomName(sourceRoom.getRoomName());
   						room.setDescription(sourceRoom.getDescription());
   						room.setMaxUsers(sourceRoom.getMaxUsers());
   						room.setOwner(sourceRoom.getOwner());
   						room.setModerators(sourceRoom.getSpeaker());
   						room.setPassword(sourceRoom.getPassword());
   						room.setEnabled(sourceRoom.isEnabled());
   						room.setRoomType(sourceRoom.getRoomType());
   						room.setAnnouncement(sourceRoom.getRoomNotice());
   						room.setMemberOnly(sourceRoom.isMemberOnly());
   						room.setPassAllMessage(sourceRoom.isPassAllMessage());
   						room.getMediaConfig().getMediaOptions().setUploadLimit(sourceRoom.getMediaConfig().getMediaOptions().getUploadLimit());
   						room.getMediaConfig().getMediaOptions().setBandwidthLimit(sourceRoom.getMediaConfig().getMediaOptions().getBandwidthLimit());
   						room.getMediaConfig().getMediaOptions().setFileSize(sourceRoom.getMediaConfig().getMediaOptions().getFileSize());
   						room.setWhiteboardEnabled(sourceRoom.isWhiteboardEnabled());
   						room.setSequence(sourceRoom.getSequence());
   						room.setGroupManager(sourceRoom.getGroupManager());
   						room.setLiveShow(sourceRoom.getLiveShow());
   						room.setAcsUrl(sourceRoom.getAcsUrl());
   						room.setAutoPublish(sourceRoom.isAutoPublish());
   						room.setRtpCode(sourceRoom.getRtpCode());
   						room.setAgreement(sourceRoom.getAgreement());
   						room.setRateLevel(sourceRoom.getRateLevel());
   						room.setRateLimitGroup(sourceRoom.getRateLimitGroup());
   						room.setRestrictedGroup(sourceRoom.getRestrictedGroup());
						room.setVideoChat(sourceRoom.getVideoChat());
						room.setAvatars(sourceRoom.getAvatars());
						room.setEmotes(sourceRoom.getEmotes());
						room.setSessionSettings(sourceRoom.getSessionSettings());
						room.setMediaSettings(sourceRoom.getMediaSettings());
						room.setBroadcast(sourceRoom.getBroadcast());
							
						RoomEditHandler.applyRoomStatus(room, refreshRoomStream);
   						
						RoomEditHandler.getInstance().sendChangedRoom(group, room);
							
						RoomEditHandler.notifyChangedRoom(group, room);
   				    }
   				}
   				
   				respond(httpConn, response, templateRoom.duplicate());
   			}
			else
				sendForbidden(httpConn, response);
		}
		else
			sendNotFound(httpConn, response);
	}
}
