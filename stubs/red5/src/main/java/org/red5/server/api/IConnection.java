/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications call.
 */
package org.red5.server.api;

import java.util.Map;

/** Stands in for Red5's IConnection: one client connection to a scope. */
public interface IConnection {
	Map<String, Object> getConnectParams();

	void close();

	IScope getScope();
}
