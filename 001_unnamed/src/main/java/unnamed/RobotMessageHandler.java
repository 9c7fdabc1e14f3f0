package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * systemmessage.api ("Auto Announce"): sends a RobotMessage (msg with the style fields b, u, i, c,
 * s) to one room (roomid) or, without a room, to the whole group. Same checks and replies as
 * broadcast.api: not found for no group or an empty msg, forbidden, "0" sent, "1" unknown room.
 */
public final class RobotMessageHandler extends ApiRequestHandler
{
	private static final String[][] STYLE = { { "b", "0" }, { "u", "0" }, { "i", "0" }, { "c", "0x000000" }, { "s", "12" } };

	@Override
	public final void handle(Connection2 session, Object data)
	{
		HttpConnection httpSession = (HttpConnection) session;
		QueryStringDecoder decoder = HttpUtils.parseQuery((HttpRequest) data);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		String group = param(decoder, "group", "default");
		String message = param(decoder, "msg", "");
		String room = param(decoder, "roomid", "");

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

		Message2 robot = new Message2("RobotMessage");
		robot.putField("msg", message);
		for (int i = 0; i < STYLE.length; i++)
		{
			robot.putField(STYLE[i][0], param(decoder, STYLE[i][0], STYLE[i][1]));
		}

		if (room.length() == 0)
		{
			chat_group.requestSender.broadcastToAll(robot, true);
			sendContent(httpSession, response, ZERO_CONTENT.duplicate());
		}
		else
		{
			ChatRoom theRoom = chat_group.findRoom(room);
			if (theRoom != null)
			{
				robot.putField("msrid", room);
				theRoom.broadcastMessage(robot, null, null, 0, 0.0f);
				sendContent(httpSession, response, ZERO_CONTENT.duplicate());
			}
			else
			{
				sendContent(httpSession, response, ONE_CONTENT.duplicate());
			}
		}
	}

	/** The first value of a query parameter, trimmed, or the default when it is absent or empty. */
	private static String param(QueryStringDecoder decoder, String name, String def)
	{
		if (decoder.getParameters().get(name) != null)
		{
			String value = ((List) decoder.getParameters().get(name)).get(0).toString().trim();
			if (value.length() > 0)
			{
				return value;
			}
		}
		return def;
	}
}
