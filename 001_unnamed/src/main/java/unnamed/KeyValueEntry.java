/*
 * Mutable holder of a string key, a string value and an int priority, which start as empty strings
 * and zero; nothing here compares or orders entries.
 */
package unnamed;

public final class KeyValueEntry
{

    public KeyValueEntry()
    {
        key = "";
        priority = 0;
        value = "";
    }

    public final String getKey()
    {
        return key;
    }

    public final void setKey(String s)
    {
        key = s;
    }

    public final int getPriority()
    {
        return priority;
    }

    public final void setPriority(int i)
    {
        priority = i;
    }

    public final String getValue()
    {
        return value;
    }

    public final void setValue(String s)
    {
        value = s;
    }

    private String key;
    private int priority;
    private String value;
}
