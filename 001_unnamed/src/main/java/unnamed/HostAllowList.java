package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Thread-safe list of allowed remote host strings (IP addresses or the wildcard "*").
 *
 * matchesAddress() resolves each host string to an InetAddress and compares
 * against the connection's remote address, accepting the wildcard to allow all.
 */
public final class HostAllowList {

    private final CopyOnWriteArrayList hosts = new CopyOnWriteArrayList();

    /** Adds a host string (IP address or "*") after validating it can be resolved. */
    public void addHost(String host) throws UnknownHostException {
        // The host is trimmed before the wildcard check, so " * " counts as the wildcard. A name
        // that cannot be resolved throws, and nothing is stored.
        host = host.trim();
        if (!host.equals("*")) {
            InetAddress.getByName(host); // validate
        }
        // Entries that trim to empty are not stored.
        if (host.length() > 0) {
            hosts.add(host);
        }
    }

    public void clearHosts() {
        hosts.clear();
    }

    /** Adds a host as addHost does; a host that cannot be resolved is logged and left out. */
    public void add(String host) {
        try {
            addHost(host);
        } catch (UnknownHostException e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(Logger.getLogger(HostAllowList.class)), "Unknown host in allow list: " + host, 2));
        }
    }

    public void clear() {
        clearHosts();
    }

    public Iterator iterateHosts() {
        return hosts.iterator();
    }

    /** Returns true if the connection's remote address is permitted. */
    public boolean matchesAddress(Connection2 con) {
        try {
            InetAddress remoteAddr = con.getRemoteAddress();
            Iterator it = hosts.iterator();
            while (it.hasNext()) {
                try {
                    String entry = (String) it.next();
                    if (entry.equals("*")) return true;
                    try {
                        // Each entry is resolved again on every call. Unresolvable entries are
                        // skipped, and any other failure makes the result false.
                        InetAddress entryAddr = InetAddress.getByName(entry);
                        if (remoteAddr.equals(entryAddr)) return true;
                    } catch (Exception ignored) {}
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return false;
    }
}
