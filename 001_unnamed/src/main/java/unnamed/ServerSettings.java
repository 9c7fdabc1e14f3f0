/*
 * Keeps one server's listen, proxy and public endpoints, client directory, buffer size and status
 * flags, plus atomic counters for concurrent updates. A host value of "*" means this machine's
 * address. In that case the resolve methods call resolveLocalAddress, which scans the network
 * interfaces once and caches its pick. The get methods return the configured value unchanged,
 * including "*".
 */
package unnamed;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ServerSettings {
    
    private String appId;
    private String host;
    private int port;
    private String proxyHost;
    private int proxyPort;
    private boolean sslEnabled;
    private String publicHost;
    private int publicPort;
    /**
     * Empty until resolveLocalAddress first runs; after that it holds the cached pick, so later
     * interface changes are not seen.
     */
    private String localAddress;
    private boolean running;
    private String clientDir;
    private int bufferSize;
    private boolean initialized;
    
    /**
     * Atomic so that several threads can count without locking; the setters overwrite the value
     * directly.
     */
    private AtomicInteger connections;
    private AtomicInteger requestCount;
    private AtomicInteger errorCount;
    /**
     * Initialized to the construction time rather than 0.
     */
    private AtomicLong lastActivity;
    
    private Connection2 session;
    private int mode;
    
    private HostAllowList stats;
    
    /**
     * Defaults are wildcard hosts, ports 51127 (listen), 51128 (proxy) and 35555 (public), no SSL,
     * a buffer size of 1024 and mode 1.
     */
    public ServerSettings(String appId) {
    	this.host = "*";
        this.port = 51127;
        this.proxyHost = "*";
        this.proxyPort = 51128;
        this.sslEnabled = false;
        this.publicHost = "*";
        this.publicPort = 35555;
        this.localAddress = "";
        this.running = false;
        // On a system whose separator is '/', this gives ../client.
        this.clientDir = ".." + SystemInfo.FILE_SEPARATOR + "client";
        this.bufferSize = 1024;
        this.initialized = false;

        this.connections = new AtomicInteger();
        this.requestCount = new AtomicInteger();
        this.errorCount = new AtomicInteger();
        this.lastActivity = new AtomicLong(System.currentTimeMillis());

        this.mode = 1;
        this.stats = new HostAllowList();
        this.appId = appId;
    }
    
    public final boolean isRunning() {
        return running;
    }
    
    public final boolean isSslEnabled() {
        return sslEnabled;
    }
    
    /**
     * Only the exact text "*" triggers resolution; any other value, even an empty one, is returned
     * as is.
     */
    public final String resolvePublicHost() {
        if (publicHost.equals("*")) {
            return resolveLocalAddress();
        }
        return publicHost;
    }

    public final String getPublicHost() {
        return publicHost;
    }

    public final int getPublicPort() {
        return publicPort;
    }

    public final String getAppId() {
        return appId;
    }
    
    public final String getHost() {
        return host;
    }

    public final String resolveHost() {
        if (host.equals("*")) {
            return resolveLocalAddress();
        }
        return host;
    }

    public final int getPort() {
        return port;
    }

    public final String resolveProxyHost() {
        if (proxyHost.equals("*")) {
            return resolveLocalAddress();
        }
        return proxyHost;
    }

    public final String getProxyHost() {
        return proxyHost;
    }

    public final int getProxyPort() {
        return proxyPort;
    }
    
    public final int getConnections() {
        return connections.get();
    }

    public final void setConnections(int connections) {
        this.connections.set(connections);
    }

    public final int getRequestCount() {
        return requestCount.get();
    }

    public final void setRequestCount(int requestCount) {
        this.requestCount.set(requestCount);
    }
    
    /**
     * Returns the new count, so each concurrent caller gets a distinct value.
     */
    public final int incrementRequestCount() {
        return this.requestCount.incrementAndGet();
    }

    public final void resetErrorCount(int threshold) {
        this.errorCount.set(0);
    }

    public final int incrementErrorCount() {
        return this.errorCount.incrementAndGet();
    }

    public final long getLastActivity() {
        return lastActivity.get();
    }

    public final void setLastActivity(long lastActivity) {
        this.lastActivity.set(lastActivity);
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public final void setPublicHost(String publicHost) {
        this.publicHost = publicHost;
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }
    
    public final Connection2 getSession() {
        return session;
    }

    public final void setSession(Connection2 session) {
        this.session = session;
    }
    
    public final void setPort(int port) {
        this.port = port;
    }
    
    public final void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public final void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }
    
    public final void setPublicPort(int publicPort) {
        this.publicPort = publicPort;
    }
    
    public final void setRunning(boolean running) {
        this.running = running;
    }
    
    public final String getClientDir() {
        return clientDir;
    }
    
    public final void setClientDir(String clientDir) {
        this.clientDir = clientDir;
    }
    
    public final int getBufferSize() {
        return bufferSize;
    }
    
    public final void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
    
    public final boolean isInitialized() {
        return initialized;
    }
    
    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    
    public final HostAllowList getStats() {
        return stats;
    }
    
    /**
     * Scans interfaces in order. A non-private IPv4 address ends the inner loop, while a private
     * one is kept and the scan goes on. The outer loop ends once the current pick is not private
     * by IpAddressUtils' test, and whatever rst holds then is cached.
     */
    private String resolveLocalAddress() {
        if (localAddress.length() == 0) {
            String rst = "127.0.0.1";
            try {
                Enumeration nets = NetworkInterface.getNetworkInterfaces();
                while (nets.hasMoreElements()) {
                    NetworkInterface ni = (NetworkInterface)nets.nextElement();
                    Enumeration addresses = ni.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress ia = (InetAddress)addresses.nextElement();
                        String address = ia.getHostAddress();
                        if (address.indexOf(":") == -1) {
                            if (! address.equals("127.0.0.1")) {
                                if (! IpAddressUtils.isPrivateAddress(address)) {
                                    rst = address;
                                    break;
                                } else {
                                   rst = address; 
                                }
                            }
                        }
                    }
                    if (! IpAddressUtils.isPrivateAddress(rst)) {
                        break;
                    }
                }
            } catch (Exception ex) {
                // A failure while listing interfaces falls back to loopback, which is still
                // cached, so the scan is not retried.
                rst = "127.0.0.1";
            }
            this.localAddress = rst;
        }
        return localAddress;
    }
}
