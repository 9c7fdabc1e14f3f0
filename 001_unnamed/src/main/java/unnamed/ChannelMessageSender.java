package unnamed;

import org.apache.mina.core.buffer.IoBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * The connection of a TCP (XMLSocket) client. A message goes out as its XML text ended by NUL, or
 * in the zip form once the client has asked for it ("z" attribute, set by Init).
 */
public final class ChannelMessageSender extends NettyChannelSession {

	public ChannelMessageSender(Channel channel) {
		super(channel);
	}

	/*
	 * Writes the message and, when close is set, closes the connection once it is written.
	 */
	@Override
	public final Object write(Object message, boolean close) {
		Object out = message;
		if (message instanceof Message2) {
			IoBuffer buffer = getAttribute("z") != null ? ((Message2) message).copyZipIoBufferWithLength()
					: ((Message2) message).copyUnzipIoBuffer();
			out = ChannelBuffers.wrappedBuffer(buffer.buf());
		}
		ChannelFuture future = getChannel().write(out);
		if (close) {
			future.addListener(ChannelFutureListener.CLOSE);
		}
		return future;
	}
}
