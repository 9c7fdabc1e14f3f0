package unnamed;

/**
 * The part of a connection that both transports share: the session key that Init gives the
 * connection and the domain the client named.
 */
public abstract class BaseConnection implements Connection2 {

	private volatile String name;

	private volatile String description;

	/*
	 * Sets the key of the session this connection belongs to.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/*
	 * Returns the session key set with setName, or null before Init.
	 */
	@Override
	public String getDescription() {
		return this.name;
	}

	/*
	 * Sets the domain the client sent with Init.
	 */
	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getSessionId() + ", " + getRemoteSocketAddress() + "]";
	}
}
