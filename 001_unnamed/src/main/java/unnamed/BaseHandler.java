package unnamed;

/**
 * One link of a HandlerChain. Every link shares the server's command dispatcher.
 */
public abstract class BaseHandler {

	private CommandDispatcher dispatcher;

	/**
	 * Handles the input if it is for this link.
	 * 
	 * @return true if the input was consumed, false to pass it to the next link
	 */
	public abstract boolean handle(Connection2 connection, Object input);

	public final void setDispatcher(CommandDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final CommandDispatcher getRegistry() {
		return this.dispatcher;
	}
}
