package unnamed;

/**
 * The link of the TCP chain that runs the handler registered for the message's name.
 */
public final class DispatchHandler extends BaseHandler {

	@Override
	public final boolean handle(Connection2 connection, Object input) {
		if (!(input instanceof Message2)) {
			return false;
		}
		MessageHandler2 handler = getRegistry().getHandler(((Message2) input).getName());
		if (handler == null) {
			return false;
		}
		handler.handle(connection, input);
		return true;
	}
}
