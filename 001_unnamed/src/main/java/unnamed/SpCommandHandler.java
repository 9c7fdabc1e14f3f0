package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * SP: the ping a peer server sends every 10 s (ServerStatusTask). The answer carries this server's
 * online session count in "uns", which the peer keeps as this server's load (ServerSessionHandler).
 */
public final class SpCommandHandler implements MessageHandler2 {

	@Override
	public final void handle(Connection2 connection, Object message) {
		Message2 reply = new Message2("SP");
		reply.putField("uns", String.valueOf(ServerBootstrap2.getTaskPool().count()));
		connection.write(reply, false);
	}
}
