package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

/**
 * superadminlist.xml: the super admins of fcserver.xml, &lt;superadminlist&gt;&lt;user name/&gt;...
 * (the XML twin of SuperAdminListHandler).
 */
public final class SuperAdminListXmlHandler extends HttpQueryHandler {

	@Override
	protected final void respond(final HttpConnection conn, final HttpResponse response) {
		try {
			final Message2 message = new Message2("superadminlist");
			final UserAccount[] users = ServerBootstrap2.getAllClients();
			for (int i = 0; i < users.length; ++i) {
				final Message2 user = new Message2("user");
				user.putField("name", users[i].getUsername());
				message.addChild(user);
			}
			HttpUtils.setFileName(response, "superadminlist.xml");
			response.setContent(ChannelBuffers.wrappedBuffer(message.toString().getBytes("UTF-8")));
			conn.write(response, true);
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
