package unnamed;

import org.apache.log4j.Logger;

/**
 * The log4j logger a DelayedLogTask writes to.
 */
public class LogSource {

	private final Logger logger;

	public LogSource(Logger logger) {
		this.logger = logger;
	}

	public final Logger getLogger() {
		return logger;
	}
}
