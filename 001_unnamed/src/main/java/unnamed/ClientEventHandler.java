package unnamed;

/**
 * Callbacks one handler receives for a connection's data and lifecycle events.
 */
public interface ClientEventHandler {

	/**
	 * The main method for processing incoming server data
	 * 
	 * @param data	The server raw data
	 */
	public void handle(Connection2 conn, final Object data);
	
	/**
	 * A method to notify the callback routine of a connection state change
	 */
	public void onConnect(Connection2 conn);	
	
	/**
	 * A method to notify the callback routine of a disconnection
	 */
	public void onDisconnect(Connection2 conn);
	
	/**
	 * A method to notify the callback routine of a socket timeout
	 */
	public void onTimeout(Connection2 conn);
	
	/**
	 * A method to notify the callback routine of an error
	 */
	public void handleError(Connection2 conn, Throwable e);	
	
	
	public HandlerChain getProcessor();

	public default HandlerChain getHandlerChain() {
		return getProcessor();
	}
}
