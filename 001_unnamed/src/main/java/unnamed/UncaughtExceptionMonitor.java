/*
 * Logs any exception reported to MINA's exception monitor as an error, then ends the JVM with exit
 * status 1.
 */
package unnamed;

import org.apache.mina.util.ExceptionMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UncaughtExceptionMonitor extends ExceptionMonitor
{
	private static final Logger log = LoggerFactory.getLogger(UncaughtExceptionMonitor.class);

	public void exceptionCaught(Throwable cause)
	{
		log.error("uncaught exception: " + cause);

		System.exit(1);
	}
}
