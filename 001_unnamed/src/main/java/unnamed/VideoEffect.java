package unnamed;

/**
 * One item of the audio-video module's video effects: its category id, name, thumbnail and
 * source (attributes categoryId, name, thumb, src of Modules/audio-video/video-effects/item).
 */
public final class VideoEffect {
	private long timestamp;
	private String itemName = "";
	private String name = "";
	private String source = "";

	/** The category id. */
	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** The effect's name. */
	public final String getItemName() {
		return itemName;
	}

	public final void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/** The thumbnail. */
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/** The effect's source. */
	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}
}
