package unnamed;

/**
 * Receives the events of the MINA sessions of an outbound connector.
 */
public interface SessionEventListener {

	/** A message arrived. */
	public void handle(Connection2 connection, Object message);

	public void handleError(Connection2 connection, Throwable error);

	/** A message was written. */
	public void onSent(Connection2 connection, Object message);

	public void onClosed(Connection2 connection);

	public void onSessionCreated(Connection2 connection);

	public void onIdle(Connection2 connection);

	/** The connection is open and can be written to. */
	public void onOpened(Connection2 connection);
}
