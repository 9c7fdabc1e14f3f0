/*
 * Answers a traffic query from a logged-in client with a "Traffic" message that holds the
 * requested time window and rows of time and count. The handler checks the login, then the
 * monitor-panel permission of the caller's user group, and then reads the st and et fields as
 * longs. If the request has no top-level tp field, each child names a rid and its own period type,
 * and queryUserTraffic fills an "r" row with that id's traffic. If tp is present,
 * queryGroupTraffic fetches one group-wide list and one of two append helpers formats it. Every
 * helper adds rows to the message it is given and returns that same message.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ChatTrafficHandler extends AbstractRequestHandler {

    private static final Logger logger = Logger.getLogger(ChatTrafficHandler.class);

    @Override
    public final void handle(Connection2 connection, Object data) {
        Message2 request = (Message2) data;
        ClientSession session;
        if ((session = resolveUser(connection, data)) == null) {
            return;
        }

        if (!session.isLoggedIn()) {
            // A session that is not logged in gets a MessageTypes reply, and no storage query
            // runs.
            MessageTypes.sendMessage(connection, null);
            return;
        }
        ChatGroup group = session.getServer();

        String userName = session.getContext().getUserName();
        // Permission is taken from the caller's user group. A denied request is logged
        // and gets no reply.
        if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableMonitorPanel()) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("get chat traffic, no permission - ").append(userName).toString(), 0));
            return;
        }

        // Both st and et must be present and numeric, because Long.parseLong throws on text that
        // is not a number before any reply is built.
        long startTime = Long.parseLong(request.getField("st").getType());
        long endTime = Long.parseLong(request.getField("et").getType());

        Message2 result = new Message2("Traffic");
        result.putField("st", String.valueOf(startTime));
        result.putField("et", String.valueOf(endTime));

        // The presence of a top-level tp picks the mode: absent means per-id queries driven by the
        // children, present means one group-wide query.
        if (request.getField("tp") == null) {
            Iterator iterator = request.getChildren().iterator();
            while (iterator.hasNext()) {
                Message2 row = new Message2("r");
                Message2 child = (Message2) iterator.next();
                // Each child carries its own tp, so periods can differ within one reply, e.g. one
                // child with tp 0 gets daily rows and another with tp 3 gets yearly rows.
                int type = Integer.parseInt(child.getField("tp").getType());
                long rid = Long.parseLong(child.getField("rid").getType());
                row.putField("rid", String.valueOf(rid));

                result.addChild(queryUserTraffic(group, rid, type, startTime, endTime, row));
            }
        } else {
            int type = Integer.parseInt(request.getField("tp").getType());
            List list = queryGroupTraffic(group, type, startTime, endTime);
            // When the edition's retry count is above 1, each row also carries the record's server
            // id as sid; otherwise rows hold only t and c.
            result = com.alsara.jchat.ServerBootstrap2.getEditionChecker().getEdition().getRetryCount() > 1 ? appendSentTraffic(list, result) : appendTraffic(list, result);
        }
        session.sendMessage(result);
    }

    /**
     * Type is the period: 0 daily, 1 weekly, 2 monthly, 3 yearly; any other value returns an empty list.
     */
    private static List queryGroupTraffic(ChatGroup group, int type, long startTime, long endTime) {
        List list = new ArrayList();
        DefaultHandlerTwo range = new DefaultHandlerTwo();
        range.setStartTime(startTime);
        range.setEndTime(endTime);
        if (type == 0) {
            list = group.getStorage().getGroupTrafficDaily(range);
        } else if (type == 1) {
            list = group.getStorage().getGroupTrafficWeekly(range);
        } else if (type == 2) {
            list = group.getStorage().getGroupTrafficMonthly(range);
        } else if (type == 3) {
            list = group.getStorage().getGroupTrafficYearly(range);
        }
        return list;
    }

    /**
     * Writes one trf child per record with fields sid, t and c; each list element must be a
     * StringValue or the cast throws.
     */
    private static Message2 appendSentTraffic(List list, Message2 message) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Message2 row = new Message2("trf");
            StringValue record = (StringValue) iterator.next();
            row.putField("sid", record.getServerId());
            row.putField("t", String.valueOf(record.getTime()));
            row.putField("c", String.valueOf(record.getCount()));
            message.addChild(row);
        }

        return message;
    }

    /**
     * Same row layout as appendSentTraffic, but without the sid field.
     */
    private static Message2 appendTraffic(List list, Message2 message) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Message2 row = new Message2("trf");
            StringValue record = (StringValue) iterator.next();
            row.putField("t", String.valueOf(record.getTime()));
            row.putField("c", String.valueOf(record.getCount()));
            message.addChild(row);
        }

        return message;
    }

    /**
     * Fetches one id's room traffic for a period type and appends a trf row per record to the
     * given row message, which the caller then adds under the reply. A type outside 0 to 3 leaves
     * the list empty, so the row keeps only its rid field.
     */
    private static Message2 queryUserTraffic(ChatGroup group, long userId, int type, long startTime, long endTime, Message2 message) {
        ChannelInfo info = new ChannelInfo();
        info.setUserId(userId);
        info.setStartTime(startTime);
        info.setEndTime(endTime);
        List list = new ArrayList();
        if (type == 0) {
            list = group.getStorage().getRoomTrafficDaily(info);
        } else if (type == 1) {
            list = group.getStorage().getRoomTrafficWeekly(info);
        } else if (type == 2) {
            list = group.getStorage().getRoomTrafficMonthly(info);
        } else if (type == 3) {
            list = group.getStorage().getRoomTrafficYearly(info);
        }

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Message2 row = new Message2("trf");
            // Room traffic records are read as DefaultSessionHandler, unlike the StringValue
            // records from the group queries.
            DefaultSessionHandler record = (DefaultSessionHandler) iterator.next();
            row.putField("t", String.valueOf(record.getTime()));
            row.putField("c", String.valueOf(record.getCount()));
            message.addChild(row);
        }

        return message;
    }
}
