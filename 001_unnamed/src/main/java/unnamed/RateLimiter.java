/*
 * Counts requests for a ChatGroup in fixed 60-second windows against the limit set by the group's
 * idle timer. allowsUser separately checks a connection against that timer's address list.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class RateLimiter {

	/**
	 * Length of one counting window, in milliseconds.
	 */
	private static final long WINDOW_MS = 60_000L;
	
	/**
	 * Zero means no window has started yet.
	 */
	private AtomicLong windowStart = new AtomicLong(0);
	private AtomicInteger requestCount = new AtomicInteger(0);
	
	private ChatGroup server;
	
	public RateLimiter(ChatGroup server) {
		this.server = server;		
	}
	
	public final boolean allowsUser(Connection2 u) {
		return server.getIdleTimer().getAddresses().matchesAddress(u);
	}
	
	/**
	 * Returns false whenever the limit is 0 or below. With a limit of 3, the first three calls in
	 * a window return false and the fourth returns true. Calls over the limit still raise the
	 * count. The method is synchronized, so the window check and the count update stay together.
	 */
	public final synchronized boolean isRateLimited() {
		boolean result = false;
		if (server.getIdleTimer().getValue() > 0) {
			long now = System.currentTimeMillis();
	        // On the first call the window opens now, and that call is counted inside it.
	        if (windowStart.get() == 0) {
	            resetWindow(now);
	        }

	        if (now - windowStart.get() < WINDOW_MS) {
	            if (requestCount.incrementAndGet() > server.getIdleTimer().getValue()) {
	                        result = true;
	            }
	                        
	        } else {
	            resetWindow(now);
	            // Once a window has expired, this call opens the next one and counts as its first
	            // request, so it returns false.
	            requestCount.set(1);
	        }
		}
		return result;		
	}
	
	private void resetWindow(long l) {
		windowStart.set(l);	
	}
	

}
