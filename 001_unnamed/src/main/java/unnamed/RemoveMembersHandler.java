/*
 * Answers a room listing request by cloning it and adding one rm child per room. With a rid list,
 * only those rooms are sent. Otherwise every room that searchRooms returns for the session's chat
 * mode is sent, either all at once or one page at a time. resolveTarget picks each child's form: a
 * room-state node when dtl is "1", else the plain room node.
 */
package unnamed;

import org.apache.log4j.Logger;

public class RemoveMembersHandler extends PercentValueSupport {
    
    static {
        Logger.getLogger(RemoveMembersHandler.class);
    }
    
    /**
     * Builds the element for one room.
     *
     * @param nodeName     Element name.
     * @param includeUsers Whether the detailed room state is wanted.
     * @param caller       Caller object.
     * @param room         Room object.
     * @return return the room state with level 1 or 4 depending on the caller's
     *         access if includeUsers is true; else the regular room information.
     */
    private static Message2 resolveTarget(String nodeName, boolean includeUsers, UserSession caller, ChatRoom room) {
        Message2 msg;
        // Level 1 state is used only when the caller's group has room settings disabled and
        // checkAccess refuses the room key; every other detailed request gets level 4.
        if (includeUsers) {
            CaseInsensitiveKey record = caller.getSession().getStatsCollector().getGroup(caller.getSettings().getUserGroup());
            if (!record.getStore().isEnableRoomSettings() && !UserPermission.checkAccess(caller, room.getRoomKey())) {
                msg = room.buildRoomState(nodeName, 1);
			} else {
                msg = room.buildRoomState(nodeName, 4);
              }
        } else {
            msg = room.buildRoomNode(nodeName);
          }
        return msg;
    }
    

    /**
     * Sends the requested rooms, either by the listed ids or all rooms, optionally paged.
     *
     * @param connection Client connection.
     * @param data Message data.
     */
    @Override
    public final void handle(Connection2 connection, Object data) {
        boolean includeUsers = false;
        String keyList = "";
        boolean paged = false;

        Message2 request = (Message2) data;

        // resolve user
        ClientSession session = resolveUser(connection, data);
        if (session == null) {
            return;
        }
        ChatGroup server = session.getServer();

        // Each switch is true only for "1", ignoring case; a missing field keeps the default
        // above.
        if (request.getField("dtl") != null) {
            includeUsers = request.getField("dtl").getType().equalsIgnoreCase("1");
        }
        if (request.getField("rid") != null) {
            keyList = request.getField("rid").getType().trim();
        }
        if (request.getField("pg") != null) {
            paged = request.getField("pg").getType().equalsIgnoreCase("1");
        }
        Message2 msg = request.clone();
        if (keyList.length() > 0) {
            // Ids are split on commas without trimming each one, so "a, b" looks up "b" with its
            // leading space; ids with no room are skipped.
            for (String key : keyList.split(",")) {
                ChatRoom room = server.findRoom(key);
                if (room != null) {
                    msg.addChild(resolveTarget("rm", includeUsers, session.getContext(), room));
                }
            }
        } else {
            ChatRoom[] items = (ChatRoom[]) server.searchRooms(session.getChatMode(), "").toArray(new ChatRoom[0]);
            if (paged) {
                int itemCount = items.length;
                // A page holds 15 rooms and starts at index 0 unless rpp or pn say otherwise;
                // non-numeric values throw NumberFormatException.
                int pageSize = 15;
                int pageIndex = 0;
                if (request.getField("rpp") != null) {
                    pageSize = Integer.parseInt(request.getField("rpp").getType());
                }
                if (request.getField("pn") != null) {
                    pageIndex = Integer.parseInt(request.getField("pn").getType());
                }
                // Paginator turns the item count, page size and index into the slice bounds used
                // below and the values echoed back.
                Paginator paging = new Paginator(this, itemCount, pageSize, pageIndex);
                for (int i = paging.getStartIndex(); i < paging.getEndIndex(); ++i) {
                    ChatRoom room = items[i];
                    msg.addChild(resolveTarget("rm", includeUsers, session.getContext(), room));
                }
                // The reply echoes the page size and index as Paginator settled them, plus the
                // total page count tpn and total room count trn.
                msg.putField("rpp", String.valueOf(paging.getPageSize()));
                msg.putField("pn", String.valueOf(paging.getPageIndex()));
                msg.putField("tpn", String.valueOf(paging.getPageCount()));
                msg.putField("trn", String.valueOf(paging.getItemCount()));
			} else {
            int count = items.length;

                for (int i = 0; i < count; ++i) {
                    ChatRoom item = items[i];
                    msg.addChild(resolveTarget("rm", includeUsers, session.getContext(), item));
                }
              }
          }
        session.sendMessage(msg);
	}
}
