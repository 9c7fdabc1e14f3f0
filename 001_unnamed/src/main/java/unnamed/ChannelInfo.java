package unnamed;

/**
 * A room traffic query: the room and the time range.
 */
public final class ChannelInfo {

	private long roomId;

	private long startTime;

	private long endTime;

	public final long getRoomId() {
		return this.roomId;
	}

	/**
	 * Sets the room (the request's "rid").
	 */
	public final void setUserId(long roomId) {
		this.roomId = roomId;
	}

	public final long getStartDateTime() {
		return this.startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getEndDateTime() {
		return this.endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
