/*
 * Contract for handling one incoming message object from a connection.
 */
package unnamed;

public interface MessageHandler2 {
	public void handle(Connection2 connection, Object message);
}
