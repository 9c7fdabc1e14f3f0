package unnamed;

import org.jboss.netty.channel.ChannelUpstreamHandler;

/**
 * The TCP listener of the Flash XMLSocket clients: NUL-ended XML messages.
 */
public final class XmlSocketServer extends SocketServerBase {

	public XmlSocketServer(String host, int port, int ioThreads, int workerThreads) {
		setHost(host);
		setPort(port);
		setThreadCount(ioThreads);
		setQueueSize(workerThreads);
	}

	/**
	 * Sets the handler that ends every channel's pipeline.
	 */
	public final void setPipelineFactory(ChannelUpstreamHandler handler) {
		setHandler(handler);
	}

	@Override
	protected final void configurePipeline() {
		bootstrap.setPipelineFactory(new XmlSocketPipelineFactory(getExecutor(), getHandler()));
	}

	@Override
	protected final void checkHandler() {
		if (getHandler() == null) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "No XmlSocket Server IO Handler associated", 1));
		}
	}
}
