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

	public final String getSource() {
		return getSecondValue();
	}

	public final void setSource(String source) {
		setSecondValue(source);
	}
}
