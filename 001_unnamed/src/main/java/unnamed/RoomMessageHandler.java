package unnamed;

/**
 * Checks a login against the group's own admin accounts. Subclasses check other accounts the
 * same way (LocalTaskHandler: the server's clients).
 */
public class RoomMessageHandler extends RoomHandlerBase {

    /**
     * Port 12 (waiting for the password check) for a non-blank user name with a non-empty
     * password that is one of the group's admins; 3 for every other case.
     */
    public ConnectionInfo2 createTask(String userName, String password,
                                      ChatGroup group, ClientSession session, String channelMemberId) {
        ConnectionInfo2 task = new ConnectionInfo2();
        task.setEnabled(password.length() == 0);
        if ((userName.trim().length() > 0) && !task.isEnabled() && group.hasAdmin(userName)) {
            task.setPort(12);
        } else {
            task.setPort(3);
        }
        return task;
    }

    /**
     * A task waiting for the check gets 5 when the password matches the admin account and 1
     * when it does not; other ports pass through. The callback always gets the result.
     */
    public void handleRequest(ConnectionInfo2 connectionInfo,
                              String userName, String password, boolean userExists,
                              ChatGroup group, ChatRoom room, ClientSession session,
                              ResponseCallback callback) {
        if (connectionInfo == null) {
            connectionInfo = createTask(userName, password, group, session, null);
        }
        if (connectionInfo.getPort() == 12) {
            UserAccount admin = group.getAdmin(userName);
            connectionInfo.setPort((admin != null) && admin.matchesPassword(password) ? 5 : 1);
        }
        callback.onError(connectionInfo, null);
    }
}
