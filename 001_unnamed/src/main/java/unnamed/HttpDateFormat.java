/*
 * Produces HTTP-style GMT date strings from one SimpleDateFormat per thread, because that class
 * cannot be shared across threads. The formatted text is cached per thread, so repeated calls
 * within a second skip formatting.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class HttpDateFormat {
    private static int cacheMillis;
    
    static {
        cacheMillis = 1000;
    }
    
	private static final ThreadLocal instances = new ModelThreadLocal();
    
	private final SimpleDateFormat formatter;
    private String cachedDate;
    private long lastUpdate;

	HttpDateFormat() {
        formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

    public static String getDate() {
        HttpDateFormat localData = (HttpDateFormat)instances.get();
        long temp = System.currentTimeMillis();
        // lastUpdate starts at 0, so the first call formats; after an update at 5000 ms, calls up
        // to 6000 reuse the text and 6001 refreshes it.
        if (temp - localData.lastUpdate > cacheMillis) {
            localData.lastUpdate = temp;
            localData.cachedDate = localData.formatter.format(new Date(temp));
        }
        return localData.cachedDate;
    }

    public static SimpleDateFormat getFormatter() {
        HttpDateFormat localData = (HttpDateFormat)instances.get();
        return localData.formatter;
    }
}
