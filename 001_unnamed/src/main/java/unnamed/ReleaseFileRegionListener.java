/*
 * Netty write listener that releases a FileRegion's external resources when the write future
 * completes, whether it succeeded or failed. Progress updates are ignored, and the handler
 * argument is not kept.
 */
package unnamed;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureProgressListener;
import org.jboss.netty.channel.FileRegion;

final class ReleaseFileRegionListener implements ChannelFutureProgressListener {
	private final FileRegion region;
	ReleaseFileRegionListener(StaticFileHandler handler, FileRegion region) {
		this.region = region;
	}

	public final void operationProgressed(ChannelFuture future, long amount, long current, long total) {
	}

	public final void operationComplete(ChannelFuture future) {
		region.releaseExternalResources();
	}
}
