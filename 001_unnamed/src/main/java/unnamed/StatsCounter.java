/*
 * Holds a counter and two timestamps in atomic fields, so threads can read and update them without
 * locking. Each starts at 0, and incrementCounter returns the new value, for example 1 after the
 * first call.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class StatsCounter
{
	private AtomicInteger counter = new AtomicInteger(0);

	private AtomicLong firstTime = new AtomicLong(0);

	private AtomicLong lastTime = new AtomicLong(0);

	public final int getCounter()
	{
		return counter.get();
	}

	public final int incrementCounter()
	{
		return counter.incrementAndGet();
	}

	public final void setCounter(int value)
	{
		counter.set(value);
	}

	public final long getFirstTime()
	{
		return firstTime.get();
	}

	public final void setFirstTime(long value)
	{
		firstTime.set(value);
	}

	public final long getLastTime()
	{
		return lastTime.get();
	}

	public final void setLastTime(long value)
	{
		lastTime.set(value);
	}
}
