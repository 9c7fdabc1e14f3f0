/*
 * Abstract registry that keeps BanReason values keyed by RangeEntry in one ResourceIndex, passing
 * add, lookup, membership, listing and clearing straight to it.
 */
package unnamed;

import org.apache.log4j.Logger;

public abstract class ItemRegistry {

	static {
		Logger.getLogger(ItemRegistry.class);
	}

	/** The backing store. */
	protected final ResourceIndex state = new ResourceIndex();

	public final boolean add(RangeEntry attributeKey, BanReason mute) {
		return state.add(attributeKey, mute);
	}

	/**
	 * find delegates to remove, so looking up a key also takes it out of the index.
	 */
	public final BanReason find(RangeEntry key) {
		return state.remove(key);
	}

	public final boolean contains(RangeEntry charKey) {
		return state.contains(charKey);
	}

	/**
	 * Gets the values.
	 * 
	 * @return the values
	 */
	public final BanReason[] values() {
		return (BanReason[])state.getAll().toArray(new BanReason[0]);
	}

	/**
	 * Clear.
	 */
	public final void clear() {
		state.clear();
	}
}
