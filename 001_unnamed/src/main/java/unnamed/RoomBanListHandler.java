/*
 * Singleton handler that returns one page of a room's ban list as an RMBL message. Only a
 * logged-in player who is hidden, a room admin, or connected to the room gets a reply. The paging
 * fields rpp and pn default to 15 and 0, and Paginator supplies the page bounds and counts. With
 * sort set to 1, the bans are sorted by their natural order, descending unless asd is 1. Each
 * served request is also reported to the group as a system message.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public final class RoomBanListHandler extends PercentValueSupport {

    private static final RoomBanListHandler getInstance = new RoomBanListHandler();

    public static RoomBanListHandler getInstance() {
        return getInstance;
    }

    private RoomBanListHandler() {
    }

    @Override
    public final void handle(Connection2 connection, Object data) {
        Message2 request = (Message2) data;
        HostedPlayerProxy player;
        if ((player = resolveRoom(connection, data)) == null) {
            return;
        }

        if (!player.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }

        ChatGroup group = player.getServer();
        ChatRoom room = player.getRoom();

        if (!player.getContext().isHidden() && !room.isAdmin(player.getContext()) && !room.isUserConnected(player.getContext())) {
            return;
        }

        boolean sort = false;
        boolean ascending = false;
        int rowsPerPage = 15;
        int pageNumber = 0;

        if (request.getField("sort") != null) {
            sort = request.getField("sort").getType().equals("1");
        }
        if (request.getField("asd") != null) {
            ascending = request.getField("asd").getType().equals("1");
        }
        if (request.getField("rpp") != null) {
            // A non-numeric rpp or pn makes Integer.parseInt throw, and no reply is sent.
            rowsPerPage = Integer.parseInt(request.getField("rpp").getType());
        }
        if (request.getField("pn") != null) {
            pageNumber = Integer.parseInt(request.getField("pn").getType());
        }

        BanReason[] bans = room.getFilter().getAll();
        // Paginator receives the raw request values. The page size, index and count sent back are
        // read from Paginator, not from the request.
        Paginator paginator = new Paginator(this, bans.length, rowsPerPage, pageNumber);

        if (sort && paginator.getItemCount() > 0) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < paginator.getItemCount(); ++i) {
                list.add(bans[i]);
            }
            // Collections.sort needs BanReason elements to be Comparable. All itemCount bans are
            // sorted before the page is cut, so a page follows the sorted order of the whole list.
            Collections.sort(list);
            if (!ascending) {
                Collections.reverse(list);
            }
            bans = (BanReason[]) list.toArray(new BanReason[0]);
        }

        Message2 result = new Message2("RMBL");
        result.putField("rid", room.getRoomKey());

        result.putField("rpp", String.valueOf(paginator.getPageSize()));
        result.putField("pn", String.valueOf(paginator.getPageIndex()));
        result.putField("tpn", String.valueOf(paginator.getPageCount()));
        result.putField("trn", String.valueOf(paginator.getItemCount()));

        for (int i = paginator.getStartIndex(); i < paginator.getEndIndex(); ++i) {
            result.addChild(bans[i].toMessage("b"));
        }

        player.sendMessage(result);

        // The report shows the getPageIndex value as ip, the same way the other request logs do.
        group.sendSystemMessage(new StringBuilder(String.valueOf(player.getContext().getUserName())).append("[ip: ").append(player.getPageIndex()).append("] request room ban list").toString());
    }
}
