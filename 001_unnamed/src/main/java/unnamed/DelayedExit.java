/*
 * Waits ten seconds and then ends the JVM with status 1, even if the sleep is interrupted.
 */
package unnamed;

public final class DelayedExit {
	public static void exitAfterDelay() {
		try {
			Thread.sleep(10 * 1000L);
		} catch (Exception e) {
		} finally {
			System.exit(1);
		}
	}
}
