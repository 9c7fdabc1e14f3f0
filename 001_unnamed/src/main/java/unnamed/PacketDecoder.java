/*
 * Splits an incoming MINA byte stream into zero-terminated messages and parses each into a
 * Message2. Partial data is kept between calls in a per-session BufferHolder, stored as a session
 * attribute. Bytes are appended up to each terminator, the assembled buffer is decoded and written
 * out, and the buffer is then cleared. dispose removes the attribute.
 */
package unnamed;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class PacketDecoder implements ProtocolDecoder
{
	private static final String CONTEXT_ATTRIBUTE = PacketDecoder.class.getName() + ".context";

	public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
	{
		BufferHolder holder;
		if(null == (holder = (BufferHolder)session.getAttribute(CONTEXT_ATTRIBUTE)))
		{
			holder = new BufferHolder(this);
			session.setAttribute(CONTEXT_ATTRIBUTE, holder);
		}

		int whiteSpaceCount = holder.getLength();
		int pos = in.position();
		int limit = in.limit();

		while(in.hasRemaining())
		{
			byte b = in.get();
			boolean matched = false;
			switch(b)
			{
            case '\0':
            	matched = true;
            	break;
            default:
            	whiteSpaceCount = 0;
            	break;
        }

			/* Messages are terminated by a zero byte. */
        if(matched)
        {
         	// The limit is set one byte before endPos, so only the bytes from pos up to the zero
         	// byte join the holder. The limit and position are then restored so the scan resumes
         	// after the terminator.
         	int endPos = in.position();
            in.limit(endPos - 1);
            in.position(pos);
            holder.append(in);
            in.limit(limit);
            in.position(endPos);

            IoBuffer buffer = holder.getBuffer();
            buffer.flip();
            // Trims whiteSpaceCount bytes from the end of the assembled message before parsing.
            buffer.limit(buffer.limit() - whiteSpaceCount);
            try
            {
            	Message2 message = decode(buffer);
               	if(null != message)
               		out.write(message);
      		}
       		finally
       		{
       			// Clearing in finally empties the holder even when parsing throws, so the next
       			// message starts fresh.
       			buffer.clear();
       		}
       		pos = endPos;
       		whiteSpaceCount = 0;
       	}
       }

		// Bytes after the last terminator are kept in the holder for the next call.
		in.position(pos);
		holder.append(in);
		holder.setLength(whiteSpaceCount);
	}

    private Message2 decode(IoBuffer in)
	{
    	Message2 message = null;
		int size = in.limit();
		// Messages of zero or one byte are dropped; for example, "x" followed by a zero byte gives
		// size 1 and no output.
		if(size > 1)
		{
			byte[] byteData = new byte[size];
			in.get(byteData);
			message = ServiceContainer.getInstance().getRegistry().parse(byteData);
		}

		return message;
	}

    public void finishDecode(IoSession session, ProtocolDecoderOutput out)
    {
    }

    public void dispose(IoSession session)
    {
    	BufferHolder holder;
		if(null != (holder = (BufferHolder)session.getAttribute(CONTEXT_ATTRIBUTE)))
			session.removeAttribute(CONTEXT_ATTRIBUTE);
    }
}
