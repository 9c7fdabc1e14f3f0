/*
 * Handles a request to change an administrator's password and user group. handle checks login and
 * the sender's group permissions, picks the target id and group, and hashes the new password.
 * applyAdminPasswordChange then edits the matching admin node in the room directory under the
 * group lock, saves it and updates the in-memory account. Only on success does
 * sendAdminPasswordChange forward a ChangeAdminPwd message to the session store. Every outcome is
 * echoed to the sender as a result code and written to a system message.
 */
package unnamed;

import java.util.List;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class ChangeAdminPasswordHandler extends AbstractRequestHandler {
    private static final Logger log = Logger.getLogger(ChangeAdminPasswordHandler.class);
    /**
     * Indexed by the result code: 0 success, 1 admin id not found, 2 save failed or no matching
     * admin node.
     */
    private static String[] RESULT_MESSAGES = new String[]{"CHANGPWD_SUCCESS", "CHANGE_ADMINPWD_ADMIN_NOT_EXIST", "CHANGPWD_ERROR"};
    private static final ChangeAdminPasswordHandler INSTANCE = new ChangeAdminPasswordHandler();

    public static ChangeAdminPasswordHandler getInstance() {
        return INSTANCE;
    }

    private ChangeAdminPasswordHandler() {
    }

    @Override
    public final void handle(Connection2 connection, Object input) {
        Message2 message = (Message2) input;

        ClientSession session = resolveUser(connection, input);
        if (session == null) {
            return;
        }

        if (!session.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }

        ChatGroup group = session.getServer();
        CaseInsensitiveKey key = group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
        // Without basic-settings permission the attempt is only logged, and the sender gets no
        // reply.
        if (!key.getStore().isEnableBasicSettings()) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Change admin password, no permission - " + session.getContext().getName(), 0));
            return;
        }

        int result;
        String newPassword = null;
        String md5Password = "";
        String group2 = null;
        String id;
        // Only a group with system management may target another admin through id and ugp;
        // otherwise the sender's own name and group are used.
        if (key.getStore().isEnableSystemManagement() && message.getField("id") != null) {
            id = message.getField("id").getType();
        } else {
            id = session.getContext().getName();
        }
        if (key.getStore().isEnableSystemManagement() && message.getField("ugp") != null) {
            group2 = message.getField("ugp").getType();
        } else {
            group2 = session.getContext().getSettings().getUserGroup();
        }

        result = 0;
        if (message.getField("newpwd") != null) {
            newPassword = message.getField("newpwd").getType();
            // An empty newpwd leaves md5Password empty, so the existing password is kept further
            // down.
            if (newPassword.length() > 0) {
                md5Password = ServerBootstrap2.cacheStore.md5(newPassword);
            }
        }

        UserAccount account = group.getAdmin(id);
        if (account == null) {
            result = 1;
        } else {
            // To keep the old password, a stored hash is reused as is and a plain stored value is
            // hashed, so the value saved is always a hash.
            if (md5Password.length() == 0) {
                if (account.isEncrypted()) {
                    md5Password = account.getPassword();
                } else {
                    md5Password = ServerBootstrap2.cacheStore.md5(account.getPassword());
                }
            }

            // Perform changes.
            result = applyAdminPasswordChange(group, account, id, md5Password, group2);
        }

        if (result == 0) {
            // Only a successful change is forwarded, carrying the hash and the new group.
            sendAdminPasswordChange(group, id, md5Password, group2);
        }

        Message2 reply = message.clone();
        reply.putField("result", String.valueOf(result));
        session.sendMessage(reply);

        // Example: result 1 appends CHANGE_ADMINPWD_ADMIN_NOT_EXIST after the sender's name, page
        // index and target id.
        group.sendSystemMessage(session.getContext().getName() + "[ip: " + session.getPageIndex() + "] change admin " + id
                + " password -- " + RESULT_MESSAGES[result]);
    }

    public static void sendAdminPasswordChange(ChatGroup group, String user, String md5Password, String group2) {
        Message2 message = new Message2("ChangeAdminPwd");
        message.putField("un", user);
        message.putField("md5pwd", md5Password);
        message.putField("ugp", group2);
        // Wrapped with the group name before it is handed to the session store.
        Message2 payload = MessageBuilder.build(group.getGroupName(), message);
        ServerBootstrap2.getSessionStore().onRequest(payload);
    }

    public static int applyAdminPasswordChange(ChatGroup group, UserAccount account, String user, String md5Password, String group2) {
        // Stays 2 when no node under Users/admin matches user, ignoring case.
        int result = 2;
        // Captured before the lock so that a failed save can put the node's fields back to the
        // account's current values.
        String originalPassword = account.getPassword();
        boolean originalMd5 = account.isEncrypted();
        String originalGroup = account.getRole();
        synchronized (group.getLock()) {
            Message2 admins = group.getRoomDirectory().load(true).findChild("Users").findChild("admin");
            for (Message2 child : (List<Message2>) admins.getChildren()) {
                Message2 admin = child;
                String un = admin.getField("name").getType();
                if (un.equalsIgnoreCase(user)) {
                    admin.putField("passwd", md5Password);
                    admin.putField("md5", "On");
                    admin.putField("userGroup", group2);
                    // The account object changes only after the save succeeds; on failure the
                    // node's three fields are restored instead.
                    if (group.getRoomDirectory().save(group.getRoomDirectory().load(true))) {
                        account.setPassword(md5Password);
                        account.setEncrypted(true);
                        account.setRole(group2);
                        result = 0;
                    } else {
                        admin.putField("passwd", originalPassword);
                        admin.putField("md5", originalMd5 ? "On" : "Off");
                        admin.putField("userGroup", originalGroup);
                        result = 2;
                    }
                    break;
                }
            }

            if (result == 0) {
                // Runs only after a successful save, still holding the group lock.
                group.getStatsCollector().updateAccount(group, user, group2);
            }

            return result;
        }
    }
}
