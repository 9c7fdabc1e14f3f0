/*
 * Reads a file into a Netty channel buffer by passing each call to a ChannelFileReader created
 * along with the provider.
 */
package unnamed;

import java.io.File;

import org.jboss.netty.buffer.ChannelBuffer;

public final class FileBufferProvider implements FileBufferReader {
	private FileBufferReader delegate = new ChannelFileReader();

	@Override
	public final ChannelBuffer readFile(File f) {
		return delegate.readFile(f);
	}
}
