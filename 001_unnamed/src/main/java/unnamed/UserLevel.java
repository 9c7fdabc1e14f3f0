/*
 * Mutable holder for a user level's number, title, description, address, enabled flag and last
 * update time. The defaults are 0, empty strings, enabled true and time 0, so a new instance is an
 * enabled level 0 with blank text. Setters do no checks and no synchronisation.
 */
package unnamed;

public final class UserLevel {
    private int level = 0;
    private String title = "";
    private String description = "";
    private String address = "";
    private boolean enabled = true;
    private long lastUpdateTime = 0;

    public final long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public final void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public final int getLevel() {
        return level;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getAddress() {
        return address;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
