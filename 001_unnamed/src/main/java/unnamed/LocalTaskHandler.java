/*
 * Checks a login against the server's client accounts. ChatRouter.routeTask passes the password as
 * nickName. createTask sets port 12 only when the user name is not blank, that value is non-empty
 * and ServerBootstrap2 has the client; otherwise it sets 3. handleRequest turns 12 into 5 on a
 * password match or 1 on a mismatch, then hands the task to the callback.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class LocalTaskHandler extends RoomMessageHandler {
    @Override
    public final ConnectionInfo2 createTask(String userName, String nickName,
                                            ChatGroup group, ClientSession session, String channelMemberId) {
        ConnectionInfo2 task = new ConnectionInfo2();
        task.setPort(3);

        // The enabled flag records an empty nickName and skips the client lookup below.
        task.setEnabled(nickName.length() == 0);

        if (userName.trim().length() == 0) {
            task.setPort(3);
        } else if (task.isEnabled()) {
            task.setPort(3);
        } else {
            if (ServerBootstrap2.hasClient(userName)) {
                task.setPort(12);
            } else {
                task.setPort(3);
            }
        }

        return task;
    }

    @Override
    public final void handleRequest(ConnectionInfo2 connectionInfo,
                                    String userName, String nickName, boolean userExists,
                                    ChatGroup group, ChatRoom room, ClientSession session,
                                    ResponseCallback callback) {
        // A task passed in skips createTask, and any port other than 12 reaches the callback
        // unchanged.
        if (connectionInfo == null) {
            connectionInfo = createTask(userName, nickName, group, session, null);
        }
        if (connectionInfo.getPort() == 12) {

            UserAccount client = ServerBootstrap2.findClient(userName);

            if (client.matchesPassword(nickName)) {
                connectionInfo.setPort(5);
            } else {
                connectionInfo.setPort(1);
            }
        }
        callback.onError(connectionInfo, null);
    }
}
