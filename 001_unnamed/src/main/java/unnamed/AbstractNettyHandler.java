package unnamed;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

/**
 * The last handler of every pipeline of a listener (one instance for all channels). It gives each
 * channel its connection and passes the channel's events to the ClientEventHandler.
 */
public abstract class AbstractNettyHandler extends SimpleChannelUpstreamHandler {

	private final ClientEventHandler handler;

	public AbstractNettyHandler(ClientEventHandler handler) {
		this.handler = handler;
	}

	/**
	 * Creates the connection of a new channel.
	 */
	protected abstract Connection2 createConnection(ChannelHandlerContext ctx);

	/*
	 * The ClientEventHandler slots are named apart from what they do: onTimeout handles a new
	 * connection, onDisconnect an idle one and onConnect a closed one.
	 */
	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		Connection2 connection = createConnection(ctx);
		ctx.setAttachment(connection);
		this.handler.onTimeout(connection);
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		Connection2 connection = (Connection2) ctx.getAttachment();
		if (connection != null) {
			this.handler.handle(connection, e.getMessage());
		}
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		Connection2 connection = (Connection2) ctx.getAttachment();
		if (connection != null) {
			this.handler.onConnect(connection);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		Connection2 connection = (Connection2) ctx.getAttachment();
		if (connection != null) {
			this.handler.handleError(connection, e.getCause());
		} else {
			e.getChannel().close();
		}
	}

	@Override
	public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e) throws Exception {
		if (e instanceof IdleStateEvent) {
			Connection2 connection = (Connection2) ctx.getAttachment();
			if (connection != null) {
				this.handler.onDisconnect(connection);
			}
			return;
		}
		super.handleUpstream(ctx, e);
	}
}
