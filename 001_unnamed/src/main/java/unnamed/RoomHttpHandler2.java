/*
 * Base for HTTP API endpoints that act on a single chat room. It reads the group and roomid query
 * parameters, using the first value trimmed, with defaults "default" and "1". An unknown group or
 * room is answered as not found, and a failed API password or access check as forbidden. Only when
 * every check passes does the subclass's respond write the reply for the room.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public abstract class RoomHttpHandler2 extends AbstractApiAuthHandler {

	@Override
	public final void handle(Connection2 connection, Object message) {
		HttpConnection httpConnection = (HttpConnection) connection;
		HttpRequest request = (HttpRequest) message;
		QueryStringDecoder queryStringDecoder = HttpUtils.decodeQuery(request);
		// The response starts as HTTP/1.1 200 OK and is handed to whichever responder runs.
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		String groupName = "default";
		String roomId = "1";
		if (queryStringDecoder.getParameters().get("group") != null) {
			Object value = queryStringDecoder.getParameters().get("group");
			List paramsList = (List) value;
			Object firstParam = paramsList.get(0);
			groupName = firstParam.toString().trim();
		}
		if (queryStringDecoder.getParameters().get("roomid") != null) {
			Object value = queryStringDecoder.getParameters().get("roomid");
			List paramsList = (List) value;
			Object firstParam = paramsList.get(0);
			roomId = firstParam.toString().trim();
		}
		ChatGroup group = ChatGroup.findGroup(groupName);
		if (group != null) {
			// Authorization is checked before the room lookup, so a bad password on an unknown
			// room reports forbidden, not not found.
			if (!checkApiPassword(queryStringDecoder, group) || !checkAccess(httpConnection, group)) {
				respondForbidden(httpConnection, response);
				return;
			}
			ChatRoom room = group.findRoom(roomId);
			if (room != null) {
				respond(httpConnection, response, room);
				return;
			}
			respondNotFound(httpConnection, response);
			return;
		}
		respondNotFound(httpConnection, response);
	}

	protected abstract void respond(HttpConnection connection, HttpResponse response, ChatRoom room);
}
