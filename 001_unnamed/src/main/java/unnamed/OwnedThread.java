package unnamed;

import java.util.HashMap;

import org.apache.log4j.Logger;

/** Special thread that enforces ownership of its attributes. */
public class OwnedThread extends Thread
{
    static final Logger LOG = Logger.getLogger(OwnedThread.class);

    static
    {
        /** Static initializer, whose goal is to set the default exception handler for all threads. */
        OwnedThread.setDefaultUncaughtExceptionHandler(new ThreadExceptionLogger());
    }

    /** The thread counter. */
    private static long threadCounter = 0;

    /** The thread attributes. */
    private final HashMap attributes = new HashMap();

    /** Instantiates a new owned thread. */
    public OwnedThread(String name, Runnable task) {
        super(task);
        // A counter suffix keeps names distinct, e.g. "worker" becomes "worker0", then "worker1".
        // The ownership check depends on that.
        synchronized (OwnedThread.class) {
            setName(name + (threadCounter++));
        }
    }

    public final void setAttribute(String key, Object value)
    {
        checkOwnerThread();
        attributes.put(key, value);
    }

    public final Object getAttribute(String key)
    {
        checkOwnerThread();
        return attributes.get(key);
    }

    private void checkOwnerThread()
    {
        // The owner is matched by name, not identity, so any other thread carrying the same name
        // passes the check.
        if (!Thread.currentThread().getName().equals(getName())) {
            lift(new IllegalAccessException("Can't access it from other threads"));
        }
    }

    /**
     * Throws the exception without needing it to be caught or declared.
     * 
     * @param t The exception that will be rethrown.
     * @return Never returns normally.
     */
    private static <T extends Throwable> RuntimeException lift(Throwable t) throws T {
        // The unchecked cast lets IllegalAccessException leave setAttribute and getAttribute
        // although neither declares it.
        throw (T) t;
    }
}
