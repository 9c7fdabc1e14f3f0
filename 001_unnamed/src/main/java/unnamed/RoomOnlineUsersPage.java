/*
 * Serves a room's visible members as an XML download named roomonlineusers.xml, with one user
 * child per member carrying name and nickname. Hidden users are left out. A member whose data
 * throws while being read is skipped, so one bad member does not fail the page.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

public final class RoomOnlineUsersPage extends AbstractRoomHttpHandler
{
	@Override
	protected final void respond(HttpConnection conn, HttpResponse response, ChatRoom room)
	{
		Message2 message = new Message2("roomonlineusers");
		Iterator i = room.iterateMembers();
		while(i.hasNext())
		{
			ClientSession member = (ClientSession)i.next();
			try
			{
				if(member.getContext().isHiddenUser())
					continue;
				Message2 child = new Message2("user");
				child.putField("name", member.getContext().getName());
				child.putField("nickname", member.getContext().getNickname());
				message.addChild(child);
			}
			catch(Exception e)
			{
				continue;
			}
		}
		
		HttpUtils.setFileName(response, "roomonlineusers.xml");

		ChannelBuffer buffer;
		// The body is the message text encoded as UTF-8.
		if((buffer = ChannelBuffers.wrappedBuffer(message.toString().getBytes(StandardCharsets.UTF_8))) != null)
		{
			response.setContent(buffer);
			conn.write(response, true);
		}
	}
}
