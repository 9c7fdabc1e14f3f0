/*
 * Holds a name lowercased once at construction so keys compare without regard to case, plus a
 * mutable label and last-activity timestamp.
 */
package unnamed;

public final class CaseInsensitiveName {
    private final String key;
    private long lastActive = 0;
    private String label = "";

    public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public CaseInsensitiveName(final String value) {
        // Lowercases with the default locale; a null value throws NullPointerException.
        key = value.toLowerCase();
    }

    public final String getKey() {
        return key;
    }

    public final long getLastActive() {
        return lastActive;
    }

    public final void setLastActive(long value) {
        lastActive = value;
    }

    /**
     * True for null, empty, or either reserved name in any letter case.
     */
    public static boolean isAdminOrBlank(final String name) {
        return (name == null || name.isEmpty() ||
                "admin".equalsIgnoreCase(name) || "superadmin".equalsIgnoreCase(name));
    }
}
