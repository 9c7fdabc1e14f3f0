/*
 * Answers an HTTP request by broadcasting an "Announcement" message to a chat group or to one room
 * of it. The query parameters group, username, msg and roomid are read with defaults "default",
 * "admin", empty and empty. The group must exist and msg must be non-empty, otherwise not found is
 * sent. Both the API password check and the permission check must pass, otherwise forbidden is
 * sent.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class AnnounceRequestHandler extends ApiRequestHandler
{
	@Override
	public final void handle(Connection2 session, Object data)
	{
		HttpConnection httpSession = (HttpConnection) session;

		HttpRequest request = (HttpRequest) data;

		QueryStringDecoder decoder = HttpUtils.parseQuery(request);

		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		String group = "default";

		String username = "admin";

		String message = "";

		String room = "";

		// Only the first value of a repeated parameter counts, so group=a&group=b resolves to "a".
		if (decoder.getParameters().get("group") != null)
		{
			group = ((List) decoder.getParameters().get("group")).get(0).toString().trim();
		}

		if (decoder.getParameters().get("username") != null)
		{
			username = ((List) decoder.getParameters().get("username")).get(0).toString().trim();

			// A username that is empty after trimming falls back to "admin", the same as an absent
			// one.
			if (username.length() == 0)
			{
				username = "admin";
			}
		}

		if (decoder.getParameters().get("msg") != null)
		{
			message = ((List) decoder.getParameters().get("msg")).get(0).toString().trim();
		}

		if (decoder.getParameters().get("roomid") != null)
		{
			room = ((List) decoder.getParameters().get("roomid")).get(0).toString().trim();
		}

		ChatGroup chat_group = ChatGroup.findGroup(group);

		if ((chat_group == null) || (message.length() <= 0))
		{
			sendNotFound(httpSession, response);

			return;
		}

		if (!checkApiPassword(decoder, chat_group) || !checkPermission(httpSession, chat_group))
		{
			sendForbidden(httpSession, response);

			return;
		}

		Message2 announce = new Message2("Announcement");

		announce.putField("userid", username);

		announce.putField("msg", message);

		// With no roomid the whole group gets the announcement and the body is ZERO_CONTENT. If
		// roomid names no known room, nothing is broadcast and ONE_CONTENT is returned, still with
		// status OK.
		if (room.length() == 0)
		{
			chat_group.requestSender.broadcastToAll(announce, true);

			sendContent(httpSession, response, ZERO_CONTENT.duplicate());
		}
		else
		{
			ChatRoom theRoom = chat_group.findRoom(room);

			if (theRoom != null)
			{
				theRoom.broadcastMessage(announce, null, null, 0, 0.0f);

				sendContent(httpSession, response, ZERO_CONTENT.duplicate());
			}
			else
			{
				sendContent(httpSession, response, ONE_CONTENT.duplicate());
			}
		}
	}
}
