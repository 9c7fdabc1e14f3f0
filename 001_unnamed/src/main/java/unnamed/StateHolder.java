/*
 * Mutable pair of an enabled flag, which defaults to false, and a background string, which
 * defaults to empty.
 */
package unnamed;

public final class StateHolder {
  private boolean enabled = false;
  private String message = "";

  public StateHolder(ChatRoom room) {
  }

  public final String getBackground() {
    return this.message;
  }

  public final void setBackground(String message) {
    this.message = message;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
