/*
 * Holder for per-session audio and video flags plus a ListenerList and a CallModeManager, each
 * created empty on construction.
 */
package unnamed;

public final class SessionFlags extends BaseServer
{
    /**
     * Backs isAudioEnabled.
     */
    private boolean enabled = false;
    /**
     * Backs isVideoEnabled and setVideoEnabled.
     */
    private boolean connected = false;
    private ListenerList settings = new ListenerList();
    private CallModeManager state = new CallModeManager();

    public final boolean isAudioEnabled()
    {
        return enabled;
    }

    public final void setAudioEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isVideoEnabled() {
        return connected;
    }

    public final void setVideoEnabled(boolean connected) {
        this.connected = connected;
    }

    public final ListenerList getSettings() {
        return settings;
    }

    public final CallModeManager getState() {
        return state;
    }
}
