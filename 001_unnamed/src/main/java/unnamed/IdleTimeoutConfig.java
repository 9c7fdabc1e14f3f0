/*
 * Holds a timeout value (default 60000) and an on/off flag exposed as the auto-mute property
 * (default true), and can copy itself.
 */
package unnamed;

public final class IdleTimeoutConfig extends BaseServer
    implements Cloneable
{
    private long timeout = 60000L;
    private boolean enabled2 = true;

    public final long getTimeout()
    {
        return this.timeout;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public final boolean isAutoMute() {
        return this.enabled2;
    }

    public final void setAutoMute(boolean enabled) {
        this.enabled2 = enabled;
    }

    /**
     * Copies the name, flag and timeout onto the clone; the InternalError is reached only if the
     * superclass refuses to clone.
     */
    @Override
    public final IdleTimeoutConfig clone() {
        try {
            IdleTimeoutConfig copy = (IdleTimeoutConfig)super.clone();
            copy.setName(getName());
            copy.enabled2 = this.enabled2;
            copy.timeout = this.timeout;
            return copy;
        } catch (CloneNotSupportedException e) {
        }
        throw new InternalError();
    }
}
