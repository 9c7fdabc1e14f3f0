/*
 * Adapts a MINA IoSession to the server's connection type by passing close, address, attribute and
 * id calls straight to the session. Attributes live on the IoSession, so flags set by one handler
 * are seen by later handlers on the same session.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.session.IoSession;

public abstract class IoSessionConnection extends BaseConnection {
	private IoSession session;
	
	public IoSessionConnection(IoSession s) {
		this.session = s;
	}
	
	public final IoSession getSession() {
		return this.session;
	}

	@Override
	public final void close() {
		// Passing true closes the session at once instead of waiting for pending writes to flush.
		session.close(true);
	}

	@Override
	public final boolean isClosed() {
		return session.isConnected();
	}

	@Override
	public final SocketAddress getRemoteSocketAddress() {
		return session.getRemoteAddress();
	}
	
	@Override
	public final InetAddress getRemoteAddress() {
		// This assumes an InetSocketAddress; any other address type throws ClassCastException.
		return ((InetSocketAddress)session.getRemoteAddress()).getAddress();
	}

	@Override
	public final Object removeAttribute(Object key) {
		return session.removeAttribute(key);
	}

	@Override
	public final Object getAttribute(Object key) {
		return session.getAttribute(key);
	}

	@Override
	public final void setAttribute(Object key, Object value) {
		session.setAttribute(key, value);
	}
	
	@Override
	public final String getSessionId() {
		// Returns the numeric MINA session id as text, the same form resolveUser uses when it
		// looks up a session.
		return String.valueOf(session.getId());
	}
	
	@Override
	public String toString() {
		return session.toString();
	}

}
