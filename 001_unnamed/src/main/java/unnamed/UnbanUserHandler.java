/*
 * Handles a room unban request: for every user when field a is "1", otherwise for one user parsed
 * from the request. The filter's numeric result selects a message from UNBAN_MESSAGES for the
 * system log and is returned in field r of a copy of the request.
 */
package unnamed;

public final class UnbanUserHandler extends AdminHandler
{
    /**
     * Filter results index this array, so they must lie in 0 to 3.
     */
    private static String[] UNBAN_MESSAGES = { "ROOM_UNBAN_USER_SUCCESS", "ROOM_UNBAN_USER_ALLREADY_BAN", "ROOM_UNBAN_USER_ERROR", "ROOM_UNBAN_USER_NOT_IN_BANLIST" };

    private static final UnbanUserHandler INSTANCE = new UnbanUserHandler();

    public static UnbanUserHandler getInstance() {
        return INSTANCE;
    }

    private UnbanUserHandler()
    {
    }

    @Override
    public final void handleRequest(Connection2 connection, Object message) {
        Message2 param = (Message2)message;

        HostedPlayerProxy playerInfo = resolveRoom(connection, message);
        if (playerInfo == null) {
            return;
        }
        if (!playerInfo.isLoggedIn()) {
            // A caller who is not logged in gets sendMessage with null, and nothing is unbanned.
            MessageTypes.sendMessage(connection, null);
            return;
        }

        ChatGroup channel = playerInfo.getServer();
        ChatRoom room = playerInfo.getRoom();
        if (room == null) {
            return;
        }

        // Only hidden users, room admins and users connected to the room go on; anyone else gets
        // no reply.
        if ((!playerInfo.getContext().isHidden()) && (!room.isAdmin(playerInfo.getContext())) && (!room.isUserConnected(playerInfo.getContext())))
        {
            return;
        }

        int key = 0;

        boolean all = false;
        // A missing a field means a single-user unban.
        if (param.getField("a") != null) {
            all = param.getField("a").getType().equals("1");
        }

        if (all) {
            key = room.getFilter().unbanAll();
            channel.sendSystemMessage(new StringBuilder(String.valueOf(playerInfo.getContext().getDisplayName())).append("[ip: ").append(playerInfo.getPageIndex()).append("] unban all room users ").append(" -- ").append(UNBAN_MESSAGES[key]).toString());
        }
        else {
            // The parsed target is turned into a RangeEntry for the filter and into a BanReason,
            // with the caller's display name, for the log text.
            BanRecord user = parseBanRecord(param);

            RangeEntry entry = toRangeEntry(user);
            BanReason text = toBanReason(user, playerInfo.getContext().getDisplayName());

            key = room.getFilter().unban(entry);

            channel.sendSystemMessage(new StringBuilder(String.valueOf(playerInfo.getContext().getDisplayName())).append("[ip: ").append(playerInfo.getPageIndex()).append("] unban room user ").append(text).append(" -- ").append(UNBAN_MESSAGES[key]).toString());
        }

        Message2 response = param.clone();
        response.putField("r", String.valueOf(key));
        playerInfo.sendMessage(response);
    }
}
