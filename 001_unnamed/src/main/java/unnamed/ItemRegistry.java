package unnamed;

import org.apache.log4j.Logger;

public abstract class ItemRegistry {

	static {
		Logger.getLogger(ItemRegistry.class);
	}

	/** The backing store. */
	protected final SnapshotStore state = new SnapshotStore();

	public final boolean add(PlayerKey attributeKey, MuteReason mute) {
		return state.put(attributeKey, mute);
	}

	public final MuteReason find(PlayerKey key) {
		// Lookup removes the entry, so each stored value can be found once.
		return state.remove(key);
	}

	public final boolean contains(PlayerKey charKey) {
		return state.contains(charKey);
	}

	/**
	 * Gets the values.
	 * 
	 * @return the values
	 */
	public final MuteReason[] values() {
		// The zero-length array only fixes the element type; toArray sizes the result.
		return (MuteReason[])state.snapshot().toArray(new MuteReason[0]);
	}

	/**
	 * Clear.
	 */
	public final void clear() {
		state.clear();
	}
}
