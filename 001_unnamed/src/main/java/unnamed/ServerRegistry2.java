/*
 * Keeps Statistics objects in a concurrent map, keyed by the lowercased string form of getTotal.
 * find lowercases its argument, so lookups ignore case. Registering another object with the same
 * key replaces the earlier one, and all returns a snapshot array of the current values.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ServerRegistry2 {
	
	private ConcurrentHashMap servers = new ConcurrentHashMap();
	
	public final void register(Statistics j)
	{
		servers.put(String.valueOf(j.getTotal()).toLowerCase(), j);
	}

	public final Statistics find(String s) {
		return (Statistics) servers.get(s.toLowerCase()); 
	}
	
	public final Statistics[] all() {
		return (Statistics[]) servers.values().toArray(new Statistics[0]);
	}

}
