/*
 * MINA encoder that writes each outgoing Message2 as one buffer. The buffer is compressed or
 * uncompressed depending on a session attribute.
 */
package unnamed;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public final class PacketEncoder extends ProtocolEncoderAdapter {

	@Override
	public final void encode(IoSession in, Object out, ProtocolEncoderOutput buffer) throws Exception {
	      
			Message2 g = (Message2) out;	
			IoBuffer localIoBuffer;
			// "z" marks sessions that receive compressed packets
			if (in.getAttribute("z") != null)
				localIoBuffer = g.copyZipIoBufferWithLength();     
			else
				localIoBuffer = g.copyUnzipIoBuffer();          
			// Throws instead of writing when the copy fails, so a broken packet never reaches the
			// output.
			if (localIoBuffer == null)
				throw new Exception("duplicate buffer is null");
			buffer.write(localIoBuffer);
	      
	   }
	
}
