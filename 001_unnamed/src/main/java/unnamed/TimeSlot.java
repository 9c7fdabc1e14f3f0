package unnamed;

/**
 * One room opening slot ("Time" under "roomOpen"): its type ("dayN", "dateN" or "special") and
 * its start and end.
 */
public final class TimeSlot {
	private final String type;
	private final String start;
	private final String end;

	public TimeSlot(String type, String start, String end) {
		this.type = type;
		this.start = start;
		this.end = end;
	}

	public final String getType() {
		return type;
	}

	public final String getStart() {
		return start;
	}

	public final String getEnd() {
		return end;
	}
}
