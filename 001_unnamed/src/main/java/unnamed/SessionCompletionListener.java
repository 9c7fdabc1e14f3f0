package unnamed;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * Watches the write of a pending push: once the write is done, the member is marked keep-alive,
 * as when the write gave no future at all, and room messages then reach it directly.
 */
final class SessionCompletionListener implements ChannelFutureListener {

	private final PendingPush push;

	private final HostedPlayerProxy session;

	SessionCompletionListener(PendingPush push, HostedPlayerProxy session) {
		this.push = push;
		this.session = session;
	}

	@Override
	public final void operationComplete(ChannelFuture future) {
		this.session.setKeepAlive(true);
	}
}
