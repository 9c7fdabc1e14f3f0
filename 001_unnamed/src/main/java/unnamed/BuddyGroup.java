package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class BuddyGroup {

	private static final ConcurrentHashMap REGISTRY = new ConcurrentHashMap();
	private String name;
	private String id;
	private ConcurrentHashMap services;

	public static void register(BuddyGroup group) {
		REGISTRY.put(group.id, group);
	}
	
	public static Iterator iterateRegistered() {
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

	public final void addService(ServiceEntry service) {
		this.services.put(service.getName().toLowerCase(), service);
	}

	public final boolean hasService(String name) {
		return this.services.containsKey(name.toLowerCase());
	}

	public final ServiceEntry removeService(String name) {
		return (ServiceEntry) this.services.remove(name.toLowerCase());
	}

	public final ServiceEntry getService(String name) {
		return (ServiceEntry) this.services.get(name.toLowerCase());
	}

	public final ServiceEntry[] getServices() {
		return (ServiceEntry[]) this.services.values().toArray(
				new ServiceEntry[this.services.size()]);
	}

	public final XmlNode toConfigNode() {
		XmlNode group = new XmlNode("g");

		group.putField("id", this.id);

		return group;
	}

	public final String getName() {
		return this.name;
	}
}
