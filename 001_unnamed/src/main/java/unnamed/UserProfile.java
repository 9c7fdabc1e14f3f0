package unnamed;

/**
 * Name defaults to an empty string. getSettings returns the same instance every time.
 */
public final class UserProfile {
	private String name = "";
	private StringSetting settings = new StringSetting();
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String value) {
		name = value;
	}
	
	public final StringSetting getSettings() {
		return settings;
	}
}
