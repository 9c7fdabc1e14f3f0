package unnamed;

import java.util.Iterator;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * roomonlineusers.js: the users of one room, var roomonlineusers=[{"name":..,"nickname":..}];
 * hidden users are left out (the script twin of RoomOnlineUsersPage).
 */
public final class RoomOnlineUsersHandler extends AbstractRoomHttpHandler {

	@Override
	protected final void respond(HttpConnection conn, HttpResponse response, ChatRoom room) {
		try {
			JSONArray array = new JSONArray();
			Iterator i = room.iterateMembers();
			while (i.hasNext()) {
				ClientSession member = (ClientSession) i.next();
				try {
					if (member.getContext().isHidden())
						continue;
					JSONObject obj = new JSONObject();
					obj.accumulate("name", member.getContext().getUserNameValue());
					obj.accumulate("nickname", member.getContext().getNickname());
					array.put(obj);
				} catch (Exception e) {
					continue;
				}
			}
			String out = "var roomonlineusers=" + array.toString() + ";";
			HttpUtils.setFileName(response, "roomonlineusers.js");
			response.setContent(ChannelBuffers.wrappedBuffer(out.getBytes("UTF-8")));
			conn.write(response, true);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
