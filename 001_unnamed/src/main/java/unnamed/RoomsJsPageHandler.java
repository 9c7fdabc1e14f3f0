package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * rooms.js: the room list of a group as a script, var rooms=[{"id":..,"name":..,..}]; one object
 * per room with the fields of ChatRoom.buildRoomNode, its children (audio, video...) as objects.
 */
public final class RoomsJsPageHandler extends RoomListHandler {

	@Override
	protected final void writeRooms(HttpConnection conn, HttpResponse res, ArrayList<ChatRoom> rooms) {
		try {
			JSONArray array = new JSONArray();
			for (ChatRoom room : rooms) {
				// A failure on one room skips only that room.
				try {
					array.put(toJson(room.buildRoomNode("room")));
				} catch (Exception e) {
				}
			}
			String out = "var rooms=" + array.toString() + ";";
			HttpUtils.setFileName(res, "rooms.js");
			res.setContent(ChannelBuffers.wrappedBuffer(out.getBytes("UTF-8")));
			conn.write(res, true);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private static JSONObject toJson(Message2 node) throws Exception {
		JSONObject obj = new JSONObject();
		for (KeyValuePair field : node.getFieldValues()) {
			obj.put(field.getKey(), field.getValue());
		}
		Iterator<Message2> it = node.getChildren().iterator();
		while (it.hasNext()) {
			Message2 child = it.next();
			obj.put(child.getName(), toJson(child));
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
