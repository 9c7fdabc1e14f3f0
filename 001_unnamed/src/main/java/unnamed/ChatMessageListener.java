package unnamed;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * Listens on the chats the Google Talk invitations open. The invitation is send-only, so a reply
 * is only logged.
 */
public final class ChatMessageListener implements MessageListener {
	private static final Logger log = Logger.getLogger(ChatMessageListener.class);

	private final GTalkTransport transport;

	public ChatMessageListener(GTalkTransport transport) {
		this.transport = transport;
	}

	@Override
	public final void processMessage(Chat chat, Message message) {
		LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "im invitation reply from " + chat.getParticipant() + " to " + transport.getName() + ": " + message.getBody(), 0));
	}
}
