/*
 * Keeps a group of connection entries keyed by their lowercased URL, so every lookup ignores case,
 * plus a static registry of groups keyed by id. A group joins the registry only once it is built
 * and then passed to startup; getAllGroups walks whatever has been registered.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class BuddyGroup {

	/**
	 * Shared by all groups; calling startup again with an id already present replaces the earlier
	 * group.
	 */
	private static final ConcurrentHashMap REGISTRY = new ConcurrentHashMap();
	private String name;
	private String id;
	private ConcurrentHashMap services;

	public static void startup(BuddyGroup group) {
		REGISTRY.put(group.id, group);
	}
	
	public static Iterator getAllGroups() {
		return REGISTRY.values().iterator();
	}

	public BuddyGroup(String name, String id) {
		this.services = new ConcurrentHashMap();

		this.name = name;
		this.id = id;
	}

	public final String getId() {
		return this.id;
	}

	/**
	 * Entries whose URLs differ only in case overwrite each other; matches, getBuddy and
	 * removeBuddy lowercase their argument the same way.
	 */
	public final void addBuddy(ConnectionInfo service) {
		this.services.put(service.getUrl().toLowerCase(), service);
	}

	public final boolean matches(String name) {
		return this.services.containsKey(name.toLowerCase());
	}

	public final ConnectionInfo removeBuddy(String name) {
		return (ConnectionInfo) this.services.remove(name.toLowerCase());
	}

	public final ConnectionInfo getBuddy(String name) {
		return (ConnectionInfo) this.services.get(name.toLowerCase());
	}

	public final ConnectionInfo[] getBuddies() {
		return (ConnectionInfo[]) this.services.values().toArray(
				new ConnectionInfo[this.services.size()]);
	}

	/**
	 * Writes only the id into a node named "g"; the name and the buddies are not included.
	 */
	public final Message2 toConfigNode() {
		Message2 group = new Message2("g");

		group.putField("id", this.id);

		return group;
	}

	public final String getName() {
		return this.name;
	}
}
