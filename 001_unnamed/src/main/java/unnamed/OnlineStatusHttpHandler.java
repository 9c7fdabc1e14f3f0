package unnamed;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONObject;

/**
 * Http handler returning the online counts of a group as a script.
 */
public final class OnlineStatusHttpHandler extends HttpRoomHandler {

	/**
	 * Writes the channel, login and room counts of the group as "var online=...;".
	 * @param conn the connection to answer on
	 * @param r the response to fill
	 * @param gp the requested group
	 */
	@Override
	protected final void respond(HttpConnection conn, HttpResponse r, ChatGroup gp) {
		try {
			JSONObject obj = new JSONObject();
			obj.accumulate("cn", gp.getFilterChain().getCount());
			obj.accumulate("ln", gp.getUserCount());
			obj.accumulate("rn", gp.countRooms());
			StringBuilder sb = new StringBuilder();
			sb.append("var online=").append(obj.toString()).append(";");
			String res = sb.toString();
			HttpUtils.setFileName(r, "online.js");
			r.setContent(ChannelBuffers.wrappedBuffer(res.getBytes("UTF-8")));
			conn.send(r, true);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
