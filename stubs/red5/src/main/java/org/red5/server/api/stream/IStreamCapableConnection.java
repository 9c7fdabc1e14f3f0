/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications call.
 */
package org.red5.server.api.stream;

import org.red5.server.api.IConnection;

/** Stands in for Red5's IStreamCapableConnection: a connection that takes bandwidth limits. */
public interface IStreamCapableConnection extends IConnection {
	void setBandwidthConfigure(IBandwidthConfigure config);
}
