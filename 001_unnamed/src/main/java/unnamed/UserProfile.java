/*
 * Holds a user name, empty by default, and a settings holder created once and returned directly.
 */
package unnamed;

public final class UserProfile {
	private String name = "";
	private StringHolder2 settings = new StringHolder2();
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String value) {
		name = value;
	}
	
	public final StringHolder2 getSettings() {
		return settings;
	}
}
