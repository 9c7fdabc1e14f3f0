package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * Reads a file into a heap buffer; a file that cannot be read gives null.
 */
public final class ChannelFileReader implements FileBufferReader {

	@Override
	public final ChannelBuffer readFile(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			long length = file.length();
			if (length > Integer.MAX_VALUE) {
				return null;
			}
			ChannelBuffer buffer = ChannelBuffers.buffer((int) length);
			while (buffer.writable()) {
				if (buffer.writeBytes(in, buffer.writableBytes()) < 0) {
					break;
				}
			}
			return buffer;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
