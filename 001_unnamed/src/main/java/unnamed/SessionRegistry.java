package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pay-per-minute sessions of one user in a room: the viewing that runs now, and every task
 * the user started there (room pay and the viewings), which are settled when the user leaves.
 */
public final class SessionRegistry {

	private volatile PayPerMinuteTask activeSession;

	private final CopyOnWriteArrayList<PayPerMinuteTask> sessions = new CopyOnWriteArrayList<PayPerMinuteTask>();

	public final PayPerMinuteTask getActiveSession() {
		return this.activeSession;
	}

	/**
	 * Makes the task the running viewing; it is also kept among the user's tasks.
	 */
	public final void setActiveSession(PayPerMinuteTask task) {
		this.activeSession = task;
		addSession(task);
	}

	public final void clearActiveSession() {
		PayPerMinuteTask task = this.activeSession;
		this.activeSession = null;
		if (task != null) {
			this.sessions.remove(task);
		}
	}

	public final void addSession(PayPerMinuteTask task) {
		if (task != null) {
			this.sessions.addIfAbsent(task);
		}
	}

	public final PayPerMinuteTask[] getAllSessions() {
		return this.sessions.toArray(new PayPerMinuteTask[0]);
	}

	public final void clearSessions() {
		this.sessions.clear();
	}
}
