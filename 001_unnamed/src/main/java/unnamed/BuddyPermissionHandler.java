/*
 * Changes the logged-in user's buddy list on request and echoes the result back. After the
 * session, login, group and guest checks, the a field picks one of two edits. A nonzero a drops
 * the buddy from every group. A zero a moves the buddy from the group named by gid into the
 * "stranger" group. The reply is a clone of the request carrying the user name and an r code, and
 * a code of 0 also passes a copy, built with the session's group name, to the session store.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class BuddyPermissionHandler extends AbstractRequestHandler {

    /**
     * Modifies friend relationship.
     *
     * @param connection Client connection.
     * @param data Message data.
     */
    @Override
    public final void handle(Connection2 connection, Object data) {

        Message2 request = (Message2) data;

        // resolve user
        ClientSession session = resolveUser(connection, data);
        if (session == null) {
            return;
        }

        // not logged in
        if (!session.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }

        // server must be available
        ChatGroup server = session.getServer();
        // Returns without any reply when the session has no group, when the group's driver reports
        // enabled, or when its dispatcher is not running.
        if (server == null || server.getDriver().isEnabled() || !server.getDispatcher().isRunning()) {
            return;
        }

        if (session.getContext().isGuest()) {
            // refuse friend request for guest
            return;
        }

        int ret = 0;
        // Both bid and gid are read without a null check, so a request missing either throws here;
        // only a is optional and defaults to 0.
        String buddyId = request.getField("bid").getType();
        String groupId = request.getField("gid").getType();
        int action = 0;
        if (request.getField("a") != null) {
            action = Integer.parseInt(request.getField("a").getType());
        }
        // Any nonzero a, e.g. "2", takes the drop branch, which reports 0 even when no group held
        // the buddy.
        if (action != 0) {
            // drop the buddy from every group
            ServerRegistry buddyList = session.getContext().getBuddyList();
            BuddyGroup[] groups = buddyList.getGroups();
            for (int i = 0; i < groups.length; i++) {
                BuddyGroup group = groups[i];
                ConnectionInfo entry = group.getBuddy(buddyId);
                if (entry != null) {
                    // An entry whose counter is 1 is removed outright; any other entry is kept but
                    // its counter becomes 3.
                    if (entry.getCounter() == 1) {
                        group.removeBuddy(buddyId);
                    } else {
                        entry.setCounter(3);
                    }
                }
            }
            ret = 0;
        } else {
            // move the buddy from the given group to the "stranger" group
            ServerRegistry buddyList = session.getContext().getBuddyList();
            // ret starts at 1 and turns 0 only if the gid group exists and actually held the
            // buddy, so an unknown group or buddy skips the move and reports 1.
            ret = 1;
            BuddyGroup group = buddyList.get(groupId);
            ConnectionInfo entry = null;
            if (group != null && (entry = group.removeBuddy(buddyId)) != null) {
                ret = 0;
            }
            if (ret == 0) {
                BuddyGroup strangers = buddyList.get("stranger");
                strangers.addBuddy(entry);
                entry.setTitle(strangers.getId());
                // After the move an entry with counter 1 keeps it; any other gets counter 2.
                if (entry.getCounter() != 1) {
                    entry.setCounter(2);
                }
            }
        }
        Message2 message = request.clone();
        message.putField("un", session.getContext().getUserName());
        message.putField("r", String.valueOf(ret));
        session.sendMessage(message);

        // notify relative session
        if (ret == 0) {
            Message2 msg = MessageBuilder.build(session.getContext().getSession().getGroupName(), message);
            ServerBootstrap2.getSessionStore().onRequest(msg);
        }
    }
}
