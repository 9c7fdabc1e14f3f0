/*
 * Switches the encrypt-message module on or off for an admin whose group may change module
 * settings. Field "e" equal to "1" means on, and the choice is written to the "Modules" config and
 * saved. The requester always gets a clone of the request with a "result" code, and the outcome is
 * posted as a system message.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class EditEncryptMessageHandler extends AbstractRequestHandler {

				private static final Logger logger = Logger.getLogger(EditEncryptMessageHandler.class);

				/**
				 * SUCCESS, ERROR and NOT_ACTIVE index resultCodes, so they must stay 0, 1 and 2 in
				 * that order.
				 */
				private static int SUCCESS = 0;
				
				private static int ERROR = 1;

				private static int NOT_ACTIVE = 2;

				private static String[] resultCodes = new String[] {
				                "EDIT_ENCRYPT_MESSAGE_SUCCESS",
				                "EDIT_ENCRYPT_MESSAGE_ERROR",
				                "EDIT_ENCRYPT_MESSAGE_NOT_ACTIVE_MODULE" };
		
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
								// Without permission the request is only logged; the client gets
								// no reply.
								LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit encrypte message module, no permission - " + adminLoginName, 0));
								return;
						}
						
						try {															                		
					        // When this license check is false, the module is reported NOT_ACTIVE
					        // and nothing changes.
					        if (server.getServerConfig().getLicense().isMuted()) {
					    		boolean value = m.getField("e").getType().equals("1");
					        	if (server.getCommandRouter().isEnabled() != value) {
					        		// Save new value
					                synchronized (server.getLock()) {
						        		// The load, edit and save run under the group lock so
						        		// concurrent module edits cannot interleave.
						        		Message2 modules = server.getRoomDirectory().loadConfig(true).getChild("Modules");
					                   	Message2 modData = modules.getChild("encrypt-message");
					                   	modData.putField("enable", value ? "On" : "Off");
					                   	
					                    if (!server.getRoomDirectory().saveConfig(server.getRoomDirectory().loadConfig(true))) {
					                    	// If saving fails, the field is set back to the state
					                    	// still held by the command router.
					                    	modData.putField("enable", server.getCommandRouter().isEnabled() ? "On" : "Off");
					                		
					                		result = ERROR;
					                	} else {
					                		// The setting in memory changes only after the save succeeds.
					                		server.getCommandRouter().setEnabled(value);
					                		result = SUCCESS;
					                	}
					        		}
					        	} else {
					        		// Asking for the state already in force reports SUCCESS
					        		// without touching the config.
					        		result = SUCCESS;
					        	}
					        } else {
					        	result = NOT_ACTIVE;
					        }
						} catch (Exception e) {
							// Any exception, such as a missing "e" field or config node, becomes
							// ERROR.
							result = ERROR;
						}
					
						// Send message
						Message2 r = m.clone();
						r.putField("result", String.valueOf(result));
						// Only a successful change is published to the peer servers.
						if (result == SUCCESS) {
							ServerBootstrap2.getSessionStore().onRequest(MessageBuilder.build(server.getGroupName(), r));
						}
						session.sendMessage(r);
						
						server.sendSystemMessage(session.getContext().getLoginName() + 
								"[ip: " + session.getPageIndex() + "] edit encrypt message module -- " + resultCodes[result]);
					}
				}
}
