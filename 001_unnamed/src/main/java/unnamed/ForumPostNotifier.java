/*
 * Handles a client request for the forum and CMS post notifier settings. The reply is a clone of
 * the request filled with the group's idle-timer settings. Several gates are checked in order, and
 * each failure ends the request. An unknown user gets no reply. A user who is not logged in gets
 * sendMessage(connection, null). A group without a subscribed license is ignored silently. A user
 * group without the module-settings permission gets a log entry and no reply.
 */
package unnamed;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class ForumPostNotifier extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(ForumPostNotifier.class);
	
	@Override
	public final void handle(Connection2 connection, Object message) {
		Message2 request = (Message2) message;
		ClientSession clientSession;
		// A null from resolveUser ends handling with nothing sent back.
		if ((clientSession = resolveUser(connection, message)) == null)
			return;
		
		if (!clientSession.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}
		
		ChatGroup group;
		// Stops here, with no reply and no log entry, when the license is not subscribed.
		if (!(group = clientSession.getServer()).getServerConfig().getLicense().isSubscribed())
			return;

		// The permission comes from the user's group in the stats collector. The log task is
		// queued with a delay of 0 rather than written on this thread.
		if (!group.getStatsCollector().getGroup(clientSession.getContext().getSettings().getUserGroup()).getPermission().isEnableModuleSettings()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "request forum and cms post notifier module, no permission - " + clientSession.getContext().getName(), 0));
			return;
		}
		
		Message2 packet;
		// Cloning keeps the incoming request unchanged while the reply gets extra fields and
		// children.
		clientSession.sendMessage(buildPostPacket(packet = request.clone(), group.getIdleTimer()));

	}
	
	/**
	 * Adds eab and pstfqclmt to the message. It then adds one "aaf" child that carries the
	 * password and has one "ip" child for each host, with the host string stored as that child's
	 * type.
	 */
	private static Message2 buildPostPacket(Message2 message, IdleTimer counter) {
		message.putField("eab", counter.isEnabled() ? "1" : "0");
		message.putField("pstfqclmt", String.valueOf(counter.getValue()));
		
		Message2 aaf;
		(aaf = new Message2("aaf")).putField("pwd", counter.getPassword());

		// A host list with no entries still adds an "aaf" child, just one without "ip" children.
		Iterator iterator = counter.getAddresses().iterateHosts();
		while (iterator.hasNext()) {
			Message2 ip;
			(ip = new Message2("ip")).setType((String) iterator.next()); 
			aaf.addChild(ip);				
		}	
				
		message.addChild(aaf);		
		return message;
	}
	
}
