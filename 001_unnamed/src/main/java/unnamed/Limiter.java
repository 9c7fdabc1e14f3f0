package unnamed;

/**
 * The group log settings of a group (server.xml Logs/group-logs and Logs keepTimes): where the
 * group logs go (type 0 is the group database) and how long they are kept, in milliseconds.
 */
public class Limiter {

	private int type = 0;

	private long keepTime = 0L;

	public final int getMode() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final long getKeepTime() {
		return keepTime;
	}

	public final void setKeepTime(long keepTime) {
		this.keepTime = keepTime;
	}
}
