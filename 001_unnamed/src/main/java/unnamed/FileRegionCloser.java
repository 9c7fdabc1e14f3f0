/*
 * Netty future listener that releases a FileRegion's external resources once the write future
 * completes, whether the write succeeded or not. Progress events are ignored, and the handler
 * passed to the constructor is not stored.
 */
package unnamed;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureProgressListener;
import org.jboss.netty.channel.FileRegion;

final class FileRegionCloser implements ChannelFutureProgressListener {

    private final FileRegion region;

    FileRegionCloser(AbstractFileServeHandler handler, FileRegion region) {
        this.region = region;
    }

    public final void operationProgressed(ChannelFuture future, long amount, long current, long total) {
    }

    public final void operationComplete(ChannelFuture future) {
        region.releaseExternalResources();
    }
}
