package unnamed;

import java.io.File;

public final class HttpTransport extends SocketServerBase {
    
    static {
        new StringBuilder("..").append(File.separator).append("client").toString();
        new HostAllowList();
    }
    
    /**
     * Defines the maximum data package size.
     */
    private int bufferSize = 2097152;
    
    /**
     * Creates a new HTTP server.
     *
     * @param host         Specified host name.
     * @param port         Specified port.
     * @param threadCount  Number of threads.
     * @param queueSize    Queue size.
     * @param bufferSize Buffer size.
     */
    public HttpTransport(String host, int port, int threadCount, int queueSize, int bufferSize) {
        setHost(host);
        setPort(port);
        setThreadCount(threadCount);
        setQueueSize(queueSize);
        this.bufferSize = bufferSize;
    }

    @Override
    protected final void configurePipeline() {
        bootstrap.setPipelineFactory(new HttpPipelineFactory(getExecutor(), getHandler(), bufferSize));
    }
    
    @Override
    protected final void checkHandler() {
        if (getHandler() == null) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "No Http Transport IO Handler associated", 1));
        }
    }
}
