package unnamed;

import java.io.File;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * Reads a whole file into a buffer.
 */
public interface FileBufferReader {

	public ChannelBuffer readFile(File file);
}
