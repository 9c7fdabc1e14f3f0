/*
 * Abstract holder of a count and a timestamp, both starting at zero. getTime, setDateTime and
 * setUserCount are aliases for the plain accessors.
 */
package unnamed;

public abstract class TimedCounter {

	private long timestamp;
	private int count;

	public TimedCounter() {
		this.timestamp = 0L;
		this.count = 0;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final long getTime() {
		return getTimestamp();
	}

	public final void setDateTime(long timestamp) {
		setTimestamp(timestamp);
	}

	public final void setUserCount(int count) {
		setCount(count);
	}
}
