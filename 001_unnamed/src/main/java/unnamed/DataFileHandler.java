package unnamed;

import java.io.File;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * Base for handlers serving data files. It provides file-name checks and data directory setup.
 */
public abstract class DataFileHandler implements MessageHandler2 {
    protected static final Logger logger = Logger.getLogger(DataFileHandler.class);
    protected ImageEncoder dataCache = new ImageEncoder();

    protected abstract boolean handleQuery(QueryStringDecoder decoder);

    /**
     * Accepts only a non-blank name with no "..", no path separators, and none of : * ? " < > |.
     * Example: "a.txt" passes, while "../a" and "a..b" fail.
     */
    protected static boolean isValidFileName(String ch) {
        if (ch == null) {
            return false;
        } else {
            try {
                if (ch.length() == 0) {
                    return false;
                }

                if (ch.trim().length() == 0) {
                    return false;
                }

                if (ch.indexOf("..") >= 0) {
                    return false;
                }

                if (ch.indexOf("\\") >= 0) {
                    return false;
                }

                if (ch.indexOf("/") >= 0) {
                    return false;
                }

                if (ch.indexOf(":") >= 0) {
                    return false;
                }

                if (ch.indexOf("*") >= 0) {
                    return false;
                }

                if (ch.indexOf("?") >= 0) {
                    return false;
                }

                if (ch.indexOf("\"") >= 0) {
                    return false;
                }

                if (ch.indexOf("<") >= 0) {
                    return false;
                }

                if (ch.indexOf(">") >= 0) {
                    return false;
                }

                if (ch.indexOf("|") >= 0) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * An existing path must be both readable and writable. A missing one is created one level
     * deep, since mkdir makes no parents, and given an empty index.html.
     */
    protected static void ensureDataDirectory(String dataDir) {
        try {
            File dir = new File(dataDir);
            if (dir.exists()) {
                boolean canRead = dir.canRead();
                boolean canWrite = dir.canWrite();
                // Checked first so that one combined message is logged instead of two.
                if (!canRead && !canWrite) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Data path: " + dataDir + " can\'t read and write", 2));
                    throw new Exception();
                }

                if (!canRead) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Data path: " + dataDir + " can\'t read", 2));
                    throw new Exception();
                }

                if (!canWrite) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Data path: " + dataDir + " can\'t write", 2));
                    throw new Exception();
                }
            } else {
                if (!dir.mkdir()) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Data path: " + dataDir + " can\'t create", 2));
                    throw new Exception();
                }

                File indexFile = new File(dataDir + File.separator + "index.html");
                // createNewFile returns false if the file already exists, which also counts as
                // failure here.
                if (!indexFile.createNewFile()) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Can not create index.html file", 2));
                    throw new Exception();
                }
            }

        } catch (Exception e) {
            // The thrown Exceptions carry no message, so the logged line is the only detail.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
