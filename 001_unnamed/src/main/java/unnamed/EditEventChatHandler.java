/*
 * Switches the event-chat module on or off. It follows the same steps as the encrypt-message
 * toggle, but it is gated by the license's isBanned check and mirrored in the scheduler's enabled
 * flag.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class EditEventChatHandler extends AbstractRequestHandler {

		private static final Logger logger = Logger.getLogger(EditEventChatHandler.class);

		private static int SUCCESS = 0;
		
		private static int ERROR = 1;

		private static int NOT_ACTIVE = 2;

		/**
		 * Indexed by result, so SUCCESS, ERROR and NOT_ACTIVE must stay 0, 1 and 2.
		 */
		private static String[] resultCodes = new String[] {
		                "EDIT_EVENT_CHAT_SUCCESS",
		                "EDIT_EVENT_CHAT_ERROR",
		                "EDIT_EVENT_CHAT_NOT_ACTIVE_MODULE" };
	
		@Override
		public final void handle(Connection2 conn, Object message) {
			Message2 m = (Message2)message;
			ClientSession session = resolveUser(conn, message);
			if (session == null) {
				return;
			} else if (!session.isLoggedIn()) {
				MessageTypes.sendMessage(conn, null);
				return;
			} else {
				ChatGroup server = session.getServer();
				
				int result;
				String adminLoginName = session.getContext().getLoginName();
				
				// Check if admin has this permission
				if (!server.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableModuleSettings()) {
						// Without permission the request is only logged, and no reply is sent.
						LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit event chat module, no permission - " + adminLoginName, 0));
						return;
				}
				
				try {									                		
			        if (server.getServerConfig().getLicense().isBanned()) {
			    		boolean value = m.getField("e").getType().equals("1");
			        	// The config is touched only when the requested state differs from the
			        	// scheduler's; otherwise the answer is SUCCESS with no save.
			        	if (server.getScheduler().isEnabled() != value) {
			                synchronized (server.getLock()) {
				        		Message2 modules = server.getRoomDirectory().loadConfig(true).getChild("Modules");
				                Message2 modData = modules.getChild("event-chat");
				                modData.putField("enable", value ? "On" : "Off");
				
				                if (!server.getRoomDirectory().saveConfig(server.getRoomDirectory().loadConfig(true))) {
				                	// A failed save restores the config field from the scheduler's
				                	// current flag, keeping the two in step.
				                	modData.putField("enable", server.getScheduler().isEnabled() ? "On" : "Off");
				             		result = ERROR;
				                } else {
				                	// The scheduler flag changes only after the save succeeds.
				                	server.getScheduler().setEnabled(value);
				                	result = SUCCESS;
				                }
			        		}
			        	} else {
			        		result = SUCCESS;
			        	}
			        } else {
			        	result = NOT_ACTIVE;
			        }
				} catch (Exception e) {
					// A missing field or config node throws here and is reported as ERROR.
					result = ERROR;
				}
				
				// Send message
				Message2 r = m.clone();				
				r.putField("result", String.valueOf(result));

                if (result == SUCCESS) {
    				// Publish the change
                	Message2 cmd = MessageBuilder.build(server.getGroupName(), r);
                    ServerBootstrap2.getSessionStore().onRequest(cmd);
                }

                // The requester gets the reply whatever the result; only SUCCESS is also
                // published.
                session.sendMessage(r);
				
				server.sendSystemMessage(session.getContext().getLoginName() + 
						"[ip: " + session.getPageIndex() + "] edit event chat module -- " + resultCodes[result]);
			}
		}
}
