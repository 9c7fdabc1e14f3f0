package unnamed;

/**
 * Sets the key the session's encrypted private messages are decoded with (Suhk, "set user hash
 * key"): &lt;Suhk k/&gt;. Used when the group's message encryption is on. No reply.
 */
public final class HashKeyHandler extends AbstractRequestHandler {

	@Override
	public final void handle(Connection2 connection, Object message) {
		Message2 request = (Message2) message;
		ChatSession session = resolveUser(connection, message);
		if (session == null || request.getField("k") == null) {
			return;
		}
		session.setLanguage(request.getField("k").getType());
	}
}
