package unnamed;

/**
 * Name/timestamp pair.
 */
public final class NamedTimestamp extends StringTriple {
	
	private long timestamp = 0L;
	private String name = "";

	/**
	 * Returns the timestamp.
	 */
	public final long getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the timestamp.
	 */
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns the name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * The item name (first value) and source (second value), as the video effects call them.
	 */
	public final String getItemName() {
		return getFirstValue();
	}

	public final void setItemName(String itemName) {
		setFirstValue(itemName);
	}

	public final String getSource() {
		return getSecondValue();
	}

	public final void setSource(String source) {
		setSecondValue(source);
	}
}
