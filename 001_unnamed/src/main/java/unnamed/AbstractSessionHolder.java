/*
 * Gives each client event handler its own HandlerChain, created once in the constructor and
 * returned by the final getProcessor.
 */
package unnamed;

public abstract class AbstractSessionHolder implements ClientEventHandler {
	
	private HandlerChain store;
	
	public AbstractSessionHolder() {
		store = new HandlerChain();
	}	
	 
	@Override
	public final HandlerChain getProcessor() {
		return store;
	}

	
}
