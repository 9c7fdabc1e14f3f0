package unnamed;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * A server of its own (the embedded database servers) listening on the host and port given before
 * start().
 */
public abstract class SocketEndpoint extends AbstractServer {

	/** The address listened on, set by start(). */
	protected InetSocketAddress address;

	/**
	 * Called first by start(): fails with a ServerBindException when the port is taken.
	 */
	protected void initialize() {
		checkPortAvailable();
	}

	public final SocketAddress getLocalAddress() {
		return address;
	}
}
