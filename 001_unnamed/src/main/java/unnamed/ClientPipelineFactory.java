/*
 * Supplies AbstractNettyHandler with the Connection2 for each client channel: a
 * ChannelMessageSender that wraps the context's channel. The ClientEventHandler is passed straight
 * to the base class.
 */
package unnamed;

import org.jboss.netty.channel.ChannelHandlerContext;

public final class ClientPipelineFactory extends AbstractNettyHandler {
    public ClientPipelineFactory(final ClientEventHandler handler) {
        super(handler);
    }

    @Override
    protected final Connection2 createConnection(
            final ChannelHandlerContext ctx) {
        return new ChannelMessageSender(ctx.getChannel());
    }
}
