package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Adds the user "bid" to the caller's buddy group "gid" (the counterpart of DelBuddy): the buddy
 * leaves any other group it was in, the buddy list is saved, and the reply (the request with
 * "un" and "r": 0 added, 1 no such group) is published to the caller's other sessions.
 */
public final class AddBuddyHandler extends AbstractRequestHandler {

    @Override
    public final void handle(Connection2 connection, Object data) {

        Message2 request = (Message2) data;

        ClientSession session = resolveUser(connection, data);
        if (session == null) {
            return;
        }

        if (!session.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }

        // same availability checks as DelBuddy
        ChatGroup server = session.getServer();
        if (server == null || server.getDriver().isEnabled() || !server.getDispatcher().isRunning()) {
            return;
        }

        if (session.getContext().isGuest()) {
            return;
        }

        String buddyId = request.getField("bid").getType();
        String groupId = request.getField("gid").getType();
        ServerRegistry buddyList = session.getContext().getBuddyList();
        BuddyGroup group = buddyList.get(groupId);
        int ret = 1;
        if (group != null) {
            ConnectionInfo entry = null;
            BuddyGroup[] groups = buddyList.getGroups();
            for (int i = 0; i < groups.length; i++) {
                ConnectionInfo old = groups[i].removeBuddy(buddyId);
                if (old != null) {
                    entry = old;
                }
            }
            // pending change for the save: 1 a new row, 2 an update of a stored one
            if (entry == null) {
                entry = new ConnectionInfo(group.getId(), buddyId, buddyId, false, 1);
            } else {
                entry.setTitle(group.getId());
                if (entry.getCounter() != 1) {
                    entry.setCounter(2);
                }
            }
            group.addBuddy(entry);
            BuddyListHelper.broadcastSyncRequest(buddyList);
            ret = 0;
        }

        Message2 message = request.clone();
        message.putField("un", session.getContext().getUserName());
        message.putField("r", String.valueOf(ret));
        session.sendMessage(message);

        if (ret == 0) {
            Message2 msg = MessageBuilder.build(session.getContext().getSession().getGroupName(), message);
            ServerBootstrap2.getSessionStore().onRequest(msg);
        }
    }
}
