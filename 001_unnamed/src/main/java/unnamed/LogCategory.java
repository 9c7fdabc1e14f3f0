package unnamed;

import org.apache.log4j.Logger;

/**
 * The same log target as LogSource, under the name some callers use.
 */
public final class LogCategory extends LogSource {

	public LogCategory(Logger logger) {
		super(logger);
	}
}
