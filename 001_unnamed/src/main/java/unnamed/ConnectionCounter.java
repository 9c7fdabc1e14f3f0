package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A gift sent in a room, waiting to be played again there: the send-gift record and the number of
 * plays still to come.
 */
public final class ConnectionCounter
{
	private final RequestState transaction;
	private final AtomicLong counter;

	public ConnectionCounter(RequestState transaction, long plays)
	{
		this.transaction = transaction;
		this.counter = new AtomicLong(plays);
	}

	public final RequestState getTransaction()
	{
		return transaction;
	}

	/**
	 * The plays still to come.
	 */
	public final long getCounter()
	{
		return counter.get();
	}

	/**
	 * Counts one play and returns the plays still to come.
	 */
	public final long countPlay()
	{
		return counter.decrementAndGet();
	}
}
