package unnamed;

/**
 * The time range of a group traffic query; both ends are included.
 */
public final class DefaultHandlerTwo {

	private long start;

	private long end;

	public final long getStart() {
		return this.start;
	}

	public final void setStartTime(long start) {
		this.start = start;
	}

	public final long getEnd() {
		return this.end;
	}

	public final void setEndTime(long end) {
		this.end = end;
	}
}
