package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Count and byte count are AtomicLong, so adds are atomic across threads. Label, comment and limit
 * are plain fields without that guarantee. Defaults are empty strings and zero.
 */
public abstract class CounterBase
{

    public CounterBase()
    {
        label = "";
        byteCount = new AtomicLong(0L);
        comment = "";
        limit = 0;
        count = new AtomicLong(0L);
    }

    public final String getLabel()
    {
        return label;
    }

    public final void setLabel(String s)
    {
        label = s;
    }

    public final long getByteCount()
    {
        return byteCount.get();
    }

    public final void setByteCount(long l)
    {
        byteCount.set(l);
    }

    public final long addByteCount(long l)
    {
        return byteCount.addAndGet(l);
    }

    public final String getComment()
    {
        return comment;
    }

    public final void setComment(String s)
    {
        comment = s;
    }

    public final int getLimit()
    {
        return limit;
    }

    public final void setLimit(int i)
    {
        limit = i;
    }

    public final long getCount()
    {
        return count.get();
    }

    public final void setCount(long l)
    {
        count.set(l);
    }

    private String label;
    private AtomicLong byteCount;
    private String comment;
    private int limit;
    private AtomicLong count;
}
