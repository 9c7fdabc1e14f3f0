/*
 * Builds a Netty HTTP pipeline for each new channel. Requests are decoded and their chunks merged
 * into one message of at most maxContentLength bytes, responses are encoded and may be streamed in
 * chunks, and the application handler sits last. The idle-state handler and the application
 * handler are single instances shared by every pipeline this factory makes.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;

public final class HttpPipelineFactory implements ChannelPipelineFactory {
	
	private final int maxContentLength;
	private final ChannelUpstreamHandler	handler;
	private final ExecutorService			executor;
	private final ChannelHandler idleStateHandler;
	
	public HttpPipelineFactory(final ExecutorService e,
							   final ChannelUpstreamHandler h,
							   final int maxContentLength) {
		this.executor = e;
		this.handler = h;
		this.maxContentLength = maxContentLength;

		// Reader idle fires after 90 seconds and writer idle after 60, with the all-idle check
		// off; one timer thread serves every channel.
		this.idleStateHandler = new IdleStateHandler(
				new HashedWheelTimer(new NamedThreadFactory()),
				90,
				60,
				0);
	}
	
	public final ChannelPipeline getPipeline() {
		final ChannelPipeline pipeline = Channels.pipeline();
		
		pipeline.addLast("decoder", new HttpRequestDecoder());
		pipeline.addLast("aggregator", new HttpChunkAggregator(maxContentLength));
		pipeline.addLast("encoder", new HttpResponseEncoder());
		pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
		
		if (this.executor != null) {
			// Added after the codecs, so decoding stays on the I/O thread while the idle and
			// application handlers run on the executor.
			pipeline.addLast("executor", new ExecutionHandler(executor));
		}
		
		if (this.idleStateHandler != null) {
			pipeline.addLast("idlehandler", this.idleStateHandler);
		}
		
		pipeline.addLast("handler", handler);
		return pipeline;
	}
	
}
