/*
 * Answers an HTTP request for the rooms of a chat group, leaving the output format to subclasses
 * through writeRooms. The group comes from the group parameter, defaulting to "default", and
 * listroom, defaulting to empty, is passed to searchRooms along with 1. An unknown group gets
 * writeNotFound, and a failed password or permission check gets writeForbidden.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public  abstract class RoomListHandler extends AbstractApiAuthHandler
{

	public RoomListHandler( ) 
	{
		super();
	}
		
	@Override
	public final void handle( Connection2 github, Object object )
	{
		HttpConnection _conn = ( HttpConnection ) github;
		HttpRequest _req = ( HttpRequest ) object;
		QueryStringDecoder _d = HttpUtils.parseQuery(_req);
		DefaultHttpResponse _res = new DefaultHttpResponse(
				HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		String _chatGroupId = "default";
		String _roomGroupName = "";
		// Only the first value of a repeated parameter is used.
		if(_d.getParameters().get("group")!=null)
		{
			_chatGroupId = ((String)( (List)_d.getParameters().get("group")).get(0)).toString();
		}
		if(_d.getParameters().get("listroom")!=null)
		{
			_roomGroupName = ((String)( (List)_d.getParameters().get("listroom")).get(0)).toString();
		}
		ChatGroup _g = ChatGroup.findGroup(_chatGroupId);
		if(_g!=null)
		{
			// Unlike handlers that pass null, both checks receive the resolved group.
			if(checkApiPassword(_d, _g) && checkPermission(_conn, _g)){
				writeRooms( _conn, _res, _g.searchRooms(1, _roomGroupName) );
			}else{
				writeForbidden(_conn, _res);
			}
		}else{
			writeNotFound(_conn, _res);
		}
	}

	protected abstract void writeRooms( HttpConnection conn, HttpResponse res,
			ArrayList<ChatRoom> rooms );


}
