/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications call.
 */
package org.red5.server.api;

/** Stands in for Red5's Red5 class: the connection the current thread serves. */
public final class Red5 {
	private static final ThreadLocal<IConnection> connectionLocal = new ThreadLocal<IConnection>();

	private Red5() {
	}

	public static IConnection getConnectionLocal() {
		return connectionLocal.get();
	}

	/** Set by the host before it calls into an application for a connection. */
	public static void setConnectionLocal(IConnection connection) {
		connectionLocal.set(connection);
	}
}
