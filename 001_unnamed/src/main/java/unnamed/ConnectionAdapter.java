/*
 * A pool built from the given config, with all behaviour inherited.
 */
package unnamed;

/**
 * 适配
 */

public final class ConnectionAdapter extends ProxoolConnectionPool {

	public ConnectionAdapter(ConnectionPoolConfig seedConfig) {
		super(seedConfig);
	}
}
