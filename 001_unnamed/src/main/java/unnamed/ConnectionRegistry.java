/*
 * Concurrent map from string keys to ClientSession objects. take removes an entry as it returns
 * it, and getAll copies the current values into a new array.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionRegistry {
	/**
	 * As a ConcurrentHashMap it rejects null keys and values with a NullPointerException, and find
	 * or contains on a null key throw as well.
	 */
	private ConcurrentHashMap entries;
	
	public ConnectionRegistry() {
		this.entries = new ConcurrentHashMap();
	}
	
	public final void add(final String key, final ClientSession clientSession) {
		this.entries.put(key, clientSession);
	}
	
	public final ClientSession take(final String s) {
		return (ClientSession)this.entries.remove(s);
	}
	
	public final boolean contains(final String s) {
		return this.entries.containsKey(s);
	}
	
	public final ClientSession find(final String s) {
		return (ClientSession)this.entries.get(s);
	}
	
	public final ClientSession[] getAll() {
		return (ClientSession[])this.entries.values().toArray(new ClientSession[0]);
	}
	
	public final int count() {
		return this.entries.size();
	}

	public final int getActiveCount() {
		return count();
	}

	public final int getCount() {
		return count();
	}

	public final ClientSession findSession(final String s) {
		return find(s);
	}
	
	public final void clear() {
		this.entries.clear();
	}
}
