package unnamed;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * Watches the write of a pending push; if the message could not be written, the member is
 * marked keep-alive, as when the write gave no future at all.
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
		if (!future.isSuccess()) {
			this.session.setKeepAlive(true);
		}
	}
}
