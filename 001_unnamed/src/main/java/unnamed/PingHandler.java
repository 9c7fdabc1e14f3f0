package unnamed;

/**
 * Keep-alive: resolving the session stamps its ping time; the client gets its Ping back.
 */
public final class PingHandler extends AbstractRequestHandler {

	@Override
	public final void handle(Connection2 connection, Object message) {
		ChatSession session = resolveUser(connection, message);
		if (session != null) {
			connection.write(((Message2) message).clone(), false);
		}
	}
}
