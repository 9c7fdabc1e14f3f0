package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the offences of one kind: next returns the count so far and then advances it, so the
 * first offence gives 0.
 */
public final class SequenceCounter {
	private final AtomicInteger value = new AtomicInteger(0);

	public final int next() {
		return value.getAndIncrement();
	}

	public final void reset(int start) {
		value.set(start);
	}
}
