/*
 * Stores CaseInsensitiveName objects in a concurrent map under their lowercased key, so lookups
 * ignore case and a later register with the same key in any case replaces the earlier entry.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class UpgradeMembershipSettings extends ToggleState {
	private ConcurrentHashMap entries = new ConcurrentHashMap();

	public final void register(CaseInsensitiveName object) {
		this.entries.put(object.getKey().toLowerCase(), object);
	}

	public final CaseInsensitiveName find(String key) {
		// Lowercasing here matches register, so "Foo" and "FOO" find the same entry.
		return (CaseInsensitiveName) this.entries.get(key.toLowerCase());
	}

	public final CaseInsensitiveName[] getAll() {
		// The array's order follows the map's iteration and is unspecified.
		return (CaseInsensitiveName[]) this.entries.values().toArray(new CaseInsensitiveName[0]);
	}

	public final void clear() {
		this.entries.clear();
	}
}
