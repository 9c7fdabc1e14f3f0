/*
 * Adapts a Netty channel to the connection base type. The session id, remote address and closing
 * are delegated to the channel, and per-session attributes live in a ConcurrentHashMap held by
 * this object.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.channel.Channel;

public abstract class NettyChannelSession extends BaseConnection {
	private ConcurrentHashMap attributes = new ConcurrentHashMap();

	private Channel channel;

	public NettyChannelSession(Channel channel) {
		this.channel = channel;
	}

	@Override
	public final Object getAttribute(Object id) {
		return this.attributes.get(id);
	}

	@Override
	public final String getSessionId() {
		// For a channel whose id is 42, this yields "netty-42".
		return String.format("%s-%s", "netty", this.channel.getId());
	}

	@Override
	public final SocketAddress getRemoteSocketAddress() {
		return this.channel.getRemoteAddress();
	}

	@Override
	public final InetAddress getRemoteAddress() {
		// The cast assumes the channel's remote address is an InetSocketAddress, as it is on TCP
		// channels.
		InetSocketAddress address = (InetSocketAddress) this.channel
				.getRemoteAddress();
		return address.getAddress();
	}

	/*
	 * Reports whether the underlying channel is connected.
	 */
	@Override
	public boolean isClosed() {
		return this.channel.isConnected();
	}

	/*
	 * Removes the attribute stored under the given key and returns it.
	 */
	@Override
	public final Object removeAttribute(Object id) {
		return this.attributes.remove(id);
	}

	@Override
	public final void setAttribute(Object objName, Object value) {
		// ConcurrentHashMap rejects null keys and values, so a null name or value throws
		// NullPointerException.
		this.attributes.put(objName, value);
	}

	/**
	 * Returns the channel.
	 * 
	 * @return the channel
	 */
	public final Channel getChannel() {
		return this.channel;
	}

	/*
	 * Closes the underlying channel.
	 */
	@Override
	public final void close() {
		this.channel.close();
	}
}
