package unnamed;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * A MINA connector for outbound links to other servers: NUL-ended XML messages, with the events
 * run on daemon threads.
 */
public final class SocketClient {

	private final NioSocketConnector connector;

	public SocketClient(IoHandler handler) {
		this.connector = new NioSocketConnector();
		this.connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
		this.connector.getFilterChain().addLast("executor", new ExecutorFilter(new DaemonExecutor(this)));
		this.connector.setHandler(handler);
	}

	/**
	 * Starts connecting; the returned future tells when the connection is made or has failed.
	 */
	public final ConnectFuture connect(String host, int port) {
		return this.connector.connect(new InetSocketAddress(host, port));
	}
}
