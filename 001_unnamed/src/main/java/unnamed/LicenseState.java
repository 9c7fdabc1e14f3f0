package unnamed;

/**
 * The state of a licence holder while its licence is being checked again: paused while the
 * check waits for the client's answer (RoomCommandHandler2), and the status code of the last
 * check, 0 while the licence is in force, otherwise one of printEditionStatus's negative codes
 * (-4 expired, -3 address not allowed, -1 invalid), which AbstractRequestHandler reports to the
 * users of the holder's groups.
 */
public final class LicenseState {

	private volatile boolean paused = false;

	private volatile int state = 0;

	public final boolean isPaused() {
		return paused;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}
}
