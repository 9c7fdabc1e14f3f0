/*
 * Holds an auto-expanding buffer that starts at 80 bytes and collects appended data, plus a length
 * that the caller tracks separately.
 */
package unnamed;

import org.apache.mina.core.buffer.IoBuffer;

final class BufferHolder {

	private final IoBuffer buffer;
	private int length = 0;

	BufferHolder(PacketDecoder packetDecoder) {
		this.buffer = IoBuffer.allocate(80).setAutoExpand(true);
	}

	public final IoBuffer getBuffer() {
		return buffer;
	}

	public final int getLength() {
		return length;
	}

	public final void setLength(int i) {
		this.length = i;
	}

	/**
	 * Copies the remaining bytes of buf and advances this buffer's position; length is left
	 * unchanged.
	 */
	public final void append(IoBuffer buf) {
		BufferHolder bufferA = this;
		bufferA.buffer.put(buf);
	}
}
