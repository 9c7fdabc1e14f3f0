package unnamed;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;

/**
 * A Netty listener: the thread count is the number of I/O threads, the queue size the number of
 * threads that run the handlers (in order per channel).
 */
public abstract class SocketServerBase extends AbstractServer {

	protected ServerBootstrap bootstrap;

	private ChannelUpstreamHandler handler;

	private ExecutorService executor;

	private Channel channel;

	protected final void setHandler(ChannelUpstreamHandler handler) {
		this.handler = handler;
	}

	public final ChannelUpstreamHandler getHandler() {
		return this.handler;
	}

	public final ExecutorService getExecutor() {
		return this.executor;
	}

	/**
	 * Sets the pipeline factory of the bootstrap.
	 */
	protected abstract void configurePipeline();

	/**
	 * Reports a missing handler.
	 */
	protected abstract void checkHandler();

	@Override
	public void start() {
		checkPortAvailable();
		checkHandler();
		this.executor = new OrderedMemoryAwareThreadPoolExecutor(getQueueSize(), 0, 0);
		this.bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool(), getThreadCount()));
		configurePipeline();
		this.bootstrap.setOption("reuseAddress", Boolean.TRUE);
		this.bootstrap.setOption("child.tcpNoDelay", Boolean.TRUE);
		this.bootstrap.setOption("child.keepAlive", Boolean.TRUE);
		String host = getHost().equals("*") ? "0.0.0.0" : getHost();
		this.channel = this.bootstrap.bind(new InetSocketAddress(host, getPort()));
	}

	@Override
	public void stop() {
		if (this.channel != null) {
			this.channel.close().awaitUninterruptibly();
		}
		if (this.bootstrap != null) {
			this.bootstrap.releaseExternalResources();
		}
		if (this.executor != null) {
			this.executor.shutdown();
		}
	}

	public final SocketAddress getLocalAddress() {
		return this.channel == null ? null : this.channel.getLocalAddress();
	}
}
