package unnamed;

/**
 * The result of a login or join check: the result code, and whether the user is a guest.
 */
public class ConnectionInfo2 {

	private volatile int port;

	private volatile boolean enabled;

	/**
	 * Returns the result code.
	 */
	public final int getPort() {
		return this.port;
	}

	/**
	 * Sets the result code.
	 */
	public final void setPort(int port) {
		this.port = port;
	}

	/**
	 * Returns whether the user is a guest.
	 */
	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
