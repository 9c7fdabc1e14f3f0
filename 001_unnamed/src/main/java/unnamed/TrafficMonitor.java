package unnamed;

/**
 * The traffic records of a group are group logs: TaskRunner purges those older than
 * getLastTime(), the keep time of the group logs.
 */
public final class TrafficMonitor {

	private final ChatGroup group;

	public TrafficMonitor(ChatGroup group) {
		this.group = group;
	}

	public final long getLastTime() {
		return group.getLimiter().getKeepTime();
	}
}
