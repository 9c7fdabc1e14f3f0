/*
 * Handles a logged-in user's request to turn the friend-list module on or off. This is allowed
 * only with module-settings permission and only when the server license reports admin. A change is
 * saved into the room directory's "Modules/friend-list" config node under the server lock, and the
 * dispatcher's enabled flag is set only after the save succeeds. On success the reply is broadcast
 * to all groups; on failure only the requester gets it. Turning the module off also makes every
 * named, non-guest user with a buddy list broadcast a sync request.
 */
package unnamed;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class EditFriendListHandler extends AbstractRequestHandler
{
    private final static Logger LOG = Logger.getLogger(EditFriendListHandler.class);
    private static int STATUS_SUCCESS = 0;
    private static int STATUS_ERROR = 1;
    private static int STATUS_NOT_ACTIVE_MODULE = 2;
    private static String[] resultNames = new String[]{"EDIT_FRIEND_LIST_SUCCESS", "EDIT_FRIEND_LIST_ERROR", "EDIT_FRIEND_LIST_NOT_ACTIVE_MODULE"};

    @Override
    public final void handle(Connection2 conn, Object o)
    {
        // Starts at success. The values 0, 1 and 2 are success, error and inactive module, and
        // they index resultNames.
        int resultCode = 0;
        Message2 sb = (Message2) o;
        ClientSession psession = null;

        if ((psession = resolveUser(conn, o)) == null)
        {
            return;
        }
        if (!psession.isLoggedIn())
        {
            MessageTypes.sendMessage(conn, null);
            return;
        }
        ChatGroup server = psession.getServer();
        String userName = psession.getContext().getUserName();

        if (!server.getStatsCollector().getGroup(psession.getContext().getSettings().getUserGroup()).getPermission().isEnableModuleSettings())
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "edit friend list module, no permission - " + userName, 0));
            return;
        }
        try
        {
            // Without an admin license the state is left as is and the result is 2.
            if (server.getServerConfig().getLicense().isAdmin())
            {
                boolean enable = sb.getField("e").getType().equals("1");
                // A request matching the current state is a success and is still broadcast.
                if (server.getDispatcher().isEnabled() == enable)
                {
                    resultCode = 0;
                } else
                {
                    synchronized (server.getLock())
                    {
                        Message2 msg = server.getRoomDirectory().loadConfig(true).findChild("Modules").findChild("friend-list");
                        msg.putField("enable", enable ? "On" : "Off");
                        if (server.getRoomDirectory().save(server.getRoomDirectory().loadConfig(true)))
                        {
                            server.getDispatcher().setEnabled(enable);
                            resultCode = 0;
                        } else
                        {
                            // If the save fails, the node is set back to the live dispatcher state
                            // so the config tree and the running flag agree.
                            msg.putField("enable", server.getDispatcher().isEnabled() ? "On" : "Off");
                            resultCode = 1;
                        }
                    }
                    // Sync requests go out only when a successful change left the module disabled.
                    if ((resultCode == 0) && (!server.getDispatcher().isEnabled()))
                    {
                        sendToFriends(server);
                    }
                }
            } else
            {
                resultCode = 2;
            }

        } catch (Exception e)
        {
            resultCode = 1;
        }
        Message2 returnMsg = sb.clone();
        returnMsg.putField("result", String.valueOf(resultCode));
        // The result goes back in field "result". A success reaches all groups, while an error or
        // inactive-module reply reaches only the requester.
        if (resultCode == 0)
        {
            server.requestSender.broadcastToGroups(returnMsg, true);
        } else
        {
            psession.sendMessage(returnMsg);
        }
        server.sendSystemMessage(psession.getContext().getUserName() + "[ip: " + psession.getPageIndex() + "] edit friend list module -- " + resultNames[resultCode]);
    }

    private static void sendToFriends(ChatGroup server)
    {

        // Users with an empty name, guests and users without a buddy list are skipped.
        Iterator iter = server.getUserIterator();
        while (iter.hasNext())
        {
            UserSession c = (UserSession) iter.next();
            String username = c.getUserName();
            if ((username.length() > 0) && !c.isGuest())
            {
                if (c.getBuddyList() == null)
                {
                    continue;
                }
                BuddyListHelper.broadcastSyncRequest(c.getBuddyList());
            }
        }
    }
}
