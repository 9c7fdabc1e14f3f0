package unnamed;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.util.CharsetUtil;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Answers the Flash player's policy-file-request with the socket policy, ended by NUL, and closes.
 */
public final class PolicyFileRequestHandler implements MessageHandler2 {

	@Override
	public final void handle(Connection2 connection, Object message) {
		String policy = ServerBootstrap2.getIpFilter().getPolicy() + "\0";
		connection.write(ChannelBuffers.copiedBuffer(policy, CharsetUtil.UTF_8), true);
	}
}
