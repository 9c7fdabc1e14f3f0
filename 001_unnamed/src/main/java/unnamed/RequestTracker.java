package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Per-user counters, mode string and keyed values, consulted when the user leaves a room.
 */
public final class RequestTracker {

    private String mode = "";

    private final AtomicInteger pendingCount=new AtomicInteger(0);
    private final AtomicInteger successCount=new AtomicInteger(0);
    private final AtomicInteger errorCount=new AtomicInteger(0);
    /**
     * The retry limit starts at 2 and reset restores it to 2, not 0. Callers treat values below 2
     * and exactly 2 differently.
     */
    private final AtomicInteger maxRetries=new AtomicInteger(2);
    private final AtomicInteger activeCount=new AtomicInteger(0);

    private String lastAction = "";
    private final ConcurrentHashMap headers = new ConcurrentHashMap();

    /** Stores a header value keyed by its lowercase name. */
    public void putHeader(String name, String value) {
        // Names are lowercased with the default locale. A null value makes ConcurrentHashMap throw
        // NullPointerException.
        headers.put(name.toLowerCase(), value);
    }

    /** Resets all tracked counters and headers to initial values. */
    public void reset() {
        // Fields are reset one at a time, so a concurrent reader may see a mix of old and new
        // values.
        mode = "";
        setPendingCount(0);
        setSuccessCount(0);
        setErrorCount(0);
        setActiveCount(0);
        lastAction = "";
        headers.clear();
        setMaxRetries(2);
    }

    /** Returns true if the named header key exists (case-insensitive). */
    public boolean hasHeader(String name) {
        return headers.containsKey(name.toLowerCase());
    }

    /** Current pending count. */
    public int getPendingCount() { return pendingCount.get(); }

    /** Current error count. */
    public int getErrorCount() { return errorCount.get(); }

    /** Maximum retry count (initial value is 2). */
    public int getMaxRetries() { return maxRetries.get(); }

    /** Last action string. */
    public String getLastAction() { return lastAction; }

    /** All stored header values as a String array. */
    public String[] getHeaderValues() {
        // The values come back in no defined order, and the array is a snapshot.
        return (String[]) headers.values().toArray(new String[0]);
    }

    /** Current active count. */
    public int getActiveCount() { return activeCount.get(); }

    /** Current mode string. */
    public String getMode() { return mode; }

    /** Current success count. */
    public int getSuccessCount() { return successCount.get(); }

    /** The audio and video status (AV command fields ad and vd), as the cam show pages read them. */
    public int getAudioStatus() { return pendingCount.get(); }
    public int getVideoStatus() { return successCount.get(); }

    /** Removes and returns a stored header by name (case-insensitive). */
    public String removeHeader(String name) {
        // This returns null when no header has that name.
        return (String) headers.remove(name.toLowerCase());
    }

    public void setPendingCount(int v)  { pendingCount.set(v); }
    public void setErrorCount(int v)    { errorCount.set(v); }
    public void setMaxRetries(int v)    { maxRetries.set(v); }
    public void setLastAction(String action) { this.lastAction = action; }
    public void setActiveCount(int v)   { activeCount.set(v); }
    public void setMode(String m)       { mode = m; }
    public void setSuccessCount(int v)  { successCount.set(v); }
}
