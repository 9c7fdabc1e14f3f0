package unnamed;

public final class Dispatcher extends ToggleState {

	/**
	 * Whether the friend list module is on.
	 */
	public final boolean isRunning() {
		return isEnabled();
	}
}
