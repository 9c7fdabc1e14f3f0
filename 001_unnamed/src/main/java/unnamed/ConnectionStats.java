package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public class ConnectionStats extends Participant
{
	private int count2;
	private String name2 = "";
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
	
}
