/*
 * Builds a new pipeline for each channel. Input is cut into NUL-delimited frames, decoded by
 * MessageDecoder, passed through an optional executor stage and handed to one shared upstream
 * handler. Chunked writes are supported on the way out.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

/**
 * Creates a newly configured {@link ChannelPipeline} for a new channel.
 */
public final class XmlSocketPipelineFactory implements
		ChannelPipelineFactory {

    /**
     * the executor used in the pipeline
     */
    private final ExecutorService executor;
    
    /**
     * the callback handler
     */
    private final ChannelUpstreamHandler handler;
	
    /**
     * Constructor 
     */
    public XmlSocketPipelineFactory(ExecutorService executor, ChannelUpstreamHandler  handler){
    	this.executor = executor;
    	this.handler = handler;
    }
	
	/* (non-Javadoc)
	 * @see org.jboss.netty.channel.ChannelPipelineFactory#getPipeline()
	 */
	public final ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = Channels.pipeline();
        // Each frame ends at a NUL byte and may hold at most 102400 bytes; longer input raises a
        // frame-too-long error.
        pipeline.addLast("framedecoder", new DelimiterBasedFrameDecoder(
        		102400, Delimiters.nulDelimiter()));
        pipeline.addLast("xmlsocketdecoder", new MessageDecoder());
        pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
        // With an executor, the handler runs on its threads rather than the I/O thread; with null,
        // it runs inline.
        if (executor!=null){
            pipeline.addLast("executor", new ExecutionHandler(executor));
        }

        // The same handler instance serves every channel, so any state it keeps in fields is
        // shared across connections.
        pipeline.addLast("handler", handler);
        
        return pipeline;
    }

}
