package unnamed;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

/**
 * online.xml: the online counts of a group, &lt;online cn ln rn/&gt; (the XML twin of online.js,
 * OnlineStatusHttpHandler).
 */
public final class OnlineUsersXmlHandler extends HttpRoomHandler {

	@Override
	protected final void respond(HttpConnection conn, HttpResponse r, ChatGroup gp) {
		try {
			Message2 message = new Message2("online");
			message.putField("cn", String.valueOf(gp.getFilterChain().getCount()));
			message.putField("ln", String.valueOf(gp.getUserCount()));
			message.putField("rn", String.valueOf(gp.countRooms()));
			HttpUtils.setFileName(r, "online.xml");
			r.setContent(ChannelBuffers.wrappedBuffer(message.toString().getBytes("UTF-8")));
			conn.write(r, true);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
