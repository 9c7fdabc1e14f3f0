/*
 * Holds a count, a name, an atomic byte total and two timestamps. The same slots are exposed again
 * under pay-per-minute log column names, so one object can carry one log row. Only totalBytes is
 * atomic.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public class ConnectionStats extends Participant
{
	private int count2;
	private String name2 = "";
	/**
	 * Each get and set of the total is atomic on its own. The plain fields below have no such
	 * guarantee.
	 */
	private AtomicLong totalBytes = new AtomicLong(0L);
	private long lastTime = 0L;
	private long startTime = 0L;

	public final int getCount2()
	{
		return count2;
	}

	public final void setCount(int count)
	{
		this.count2 = count;
	}

	public final String getName2()
	{
		return name2;
	}

	public final void setName2(String name)
	{
		this.name2 = name;
	}


	public final long getTotalBytes()
	{
		return totalBytes.get();
	}

	public final void setTotalBytes(long totalBytes)
	{
		this.totalBytes.set(totalBytes);
	}

	public final long getLastTime()
	{
		return lastTime;
	}

	public final void setLastTime(long lastTime)
	{
		this.lastTime = lastTime;
	}

	public final long getStartTime()
	{
		return startTime;
	}

	public final void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}
	

	// The same fields under the column names of the pay-per-minute log tables.

	public final String getRoomId()
	{
		return getName2();
	}

	public final void setRoomId(String value)
	{
		setName2(value);
	}

	/**
	 * The pay type shares the count2 slot, so setPayType also changes what getCount2 returns.
	 */
	public final int getPayType()
	{
		return getCount2();
	}

	public final void setPayType(int value)
	{
		setCount(value);
	}

	/**
	 * Credits are stored in lastTime, so setCredits and setLastTime overwrite each other.
	 */
	public final long getCredits()
	{
		return getLastTime();
	}

	public final void setCredits(long value)
	{
		setLastTime(value);
	}

	/**
	 * Commission credits share the startTime slot.
	 */
	public final long getToUserCommissionCredits()
	{
		return getStartTime();
	}

	public final void setToUserCommissionCredits(long value)
	{
		setStartTime(value);
	}

	public final long getStartDateTime()
	{
		return getCount();
	}

	public final void setStartDateTime(long value)
	{
		setCount(value);
	}

	/**
	 * The end time is kept in the atomic byte total, so it and getTotalBytes are the same value.
	 */
	public final long getEndDateTime()
	{
		return getTotalBytes();
	}

	public final void setEndDateTime(long value)
	{
		setTotalBytes(value);
	}
}
