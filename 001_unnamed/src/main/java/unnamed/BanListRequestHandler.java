/*
 * Answers a ban-list request with one page of the server's bans, sorted if the request asks for
 * it. The handler resolves the session, rejects users who are not logged in and checks the
 * user-management permission of the user's group. It then reads the paging and sort fields and
 * sends an "RBanL" reply with page counts and one "b" child for each ban on the page. A served
 * request is announced as a system message to the group; a refused request is only logged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

public class BanListRequestHandler extends PercentValueSupport {
    private static final Logger LOG = Logger
        .getLogger(BanListRequestHandler.class);

    @Override
    public final void handle(Connection2 user, Object msg) {
        ClientSession session;
        // A null from resolveUser ends handling with no reply.
        if ((session = resolveUser(user, msg)) == null) {
            return;
        }

        if (!session.isLoggedIn()) {
            MessageTypes.sendMessage(user, null);
            return;
        }

        // The permission is looked up by the name of the session's user group.
        String resource = session.getContext().getSettings().getUserGroup();

        if (session.getServer().getStatsCollector().getGroup(resource)
            .getPermission().isEnableUserManagement()) {
            // Defaults are unsorted, 15 per page and page 0. If sort is "1" and there is no "asd"
            // field, the order is descending.
            boolean sort = false;
            boolean asc = false;
            int pageSize = 15;
            int pageIndex = 0;

            Message2 action = (Message2) msg;
            ChatGroup group = session.getServer();

            if (action.getField("sort") != null) {
                sort = action.getField("sort").getValue().equals("1");
            }
            if (action.getField("asd") != null) {
                asc = action.getField("asd").getValue().equals("1");
            }
            // Integer.parseInt throws NumberFormatException on a non-numeric rpp or pn, and that
            // exception leaves handle.
            if (action.getField("rpp") != null) {
                pageSize = Integer.parseInt(action.getField("rpp").getValue());
            }
            if (action.getField("pn") != null) {
                pageIndex = Integer.parseInt(action.getField("pn").getValue());
            }

            BanReason[] supportedBuddiesNumber = group.getSessionManager()
                .getBans();

            Paginator paginator = new Paginator(this,
                supportedBuddiesNumber.length, pageSize, pageIndex);
            // Sorting copies the first getItemCount entries into a list and orders them by
            // BanReason's natural ordering. It then reverses the list for descending order, so asc
            // has an effect only when sort is "1".
            if ((sort) && (paginator.getItemCount() > 0)) {
                ArrayList range = new ArrayList();
                for (int i = 0; i < paginator.getItemCount(); i++) {
                    range.add(supportedBuddiesNumber[i]);
                }

                Collections.sort(range);

                if (!asc) {
                    Collections.reverse(range);
                }

                supportedBuddiesNumber = (BanReason[]) range
                    .toArray(new BanReason[0]);
            }

            Message2 outBuff = new Message2("RBanL");
            outBuff
                .putField("rpp", String.valueOf(paginator.getPageSize()));
            outBuff.putField("pn",
                String.valueOf(paginator.getPageIndex()));
            outBuff
                .putField("tpn", String.valueOf(paginator.getPageCount()));
            outBuff.putField("trn",
                String.valueOf(paginator.getItemCount()));

            // The page is read from the array, which may have been sorted, between the paginator's
            // start and end indexes, so both indexes must lie within that array.
            for (int i = paginator.getStartIndex(); i < paginator
                .getEndIndex(); i++) {
                outBuff.addChild(supportedBuddiesNumber[i].toMessage("b"));
            }

            session.sendMessage(outBuff);

            group.sendSystemMessage(session.getContext().getName()
                + "[ip: " + session.getPageIndex() + "] request ban list");
        } else {
            LoggerExecutor.getInstance().execute(
                new DelayedLogTask(new LogSource(LOG),
                    "RequestBanList, no permission - "
                        + session.getContext().getName(), 0));
        }
    }
}
