/*
 * Holds five values: a label, a comment, an int limit and two long counters. The two counters are
 * kept in AtomicLong, so reading, writing and adding to them is atomic without a lock. The three
 * plain fields get no such guarantee. A second set of accessors reads and writes the same five
 * fields under other names, so a value set through one name is visible through its alias.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public abstract class CounterBase
{

    /**
     * Every field starts non-null, with empty strings and zero numbers, so a getter returns null
     * only after a setter was given null.
     */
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

    /**
     * Adds atomically and returns the new total, so 100 plus 25 gives 125. A negative argument
     * subtracts.
     */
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

    // The same fields under the column names of the credit log tables.

    public final String getTransactionId()
    {
        return getLabel();
    }

    public final void setTransactionId(String value)
    {
        setLabel(value);
    }

    public final long getCreditsAmount()
    {
        return getByteCount();
    }

    public final void setCreditsAmount(long value)
    {
        setByteCount(value);
    }

    public final String getUserName()
    {
        return getComment();
    }

    public final void setUserName(String value)
    {
        setComment(value);
    }

    public final int getUserLevel()
    {
        return getLimit();
    }

    public final void setUserLevel(int value)
    {
        setLimit(value);
    }

    public final long getDateTime()
    {
        return getCount();
    }

    public final void setDateTime(long value)
    {
        setCount(value);
    }

    private String label;
    private AtomicLong byteCount;
    private String comment;
    private int limit;
    private AtomicLong count;
}
