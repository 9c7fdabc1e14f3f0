/*
 * Netty handler that turns each channel context into an HttpConnection over its channel and
 * inherits the rest of its event handling from AbstractNettyHandler.
 */
package unnamed;

import org.jboss.netty.channel.ChannelHandlerContext;

public final class NettyChannelAdapter extends AbstractNettyHandler {

	public NettyChannelAdapter(AbstractSessionHolder sessionStore) {	
		super(sessionStore);
	}

	@Override
	protected final Connection2 createConnection(ChannelHandlerContext context) {
		return new HttpConnection(context.getChannel());
	}

	 

}
