/*
 * Holds one mutable enabled flag, false until setEnabled is called, and exposes it through
 * Toggleable.
 */
package unnamed;

public class ToggleState implements Toggleable
{

    public ToggleState()
    {
        enabled = false;
    }

    @Override
    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    private boolean enabled;
}
