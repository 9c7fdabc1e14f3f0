package unnamed;

import java.util.HashMap;

/**
 * Keys are lowercased on both put and get, so "/A" and "/a" share one entry. A later put replaces
 * the earlier handler.
 */
public final class CommandDispatcher {

	private HashMap map = new HashMap();

	public final void register(final String path, final MessageHandler2 handler) {
		this.map.put(path.toLowerCase(), handler);
	}
	
	public final MessageHandler2 getHandler(final String path) {
		return (MessageHandler2) this.map.get(path.toLowerCase());
	}
	
}
