package unnamed;

/**
 * The part of a connection that both transports share: the session key that Init gives the
 * connection and the domain the client named.
 */
public abstract class BaseConnection implements Connection2 {

	private volatile String sessionKey;

	private volatile String domain;

	/*
	 * Sets the key of the session this connection belongs to.
	 */
	@Override
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	/*
	 * Returns the session key set with setSessionKey, or null before Init.
	 */
	@Override
	public String getSessionKey() {
		return this.sessionKey;
	}

	/*
	 * Sets the domain the client sent with Init.
	 */
	@Override
	public void setDomain(String domain) {
		this.domain = domain;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getSessionId() + ", " + getRemoteSocketAddress() + "]";
	}
}
