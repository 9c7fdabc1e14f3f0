/*
 * MINA codec factory that gives every session the same PacketEncoder and PacketDecoder, both
 * created once per factory. Because the codec objects are shared, any per-session state they need
 * has to live in the session rather than in their own fields.
 */
package unnamed;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public final class MessageCodecFactory implements ProtocolCodecFactory {

    private final PacketEncoder encoder = new PacketEncoder();
    private final PacketDecoder decoder = new PacketDecoder();

    public final ProtocolEncoder getEncoder(IoSession session) {
        return this.encoder;
    }

    public final ProtocolDecoder getDecoder(IoSession session) {
        return this.decoder;
    }
}
