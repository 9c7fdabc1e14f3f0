/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications and the example that does Red5's part for them call.
 */
package org.red5.server.net.rtmp;

import java.util.Map;

import org.red5.server.api.IScope;
import org.red5.server.api.stream.IBandwidthConfigure;
import org.red5.server.api.stream.IStreamCapableConnection;

/** Stands in for Red5's RTMPConnection: a client's connection to a scope, with its connect parameters. */
public class RTMPConnection implements IStreamCapableConnection {
	private final IScope scope;
	private final Map<String, Object> connectParams;

	public RTMPConnection(IScope scope, Map<String, Object> connectParams) {
		this.scope = scope;
		this.connectParams = connectParams;
	}

	public Map<String, Object> getConnectParams() {
		return connectParams;
	}

	/** There is no client socket behind it to close. */
	public void close() {
	}

	public IScope getScope() {
		return scope;
	}

	/** No media flows here, so the limits are not applied. */
	public void setBandwidthConfigure(IBandwidthConfigure config) {
	}
}
