/*
 * Sends the names of all registered ChatServer handlers to logged-in users whose context is
 * hidden, and reports the request to the server as a system message. Other logged-in users get no
 * reply; their request is only logged.
 */
package unnamed;

import java.util.Set;

import org.apache.log4j.Logger;

public class ProtocolFilterHandler extends AbstractRequestHandler {

	private static final Logger LOG = Logger.getLogger(ProtocolFilterHandler.class);

	@Override
	public final void handle(final Connection2 conn, final Object data) {
		final ClientSession session = this.resolveUser(conn, data);
		if(session==null) return;
		
		if(!session.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		}
		if(session.getContext().isHidden()){
			final Message2 message = (Message2)data;
			final ChatGroup server = session.getServer();
			
			final Message2 response = message.clone();
			final StringBuffer commands = new StringBuffer();
			// Each name is followed by a comma, so handlers a and b give a,b, with a trailing
			// comma; the order follows the key set's iteration.
			for (final String commandName : (Set<String>) ChatServer.handlers.keySet()) {
				commands.append(commandName).append(",");
			}
			response.putField("fl", commands.toString());
			session.sendMessage(response);
			// The session's getPageIndex value is the one printed after the ip label.
			server.sendSystemMessage(
					session.getContext().getName()
					+ "[ip: "+session.getPageIndex()+"] request protocol filter");
		} else {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), 
					"Request protocol filter, no permission - "+session.getContext().getName(),
					0));
		}
	}
}
