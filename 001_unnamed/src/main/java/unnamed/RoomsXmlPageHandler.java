package unnamed;

import java.util.ArrayList;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

/**
 * rooms.xml: the room list of a group, &lt;rooms&gt; with one ChatRoom.buildRoomNode("room") per room.
 */
public final class RoomsXmlPageHandler extends RoomListHandler {

	@Override
	protected final void writeRooms(HttpConnection conn, HttpResponse res, ArrayList<ChatRoom> rooms) {
		try {
			Message2 message = new Message2("rooms");
			for (ChatRoom room : rooms) {
				message.addChild(room.buildRoomNode("room"));
			}
			HttpUtils.setFileName(res, "rooms.xml");
			res.setContent(ChannelBuffers.wrappedBuffer(message.toString().getBytes("UTF-8")));
			conn.write(res, true);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
