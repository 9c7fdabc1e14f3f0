/*
 * Removes an admin for a caller with system management rights. The name in "id" must be an admin
 * and not the caller. Its entry under "Users"/"admin" is deleted from the group config, and after
 * a successful save the admin is cleared from memory. A success is broadcast to the groups, other
 * results go only to the requester, and each attempt is posted as a system message.
 */
package unnamed;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class RemoveAdminHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(RemoveAdminHandler.class);

	// Indexed by result: 0 = success, 1 = not an admin, 2 = error
	private static String[] resultCodes = new String[] {
        "REMOVE_ADMIN_SUCCESS",
        "REMOVE_ADMIN_NOT_EXIST",
        "REMOVE_ADMIN_ERROR" };
	
	/**
	 * Single shared instance reached through getInstance.
	 */
	private static final RemoveAdminHandler INSTANCE = new RemoveAdminHandler();
	
	/**
	 * Utility to get the instance
	 * 
	 * @return The RemoveAdminHandler instance
	 */
	public static RemoveAdminHandler getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Private constructor
	 */
	private RemoveAdminHandler() {
	}
	
	
	@Override
	public final void handle(Connection2 conn, Object message) {
		Message2 m = (Message2)message;
		ClientSession session = resolveUser(conn, message);
		if (session == null) {
			return;
		}
		
		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		} else {
			// Starts as 2 (error), which stays if no config entry matches the name.
			int result = 2;
			String adminLoginName = session.getContext().getLoginName();

			// Check if admin has permission to access this feature
			if (!session.getServer().getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableSystemManagement()) {
					// No reply is sent when permission is missing.
					LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Remove admin, no permission - " + adminLoginName, 0));
					return;
			}
			
			
			ChatGroup group = session.getServer();
			
			String userName = m.getField("id").getType();
			
			if (group.getAdmin(userName) == null) {
                result = 1;
			} else if (userName.equalsIgnoreCase(session.getContext().getLoginName())) {
                // Admins cannot remove themselves; this is reported as error 2.
                result = 2;
			} else {
	            // The config is loaded, edited and saved under the group lock.
	            synchronized (group.getLock()){	
	               		// Get room properties
	            		ServerConfigLoader room = group.getRoomDirectory();
	            		Message2 parent = room.loadConfig(true).getChild("Users");
	            		Message2 admins = parent.getChild("admin");
	               		
	            		// Iterate through names list
	               		Iterator <Message2> itr = (admins.getChildren()).iterator();
	               		// Names match ignoring case; only the first match is handled, then the
	               		// loop stops.
	               		while (itr.hasNext()) {
                           Message2 admin = (Message2)itr.next();
                           String adm = admin.getField("name").getType();
                         
                           if (adm.equalsIgnoreCase(userName)) {
                               if (admins.removeChild(admin)) {
                                   if (group.getRoomDirectory().saveConfig(group.getRoomDirectory().loadConfig(true))) {
                                	   // In-memory state is cleared only after the config has been
                                	   // saved.
                                	   removeAdminUser(group, userName);
                                       result = 0;
                                   } else {
                                       result = 2;
                                   }                                                                  
                               } else {
                                   result = 2;
                               }
                               break;
                           }
                       }                    
	            }
			}
			Message2 r = m.clone();
			r.putField("result", String.valueOf(result));
			
			if (result == 0) {
				group.requestSender.broadcastToGroups(r, true);
			} else {
				session.sendMessage(r);
			}
			
			group.sendSystemMessage(session.getContext().getLoginName() + 
					"[ip: " + session.getPageIndex() + "] remove admin " + userName + " -- " + resultCodes[result]);
		}
	}


	/**
	 * Drops the name from the group's admins and banned names. It then sends msgType11 to every
	 * guest session whose user name matches, ignoring case.
	 */
	public static void removeAdminUser(ChatGroup group, String userName)
	{
        group.removeAdmin(userName);        
		group.removeBannedName(userName);
		Iterator sessions = group.getGuestIterator();
		while (sessions.hasNext())
		{
			UserSession session = (UserSession) sessions.next();
			if (session.getUserName().equalsIgnoreCase(userName))
				MessageTypes
						.broadcastMessage(session, MessageTypes.msgType11);
		}
    }
}
