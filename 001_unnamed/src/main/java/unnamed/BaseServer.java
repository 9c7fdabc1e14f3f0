package unnamed;

/**
 * Base of the module settings that carry a name and an on/off switch. The switch starts off.
 * Subclasses may be copied with clone().
 */
public abstract class BaseServer implements Cloneable {

	private String name = "";

	private boolean enabled = false;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
