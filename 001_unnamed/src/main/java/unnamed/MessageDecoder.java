/*
 * Netty decoder that turns each whole ChannelBuffer into a Message2 through the service registry's
 * parser. Objects that are not buffers pass through unchanged.
 */
package unnamed;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

public final class MessageDecoder extends OneToOneDecoder
{
    protected final Object decode(ChannelHandlerContext ctx, Channel channel, Object msg)
    {
        if (!(msg instanceof ChannelBuffer))
        {
            return msg;
        }

        ChannelBuffer buffer = (ChannelBuffer) msg;
        Message2 message = null;
        int l = 0;

        // A buffer with 0 or 1 readable bytes yields null and is not consumed.
        if ((l = buffer.readableBytes()) > 1)
        {
            byte[] data = new byte[l];
            buffer.readBytes(data);
            message = ServiceContainer.getInstance().getRegistry().parse(data);
        }

        return message;
    }
}
