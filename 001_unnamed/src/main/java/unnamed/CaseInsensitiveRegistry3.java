package unnamed;

import java.util.HashMap;

/**
 * Keys are lowercased on both put and get, so "/A" and "/a" share one entry. A later put replaces
 * the earlier handler.
 */
public final class CaseInsensitiveRegistry3 {

	private HashMap map = new HashMap();

	public final void put(final String path, final HttpRequestHandler handler) {
		this.map.put(path.toLowerCase(), handler);
	}
	
	public final HttpRequestHandler get(final String path) {
		return (HttpRequestHandler) this.map.get(path.toLowerCase());
	}
	
}
