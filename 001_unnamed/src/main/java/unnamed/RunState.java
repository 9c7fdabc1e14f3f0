package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds two flags, enabled and running, and a label.
 */
public final class RunState {
	
	// the enabled flag
	private AtomicBoolean enabled = new AtomicBoolean(true);
	// the running flag
	private AtomicBoolean running = new AtomicBoolean(true);
	// the label text
	private String label = "";

	/**
	 * Returns the enabled flag.
	 */
	public final boolean isEnabled() {
		return enabled.get();
	}

	/**
	 * Sets the enabled flag.
	 */
	public final void setEnabled(boolean enable) {
		enabled.set(enable);
	}

	/**
	 * Returns the running flag.
	 */
	public final boolean isRunning() {
		return running.get();
	}

	/**
	 * Sets the running flag.
	 */
	public final void setRunning(boolean running) {
		this.running.set(running);
	}

	/**
	 * Returns the label.
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Sets the label.
	 */
	public final void setLabel(String label) {
		this.label = label;
	}
}
