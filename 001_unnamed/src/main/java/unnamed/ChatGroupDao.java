/*
 * Reads and writes one chat group's data (users, rooms, gifts, bans, configuration XML, traffic
 * statistics, payment and activity logs) through AbstractDbOperator statements opened on the
 * ProxoolConnectionPool held in the chatGroup field. Most public methods open their own operator,
 * bind the group id read from the room object of RoomHandlerBase, run one statement and close the
 * operator in finally. Private helpers such as addFriend, loadRoomBanList and saveDatabaseConfig
 * instead reuse the operator their caller passes in and leave closing to it. Failures are logged
 * through LoggerExecutor or EventBus and turned into false, 0, null or an empty collection;
 * readRoom is the exception, as it rethrows to getRoom and getAllRooms. Message and group log
 * entries are queued in memory and written in one batch by the matching flush method, and several
 * statements are assembled from optional filters, so placeholders must be appended in the same
 * order their values are bound.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import java.util.BitSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Extends RoomHandlerBase, whose no-argument getRoom() returns the ChatGroup that scopes each
 * statement here. The group id is read from that object on every call, so an instance follows
 * whatever group getRoom() reports at that moment. The pool, by contrast, stays fixed until
 * setDatabase replaces it.
 */
public class ChatGroupDao extends RoomHandlerBase
{

    /**
     * Static and shared by every instance. Failures are not written through it directly: it is
     * wrapped in LogSource or LogCategory and handed to LoggerExecutor or EventBus, together with
     * the message text and the value 2.
     */
    private final static Logger logger = Logger.getLogger(ChatGroupDao.class);
    /**
     * Pending MessageLog entries for flushMessageLogs, kept in a raw list and cast back when
     * flushed. CopyOnWriteArrayList gives each iterator a snapshot. addMessageLog can therefore
     * run while a flush walks the list, and the flush can remove entries during its walk without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList entries = new CopyOnWriteArrayList();
    /**
     * Pending GroupLog entries for flushGroupLogs. They have the same snapshot behaviour as the
     * message queue: addGroupLog appends and the flush drains.
     */
    private final CopyOnWriteArrayList items = new CopyOnWriteArrayList();
    /**
     * Despite its name, this is the connection pool that every AbstractDbOperator in this class is
     * built on. getDbConfig returns it and setDatabase replaces it. sendOrReply and
     * sendRoomMessage declare a ChatGroup parameter with the same name, which hides this field
     * inside them.
     */
    private ProxoolConnectionPool chatGroup;

    /**
     * Only stores the pool. Nothing is read from the database here, and the group is taken from
     * RoomHandlerBase at call time, so construction does not need the room to be set yet.
     */
    public ChatGroupDao(ProxoolConnectionPool chatGroup)
    {
        this.chatGroup = chatGroup;
    }

    /** The group whose rows this DAO reads and writes (the room of RoomHandlerBase). */
    private ChatGroup getChatGroup() { return getRoom(); }

    /**
     * Returns the same object as getChatGroup(). The room, room traffic and several log inserts
     * use this accessor and read the id with getChatGroupId().
     */
    private ChatGroup chatGroup() { return getRoom(); }

    /**
     * Returns the same object again. The read-only configuration, log and traffic queries use it:
     * they read the id with getId() and take the group name and owner from it for log events.
     */
    private ChatGroup getGroup() { return getRoom(); }

    /**
     * Wraps every ban, as a "b" element, under one "bl" element. It stores the resulting text as a
     * single row for the group. An empty array still reaches the insert.
     */
    private boolean addBanList(final BanReason[] banList)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            // Builds a root element named bl with one b child per ban, each produced by the ban's
            // toMessage. getBanList parses this same shape back, turning every child into a
            // BanReason with fromNode.
            final Message2 banListMessageRequest = new Message2("bl");
            for (final BanReason b : banList)
            {
                // An empty array still yields a bl element with no children, which getBanList
                // later reads as an empty list.
                banListMessageRequest.addChild(b.toMessage("b"));
            }
            // Plain insert with no existence check. updateBanList reaches this only after its own
            // update changed no row.
            abstractDbOperatorSimple.prepare("insert into ban_list(chat_group_id,xml_data) values(?,?)");
            // A non-numeric group id makes Long.parseLong throw NumberFormatException, which the
            // catch below logs and turns into false.
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(2, banListMessageRequest.toString());
            // executeUpdate returns the affected row count, and anything above zero counts as
            // stored.
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            // The logged text carries the exception's toString, and the failure is reported to the
            // caller as false rather than thrown.
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add ban list error: " + e, 2));
            success = false;
        }
        finally
        {
            // Runs on success and on failure alike, so the operator opened above is closed on
            // every path.
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Only queues the entry in memory; it reaches group_log the next time flushGroupLogs runs.
     * CopyOnWriteArrayList.add always returns true, so the result says nothing about the database.
     */
    public final boolean addGroupLog(final GroupLog groupLog)
    {
        return this.items.add(groupLog);
    }

    /**
     * Stores one user-count sample for this server and group at dateTime. The insert runs first.
     * Any exception it throws, not only a clash with an existing row, switches the same operator
     * to an update of user_count keyed by server, group and dateTime. Two calls with the same
     * dateTime therefore leave the second count in the row. The monthly, weekly and yearly rollups
     * below read these samples.
     */
    public final boolean addGroupTrafficDaily(final int userCount, final long dateTime)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("INSERT INTO group_traffic_daily(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
            // The server id is the app id from ServerBootstrap2's server configuration. The
            // rollups filter on the same value, so each server's samples are summed separately.
            abstractDbOperatorSimple.setString(1, ServerBootstrap2.getServerConfig().getAppId());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setInt(3, userCount);
            // dateTime is stored as given; the rollup methods compare it numerically against their
            // window bounds.
            abstractDbOperatorSimple.setLong(4, dateTime);
            try
            {
                // Success needs at least one affected row.
                if (abstractDbOperatorSimple.executeUpdate() > 0)
                {
                    success = true;
                }
            }
            catch (final Exception e)
            {
                // the row may already exist, so update it instead
                abstractDbOperatorSimple.prepare("update group_traffic_daily set user_count=? where server_id=? and chat_group_id=? and date_time=?");
                // Positions differ from the insert because user_count now sits in the SET clause,
                // ahead of the three key columns.
                abstractDbOperatorSimple.setInt(1, userCount);
                abstractDbOperatorSimple.setString(2, ServerBootstrap2.getServerConfig().getAppId());
                abstractDbOperatorSimple.setLong(3, Long.parseLong(this.getChatGroup().getGroupId()));
                abstractDbOperatorSimple.setLong(4, dateTime);
                // An update that matches no row returns 0 without throwing, so success stays
                // false. An exception here goes to the outer handler and is logged.
                if (abstractDbOperatorSimple.executeUpdate() > 0)
                {
                    success = true;
                }
            }
        }
        catch (final Exception e)
        {
            // Catches failures before or after the inner try, such as a non-numeric group id, or
            // an update that throws after the insert already failed.
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add group traffic daily error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Rolls daily samples into one group_traffic_monthly row. The window is [dateTime - 7200000,
     * dateTime); the SUM over it is divided by 24.0 and rounded up. Example: samples summing to 50
     * give ceil(50 / 24.0) = ceil(2.08) = 3, stored at dateTime. The insert-then-update handling
     * is the same as in addGroupTrafficDaily.
     */
    public final boolean addGroupTrafficMonthly(final long dateTime)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("SELECT sum(user_count) FROM group_traffic_daily WHERE server_id=? AND chat_group_id=? AND date_time>=? AND date_time<?");
            abstractDbOperatorSimple.setString(1, ServerBootstrap2.getServerConfig().getAppId());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            // The lower bound is inclusive and the upper bound exclusive, so a sample stamped
            // exactly at dateTime is not part of this window.
            abstractDbOperatorSimple.setLong(3, dateTime - 7200000L);
            abstractDbOperatorSimple.setLong(4, dateTime);
            // SUM yields one row even when no sample matches. Its value is then SQL NULL, which
            // getInt reads as 0.
            final ResultSet resultSet = abstractDbOperatorSimple.executeQuery();
            int userCountDailySum = 0;
            // The aggregate returns a single row, so one next() is enough.
            if (resultSet.next())
            {
                // average of the daily samples in the window, rounded up
                userCountDailySum = (int) Math.ceil(resultSet.getInt(1) / 24.0);
            }
            // A zero or negative average skips the write and the method returns false, so an empty
            // window leaves no row behind.
            if (userCountDailySum > 0)
            {
                // The same operator is re-prepared for the insert; the query's result set is not
                // read again after this point.
                abstractDbOperatorSimple.prepare("INSERT INTO group_traffic_monthly(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
                abstractDbOperatorSimple.setString(1, ServerBootstrap2.getServerConfig().getAppId());
                abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
                abstractDbOperatorSimple.setInt(3, userCountDailySum);
                abstractDbOperatorSimple.setLong(4, dateTime);
                try
                {
                    // Insert first. On any exception, the catch rewrites the row keyed by server,
                    // group and dateTime with the new average.
                    if (abstractDbOperatorSimple.executeUpdate() > 0)
                    {
                        success = true;
                    }
                }
                catch (final Exception e)
                {
                    // the row may already exist, so update it instead
                    abstractDbOperatorSimple.prepare("update group_traffic_monthly set user_count=? where server_id=? and chat_group_id=? and date_time=?");
                    // Writes the same rounded average that the insert tried to store.
                    abstractDbOperatorSimple.setInt(1, userCountDailySum);
                    abstractDbOperatorSimple.setString(2, ServerBootstrap2.getServerConfig().getAppId());
                    abstractDbOperatorSimple.setLong(3, Long.parseLong(this.getChatGroup().getGroupId()));
                    abstractDbOperatorSimple.setLong(4, dateTime);
                    if (abstractDbOperatorSimple.executeUpdate() > 0)
                    {
                        success = true;
                    }
                }
            }
        }
        catch (final Exception e)
        {
            // Covers the query, the id parse and a failing update in the inner catch; each of
            // these ends as false.
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add group traffic monthly error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Same flow as addGroupTrafficMonthly, but with the window [dateTime - 1800000, dateTime) and
     * a divisor of 6.0, writing to group_traffic_weekly. Example: samples summing to 13 give
     * ceil(13 / 6.0) = ceil(2.17) = 3.
     */
    public final boolean addGroupTrafficWeekly(final long dateTime)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            // Reads the daily table, not a rollup table, so each rollup is computed independently
            // from the raw samples.
            abstractDbOperatorSimple.prepare("SELECT sum(user_count) FROM group_traffic_daily WHERE server_id=? AND chat_group_id=? AND date_time>=? AND date_time<?");
            abstractDbOperatorSimple.setString(1, ServerBootstrap2.getServerConfig().getAppId());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            // Only the lower bound differs from the monthly window; the upper bound is again
            // exclusive.
            abstractDbOperatorSimple.setLong(3, dateTime - 1800000L);
            abstractDbOperatorSimple.setLong(4, dateTime);
            final ResultSet resultSet = abstractDbOperatorSimple.executeQuery();
            int userCountDailySum = 0;
            if (resultSet.next())
            {
                // average of the daily samples in the window, rounded up
                userCountDailySum = (int) Math.ceil(resultSet.getInt(1) / 6.0);
            }
            // Any positive sum gives at least 1 after ceil, so only a sum of zero or less skips
            // the insert.
            if (userCountDailySum > 0)
            {
                abstractDbOperatorSimple.prepare("INSERT INTO group_traffic_weekly(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
                abstractDbOperatorSimple.setString(1, ServerBootstrap2.getServerConfig().getAppId());
                abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
                abstractDbOperatorSimple.setInt(3, userCountDailySum);
                abstractDbOperatorSimple.setLong(4, dateTime);
                try
                {
                    if (abstractDbOperatorSimple.executeUpdate() > 0)
                    {
                        success = true;
                    }
                }
                catch (final Exception e)
                {
                    // the row may already exist, so update it instead
                    abstractDbOperatorSimple.prepare("update group_traffic_weekly set user_count=? where server_id=? and chat_group_id=? and date_time=?");
                    // The update carries the same averaged value and the same key columns as the
                    // failed insert.
                    abstractDbOperatorSimple.setInt(1, userCountDailySum);
                    abstractDbOperatorSimple.setString(2, ServerBootstrap2.getServerConfig().getAppId());
                    abstractDbOperatorSimple.setLong(3, Long.parseLong(this.getChatGroup().getGroupId()));
                    abstractDbOperatorSimple.setLong(4, dateTime);
                    if (abstractDbOperatorSimple.executeUpdate() > 0)
                    {
                        success = true;
                    }
                }
            }
        }
        catch (final Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add group traffic weekly error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Same flow, with the window [dateTime - 86400000, dateTime) and a divisor of 288.0, writing
     * to group_traffic_yearly. Example: samples summing to 1000 give ceil(1000 / 288.0) =
     * ceil(3.47) = 4. A sum of 1 still gives 1.
     */
    public final boolean addGroupTrafficYearly(final long dateTime)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("SELECT sum(user_count) FROM group_traffic_daily WHERE server_id=? AND chat_group_id=? AND date_time>=? AND date_time<?");
            abstractDbOperatorSimple.setString(1, ServerBootstrap2.getServerConfig().getAppId());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            // The widest of the three windows. Each rollup reads group_traffic_daily and never the
            // other rollup tables.
            abstractDbOperatorSimple.setLong(3, dateTime - 86400000L);
            abstractDbOperatorSimple.setLong(4, dateTime);
            final ResultSet resultSet = abstractDbOperatorSimple.executeQuery();
            int userCountDailySum = 0;
            if (resultSet.next())
            {
                // average of the daily samples in the window, rounded up
                userCountDailySum = (int) Math.ceil(resultSet.getInt(1) / 288.0);
            }
            // The rounded value is zero only when the sum itself is zero or less.
            if (userCountDailySum > 0)
            {
                abstractDbOperatorSimple.prepare("INSERT INTO group_traffic_yearly(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
                abstractDbOperatorSimple.setString(1, ServerBootstrap2.getServerConfig().getAppId());
                abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
                abstractDbOperatorSimple.setInt(3, userCountDailySum);
                abstractDbOperatorSimple.setLong(4, dateTime);
                try
                {
                    if (abstractDbOperatorSimple.executeUpdate() > 0)
                    {
                        success = true;
                    }
                }
                catch (final Exception e)
                {
                    // the row may already exist, so update it instead
                    abstractDbOperatorSimple.prepare("update group_traffic_yearly set user_count=? where server_id=? and chat_group_id=? and date_time=?");
                    abstractDbOperatorSimple.setInt(1, userCountDailySum);
                    abstractDbOperatorSimple.setString(2, ServerBootstrap2.getServerConfig().getAppId());
                    abstractDbOperatorSimple.setLong(3, Long.parseLong(this.getChatGroup().getGroupId()));
                    abstractDbOperatorSimple.setLong(4, dateTime);
                    if (abstractDbOperatorSimple.executeUpdate() > 0)
                    {
                        success = true;
                    }
                }
            }
        }
        catch (final Exception e)
        {
            // Every failure, including one in the update fallback, is logged and reported as
            // false.
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add group traffic yearly error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Only queues the entry in memory; flushMessageLogs writes it. The list's add result is always
     * true.
     */
    public final boolean addMessageLog(final MessageLog abstractMessageLog)
    {
        return this.entries.add(abstractMessageLog);
    }

    /**
     * Writes every queued GroupLog to group_log as one batch insert. Each entry leaves the queue
     * as soon as its parameters are batched, so entries queued after the snapshot iterator was
     * taken stay for the next flush. Returns false for an empty queue and on failure. A failure
     * also clears the queue, so the batched entries and any queued meanwhile are not written by a
     * later flush either.
     */
    @Override
    public final boolean flushGroupLogs()
    {
        // One operator serves the whole batch. It is closed in finally whether or not anything was
        // queued.
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        boolean success = false;
        try
        {
            Iterator iterator = null;
            if (items.size() > 0)
            {
                iterator = items.iterator();
            }
            // With an empty queue no statement is prepared, and the else branch returns false.
            if (iterator != null)
            {
                abstractDbOperatorSimple.prepare("insert into group_log(chat_group_id,date_time,message) values(?,?,?)");
                while (iterator.hasNext())
                {
                    // The raw list needs a cast. Only addGroupLog fills it, so every element is a
                    // GroupLog.
                    final GroupLog groupLog = (GroupLog) iterator.next();
                    // The group id comes from the log entry, not from getRoom(). It must be
                    // numeric, or the whole batch is abandoned.
                    abstractDbOperatorSimple.setLong(1, Long.parseLong(groupLog.getGroupId()));
                    abstractDbOperatorSimple.setLong(2, groupLog.getDateTime());
                    abstractDbOperatorSimple.setString(3, groupLog.getMessage());
                    // addBatch records the parameters bound just above; the next iteration
                    // overwrites them for the following row.
                    abstractDbOperatorSimple.addBatch();
                    // Removing through the list is allowed during the snapshot walk. If the same
                    // object was queued twice, each pass removes one occurrence.
                    items.remove(groupLog);
                }
                // One count comes back per batched row, so any non-empty batch is reported as
                // success, whatever the individual counts are.
                final int k[] = abstractDbOperatorSimple.executeBatch();
                if (k.length > 0)
                {
                    success = true;
                }
            }
            else
            {
                success = false;
            }
        }
        catch (final Exception e)
        {
            // Clears the whole queue, not only the entries in this batch, so entries other threads
            // added during the flush are dropped as well.
            items.clear();
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add batch group log error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Same queue-and-batch flow as flushGroupLogs, over the MessageLog queue and the eleven
     * message_log columns. Entries leave the queue as they are batched; a failure logs, clears the
     * queue and returns false.
     */
    @Override
    public final boolean flushMessageLogs()
    {
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        boolean success = false;
        try
        {
            Iterator iterator = null;
            if (entries.size() > 0)
            {
                iterator = entries.iterator();
            }
            if (iterator != null)
            {
                // Prepared once. Every queued entry is bound to these eleven placeholders and
                // added to the batch.
                abstractDbOperatorSimple.prepare("insert into message_log(chat_group_id,room_id,message_type,date_time,from_user_name,from_user_nick_name,from_user_ip,to_user_name,to_user_nick_name,to_user_ip,message) values(?,?,?,?,?,?,?,?,?,?,?)");
                while (iterator.hasNext())
                {
                    final MessageLog messageLog = (MessageLog) iterator.next();
                    abstractDbOperatorSimple.setLong(1, Long.parseLong(messageLog.getGroupId()));
                    // Both the group id and the room id of each entry must be numeric. One bad
                    // entry throws before executeBatch, so none of this flush's rows are written.
                    abstractDbOperatorSimple.setLong(2, Long.parseLong(messageLog.getRoomId()));
                    abstractDbOperatorSimple.setInt(3, messageLog.getMessageType());
                    abstractDbOperatorSimple.setLong(4, messageLog.getDateTime());
                    abstractDbOperatorSimple.setString(5, messageLog.getFromUserName());
                    abstractDbOperatorSimple.setString(6, messageLog.getFromUserNickName());
                    abstractDbOperatorSimple.setString(7, messageLog.getFromUserIp());
                    abstractDbOperatorSimple.setString(8, messageLog.getToUserName());
                    abstractDbOperatorSimple.setString(9, messageLog.getToUserNickName());
                    abstractDbOperatorSimple.setString(10, messageLog.getToUserIp());
                    // getMessageLogList and deleteMessageLog filter on these columns, including
                    // the message text through a case-insensitive LIKE.
                    abstractDbOperatorSimple.setString(11, messageLog.getMessage());
                    abstractDbOperatorSimple.addBatch();
                    entries.remove(messageLog);
                }
                // All rows are sent together; success means the returned count array is not empty.
                final int k[] = abstractDbOperatorSimple.executeBatch();
                if (k.length > 0)
                {
                    success = true;
                }
            }
            else
            {
                success = false;
            }
        }
        catch (final Exception e1)
        {
            // Empties the queue on any failure, including entries other threads queued after this
            // flush started.
            entries.clear();
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add batch message log error: " + e1, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Inserts the serialized configuration as the group's client_configuration row.
     * updateClientConfiguration rewrites xml_data in that row, and getClientConfiguration parses
     * it back with the ServiceContainer registry.
     */
    @Override
    public final boolean addClientConfiguration(final Message2 configuration)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into client_configuration(chat_group_id,xml_data) values(?,?)");
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            // The Message2's toString() is the stored form; getClientConfiguration reads the
            // column as bytes and passes them to the registry parser.
            abstractDbOperatorSimple.setString(2, configuration.toString());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add client configuration error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Inserts one color_configuration row. The userName parameter fills color_name, which
     * getColorConfiguration and updateColorConfiguration use as the key together with the group
     * id.
     */
    @Override
    public final boolean addColorConfiguration(final String userName, final Message2 configuration)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into color_configuration(chat_group_id,color_name,xml_data) values(?,?,?)");
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(2, userName);
            abstractDbOperatorSimple.setString(3, configuration.toString());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add color configuration error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Inserts a gift under the category's token. The UserInfo getters map onto gift columns as
     * follows: getName to gift_id, getTitle to gift_name, getCreatedAt to credits, getUpdatedAt to
     * to_user_commission_credits, getHost to thumbnail_url, getIp to url, getUserAgent to
     * description, getStatus to duration, isOnline to enable. updateGift and getGiftCategoryList
     * use the same mapping.
     */
    public final boolean addGift(final ConnectRequest category, final UserInfo gift)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into gift(gift_id,chat_group_id,gift_category_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,enable) values(?,?,?,?,?,?,?,?,?,?,?)");
            abstractDbOperatorSimple.setString(1, gift.getName());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            // The category's token is the gift_category_id that getGiftCategoryList uses to attach
            // this gift to its category.
            abstractDbOperatorSimple.setString(3, category.getToken());
            abstractDbOperatorSimple.setString(4, gift.getTitle());
            abstractDbOperatorSimple.setLong(5, gift.getCreatedAt());
            abstractDbOperatorSimple.setLong(6, gift.getUpdatedAt());
            abstractDbOperatorSimple.setString(7, gift.getHost());
            abstractDbOperatorSimple.setString(8, gift.getIp());
            abstractDbOperatorSimple.setString(9, gift.getUserAgent());
            abstractDbOperatorSimple.setInt(10, gift.getStatus());
            abstractDbOperatorSimple.setBoolean(11, gift.isOnline());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add gift error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Inserts a category row: the token becomes gift_category_id and the secret becomes
     * gift_category_name. Gifts and send_gift_log rows refer to the category by that same token.
     */
    public final boolean addGiftCategory(final ConnectRequest category)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into gift_category(gift_category_id,chat_group_id,gift_category_name) values(?,?,?)");
            abstractDbOperatorSimple.setString(1, category.getToken());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(3, category.getSecret());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add gift category error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * server_id is this server's app id, the same value the traffic tables are keyed on.
     */
    public final boolean addGroupOnlineUsers(final int connectionNumbers, final int loginNumbers)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            // Creates the per-server row that updateGroupOnlineUsers later rewrites. That update
            // returns false until this insert has run for the server and group.
            abstractDbOperatorSimple.prepare("insert into group_online_users(server_id,chat_group_id,connection_numbers,login_numbers) values(?,?,?,?)");
            abstractDbOperatorSimple.setString(1, ServerBootstrap2.getServerConfig().getAppId());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setInt(3, connectionNumbers);
            abstractDbOperatorSimple.setInt(4, loginNumbers);
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add group online users error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Stores the group's license-limit counters. The license limit comes from
     * getServerConfig().getLicense().getSessionId(). The data store's counter, first time and last
     * time fill the times, last-reach and last-mail columns. getGroupReachLicenseLimitLog filters
     * on the current license limit, so it does not find a row written under a different limit.
     */
    public final boolean addGroupReachLicenseLimitLog()
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into alsara_fc_group_reach_license_limit_log(chat_group_id,license_limit,reach_license_limit_times,last_reach_license_limit_date_time,last_send_mail_date_time) values(?,?,?,?,?)");
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            // Each getter in these chains is called on the group at this moment. A null anywhere
            // in a chain makes the insert fail through the catch.
            abstractDbOperatorSimple.setInt(2, this.getChatGroup().getServerConfig().getLicense().getSessionId());
            abstractDbOperatorSimple.setInt(3, this.getChatGroup().getDataStore().getCounter());
            abstractDbOperatorSimple.setLong(4, this.getChatGroup().getDataStore().getFirstTime());
            abstractDbOperatorSimple.setLong(5, this.getChatGroup().getDataStore().getLastTime());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add group reach license limit log error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Inserts one language_configuration row. userName fills language_name, which
     * getLanguageConfiguration and updateLanguageConfiguration match together with the group id.
     */
    @Override
    public final boolean addLanguageConfiguration(final String userName, final Message2 configuration)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into language_configuration(chat_group_id,language_name,xml_data) values(?,?,?)");
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(2, userName);
            abstractDbOperatorSimple.setString(3, configuration.toString());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add language configuration error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Records a payment with its three timestamps and status. User and operator names are
     * lowercased so they match the lowercased names the payment report queries bind. getPaymentLog
     * and listPaymentLogs read the same thirteen columns back into a PaymentRecord.
     */
    public final boolean addPaymentLog(final PaymentRecord restoreFailPaymentRecord)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            // The statement text is trimmed of its surrounding spaces before it is prepared.
            abstractDbOperatorSimple.prepare(" insert into payment_log(chat_group_id,user_name,user_level,transaction_id,order_id,credits_amount,cash_amount,operator_type,operator_name,date_time,verfied_date_time,refund_date_time,status) values(?,?,?,?,?,?,?,?,?,?,?,?,?) ".trim());
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            // A null user name or operator name throws here, and the method returns false without
            // inserting.
            abstractDbOperatorSimple.setString(2, restoreFailPaymentRecord.getUserName().toLowerCase());
            abstractDbOperatorSimple.setInt(3, restoreFailPaymentRecord.getUserLevel());
            abstractDbOperatorSimple.setString(4, restoreFailPaymentRecord.getTransactionId());
            abstractDbOperatorSimple.setString(5, restoreFailPaymentRecord.getOrderId());
            abstractDbOperatorSimple.setLong(6, restoreFailPaymentRecord.getCreditsAmount());
            abstractDbOperatorSimple.setDouble(7, restoreFailPaymentRecord.getCashAmount());
            abstractDbOperatorSimple.setInt(8, restoreFailPaymentRecord.getOperatorType());
            abstractDbOperatorSimple.setString(9, restoreFailPaymentRecord.getOperatorName().toLowerCase());
            abstractDbOperatorSimple.setLong(10, restoreFailPaymentRecord.getDateTime());
            abstractDbOperatorSimple.setLong(11, restoreFailPaymentRecord.getVerifiedDateTime());
            abstractDbOperatorSimple.setLong(12, restoreFailPaymentRecord.getRefundDateTime());
            abstractDbOperatorSimple.setInt(13, restoreFailPaymentRecord.getStatus());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            success = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add payment data error: " + e, 2));
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Logs a payment notification taken from a MediaItem. Its generic getters map as follows:
     * getName to order_id, getTitle to transaction_id, getThumbnailUrl to response_data, getCount
     * to type, getTimestamp to date_time, getRatio to cash_amount, getDescription to ip.
     */
    public final boolean addPaymentNotificationApiAccessLog(final MediaItem abstractPaymentNotificationApiResponse)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into payment_notification_api_access_log(chat_group_id,order_id,transaction_id,response_data,type,date_time,cash_amount,ip) values(?,?,?,?,?,?,?,?)");
            abstractDbOperatorSimple.setLong(1, Long.parseLong(getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(2, abstractPaymentNotificationApiResponse.getName());
            abstractDbOperatorSimple.setString(3, abstractPaymentNotificationApiResponse.getTitle());
            abstractDbOperatorSimple.setString(4, abstractPaymentNotificationApiResponse.getThumbnailUrl());
            abstractDbOperatorSimple.setInt(5, abstractPaymentNotificationApiResponse.getCount());
            abstractDbOperatorSimple.setLong(6, abstractPaymentNotificationApiResponse.getTimestamp());
            abstractDbOperatorSimple.setDouble(7, abstractPaymentNotificationApiResponse.getRatio());
            abstractDbOperatorSimple.setString(8, abstractPaymentNotificationApiResponse.getDescription());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            success = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add payment notification api access data: " + e, 2));
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Opens a per-minute AV charge row. updatePayPerMinutesAvData later rewrites credits_amount,
     * to_user_commission_credits_amount and end_date_time of the row with the same transaction id
     * and group. The report methods read it back into a BasicRoomHandler.
     */
    public final boolean addPayPerMinutesAvLog(final BasicRoomHandler divertResponse)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into pay_per_minutes_av_log(chat_group_id,transaction_id,room_id,pay_type,credits,to_user_commission_credits,user_name,user_level,credits_amount,to_user_name,to_user_commission_credits_amount,start_date_time,end_date_time) values(?,?,?,?,?,?,?,?,?,?,?,?,?)".trim());
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(2, divertResponse.getTransactionId());
            // The room id arrives as a string and must be numeric; otherwise no insert is
            // attempted and false is returned.
            abstractDbOperatorSimple.setLong(3, Long.parseLong(divertResponse.getRoomId()));
            abstractDbOperatorSimple.setInt(4, divertResponse.getPayType());
            abstractDbOperatorSimple.setLong(5, divertResponse.getCredits());
            abstractDbOperatorSimple.setLong(6, divertResponse.getToUserCommissionCredits());
            // Both user names are lowercased, because the report filters bind lowercased names.
            abstractDbOperatorSimple.setString(7, divertResponse.getUserName().toLowerCase());
            abstractDbOperatorSimple.setInt(8, divertResponse.getUserLevel());
            abstractDbOperatorSimple.setDouble(9, divertResponse.getCreditsAmount());
            abstractDbOperatorSimple.setString(10, divertResponse.getToUserName().toLowerCase());
            abstractDbOperatorSimple.setDouble(11, divertResponse.getToUserCommissionCreditsAmount());
            abstractDbOperatorSimple.setLong(12, divertResponse.getStartDateTime());
            abstractDbOperatorSimple.setLong(13, divertResponse.getEndDateTime());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            success = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add pay per minutes av data error: " + e, 2));
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Opens a per-minute room charge row from ConnectionStats. Room id, pay type, credits and
     * commission credits come from getName2, getCount2, getLastTime and getStartTime.
     * updatePayPerMinutesRoomData later sets the amounts and end time for the same transaction id.
     */
    public final boolean addPayPerMinutesRoomLog(final ConnectionStats divertStatus)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into pay_per_minutes_room_log(chat_group_id,transaction_id,room_id,pay_type,credits,to_user_commission_credits,user_name,user_level,credits_amount,to_user_name,to_user_commission_credits_amount,start_date_time,end_date_time) values(?,?,?,?,?,?,?,?,?,?,?,?,?)".trim());
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(2, divertStatus.getTransactionId());
            // getName2 holds the room id as a string and must parse as a long.
            abstractDbOperatorSimple.setLong(3, Long.parseLong(divertStatus.getName2()));
            abstractDbOperatorSimple.setInt(4, divertStatus.getCount2());
            abstractDbOperatorSimple.setLong(5, divertStatus.getLastTime());
            abstractDbOperatorSimple.setLong(6, divertStatus.getStartTime());
            abstractDbOperatorSimple.setString(7, divertStatus.getUserName().toLowerCase());
            abstractDbOperatorSimple.setInt(8, divertStatus.getUserLevel());
            abstractDbOperatorSimple.setDouble(9, divertStatus.getCreditsAmount());
            abstractDbOperatorSimple.setString(10, divertStatus.getToUserName().toLowerCase());
            abstractDbOperatorSimple.setDouble(11, divertStatus.getToUserCommissionCreditsAmount());
            abstractDbOperatorSimple.setLong(12, divertStatus.getStartDateTime());
            abstractDbOperatorSimple.setLong(13, divertStatus.getEndDateTime());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            success = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add pay per minutes room data error: " + e, 2));
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Writes chat-group records through an AbstractDbOperator: rooms, traffic counts, logs and
     * configuration. Each method opens its own binder on chatGroup and closes it in finally.
     * Each reports failure as false after posting a LogEvent, rather than throwing to the caller.
     */
    /**
     * Inserts one room row and returns true only if the insert reports at least one affected row.
     * Returns false on any exception. That includes a non-numeric chat group id or room key, and a
     * null returned by any of the chained getters such as getVideoChat() or
     * getBroadcast().getPaySettings().
     */
    public final boolean addRoom(ChatRoom room) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            StringBuffer sb = new StringBuffer();
            // An empty or missing room key leaves room_id out of the column list, giving 43
            // placeholders. A present key adds room_id as the first of 44. Every later bind uses
            // ++key, so in the second form each value lands one position later.
            if (room.getRoomKey() == null || room.getRoomKey().length() == 0) {
                sb.append("insert into room(chat_group_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,load_time,loaded,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,auto_publish,creator,room_type,agreement,room_level,logo,enable_room_pay,enable_av_pay,pay_type,credits,award_commission_user_name,commission_credits,enable_virtual_gifts,audio_video_mode,xml_data,enter_room_when_room_master_offline) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                binder.prepare(sb.toString());
            } else {
                sb.append("insert into room(room_id,chat_group_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,load_time,loaded,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,auto_publish,creator,room_type,agreement,room_level,logo,enable_room_pay,enable_av_pay,pay_type,credits,award_commission_user_name,commission_credits,enable_virtual_gifts,audio_video_mode,xml_data,enter_room_when_room_master_offline) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                binder.prepare(sb.toString());

                // Only the explicit-key form binds here, and the key must be numeric.
                binder.setLong(++key, Long.parseLong(room.getRoomKey()));
            }

            // Lands at position 1 or 2 depending on the branch above, which is why a running
            // counter is used instead of fixed numbers.
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            String roomName = room.getRoomName();
            binder.setString(++key, roomName);

            int maxUser = room.getMaxUsers();
            binder.setInt(++key, maxUser);

            String description = room.getDescription();
            binder.setString(++key, description);

            String owner = room.getOwner();
            binder.setString(++key, owner);

            // getModerators is stored in the speaker column; readRoom passes speaker back to
            // setModerators.
            String speaker = room.getModerators();
            binder.setString(++key, speaker);

            String password = room.getPassword();
            binder.setString(++key, password);

            boolean memberOnly = room.isMemberOnly();
            binder.setBoolean(++key, memberOnly);

            boolean passAllMessage = room.isPassAllMessage();
            binder.setBoolean(++key, passAllMessage);

            // getVideoChat() feeds the enable_visual_avatar_chat and visual_avatar_chat_background
            // columns.
            boolean videoChat = room.getVideoChat().isEnabled();
            binder.setBoolean(++key, videoChat);

            String mode = room.getVideoChat().getBackground();
            binder.setString(++key, mode);

            boolean enabled = room.isEnabled();
            binder.setBoolean(++key, enabled);

            // getRoomType fills show_type. The room_type column is filled further down, from
            // getRtpCode.
            int roomType = room.getRoomType();
            binder.setInt(++key, roomType);

            // getRoomNotice fills welcome_message; readRoom restores it through setAnnouncement.
            String roomNotice = room.getRoomNotice();
            binder.setString(++key, roomNotice);

            // enable_audio and enable_video come from isEnabled and isRunning of the media config,
            // and readRoom sets them back the same way.
            boolean audio = room.getMediaConfig().getConfig().isEnabled();
            binder.setBoolean(++key, audio);

            boolean video = room.getMediaConfig().getConfig().isRunning();
            binder.setBoolean(++key, video);

            boolean whiteboardEnabled = room.isWhiteboardEnabled();
            binder.setBoolean(++key, whiteboardEnabled);

            long sequence = room.getSequence();
            binder.setLong(++key, sequence);

            // server_id holds the room label's app id. readRoom looks this id up with findSession
            // to restore the label.
            String title = room.getRoomLabel().getAppId();
            binder.setString(++key, title);

            // load_time, loaded, create_time and uuid take getStartTime, isLocked, getHeartbeat
            // and getTicker. readRoom reverses this mapping, and getRoomIdByUuid searches the uuid
            // column.
            long startTime = room.getStartTime();
            binder.setLong(++key, startTime);

            boolean locked = room.isLocked();
            binder.setBoolean(++key, locked);

            long heartbeat = room.getHeartbeat();
            binder.setLong(++key, heartbeat);

            String ticker = room.getTicker();
            binder.setString(++key, ticker);

            // enable_game comes from the group manager's enabled flag.
            boolean gameEnabled = room.getGroupManager().isEnabled();
            binder.setBoolean(++key, gameEnabled);

            boolean liveShow = room.getLiveShow().isEnabled();
            binder.setBoolean(++key, liveShow);

            String talkMode = room.getLiveShow().getTalkPermissions();
            binder.setString(++key, talkMode);

            String acsUrl = room.getAcsUrl();
            binder.setString(++key, acsUrl);

            boolean autoPublish = room.isAutoPublish();
            binder.setBoolean(++key, autoPublish);

            String creatorName = room.getCreatorName();
            binder.setString(++key, creatorName);

            // room_type takes getRtpCode, room_level takes getRateLevel, and logo takes
            // getRateLimitGroup.
            int rtpCode = room.getRtpCode();
            binder.setInt(++key, rtpCode);

            String agreement = room.getAgreement();
            binder.setString(++key, agreement);

            int rateLevel = room.getRateLevel();
            binder.setInt(++key, rateLevel);

            String rateLimitGroup = room.getRateLimitGroup();
            binder.setString(++key, rateLimitGroup);

            // The pay columns follow the pay settings: isPaidRoom, isPolicyEnabled, getPointPrice,
            // getCredits, getCommissionUser and getCommissionCredits fill enable_room_pay,
            // enable_av_pay, pay_type, credits, award_commission_user_name and commission_credits.
            // readRoom rejects a row whose commission credits exceed its credits.
            boolean roomPay = room.getBroadcast().getPaySettings().isPaidRoom();
            binder.setBoolean(++key, roomPay);

            boolean avPay = room.getBroadcast().getPaySettings().isPolicyEnabled();
            binder.setBoolean(++key, avPay);

            int payType = room.getBroadcast().getPaySettings().getPointPrice();
            binder.setInt(++key, payType);

            long credits = room.getBroadcast().getPaySettings().getCredits();
            binder.setLong(++key, credits);

            // The local named date holds the commission user name.
            String date = room.getBroadcast().getPaySettings().getCommissionUser();
            binder.setString(++key, date);

            long commission = room.getBroadcast().getPaySettings().getCommissionCredits();
            binder.setLong(++key, commission);

            boolean virtualGifts = room.getBroadcast().getVirtualGifts().isEnabled();
            binder.setBoolean(++key, virtualGifts);

            // audio_video_mode comes from the media config label. readRoom checks it with
            // CallModeManager and blanks a mode that the check rejects.
            String streamId = room.getMediaConfig().getConfig().getLabel();
            binder.setString(++key, streamId);

            // xml_data is the serialized room status. readRoom parses this column and looks for
            // the roomOpen, m, rm, rlh and mstlst children.
            String xmlData = room.buildRoomStatus().toString();
            binder.setString(++key, xmlData);

            boolean enterOffline = room.getBroadcast().getPaySettings().isOfflineEnabled();
            binder.setBoolean(++key, enterOffline);

            // The last bind is enter_room_when_room_master_offline. The counter ends at 43 or 44,
            // matching the placeholder count of the chosen statement.
            int rows = binder.executeUpdate();
            // Success needs at least one inserted row.
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "add room error: " + ex;
            // This block of methods reports through EventBus with a LogEvent and a LogCategory,
            // while others use LoggerExecutor. Both pass the same kind of message text and the
            // value 2.
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Adds one row to room_ban_list. loadRoomBanList reads all rows of a room back into BanReason
     * objects when readRoom builds the room. deleteRoomBans removes rows matching user name, IP
     * and uuid, so those three values identify a ban for removal.
     */
    public final boolean addRoomBanListLog(String roomId, BanReason muteReason) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            binder.prepare("insert into room_ban_list(chat_group_id,room_id,user_name,nick_name,user_ip,uuid,start_time,duration,reason,operator,operator_ip) values(?,?,?,?,?,?,?,?,?,?,?)");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            // The room id string must be numeric.
            long rID = Long.parseLong(roomId);
            binder.setLong(++key, rID);

            String userName = muteReason.getUserName();
            binder.setString(++key, userName);

            String nickName = muteReason.getNickName();
            binder.setString(++key, nickName);

            String userIp = muteReason.getUserIp();
            binder.setString(++key, userIp);

            String uuid = muteReason.getUuid();
            binder.setString(++key, uuid);

            long startTime = muteReason.getStartTime();
            binder.setLong(++key, startTime);

            long duration = muteReason.getDuration();
            binder.setLong(++key, duration);

            String reason = muteReason.getReason();
            binder.setString(++key, reason);

            String operator = muteReason.getOperator();
            binder.setString(++key, operator);

            String operatorIp = muteReason.getOperatorIp();
            binder.setString(++key, operatorIp);

            int rows = binder.executeUpdate();
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "add room ban list log error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Opens a master broadcast row. updateRoomMasterBroadcastData later sets end_date_time for the
     * same transaction id and group.
     */
    public final boolean addMasterBroadcastLog(BroadcastRequest request) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            String sql = "insert into master_broadcast_log(chat_group_id,transaction_id,room_id,master_name,start_date_time,end_date_time) values(?,?,?,?,?,?)";
            binder.prepare("insert into master_broadcast_log(chat_group_id,transaction_id,room_id,master_name,start_date_time,end_date_time) values(?,?,?,?,?,?)");
            long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
            binder.setLong(++key, chatGroupId);

            String transactionId = request.getTransactionId();
            binder.setString(++key, transactionId);

            // The room id must be numeric.
            long rId = Long.parseLong(request.getRoomId());
            binder.setLong(++key, rId);

            String masterName = request.getMasterName();
            binder.setString(++key, masterName);

            long startDateTime = request.getStartDateTime();
            binder.setLong(++key, startDateTime);

            long endDateTime = request.getEndDateTime();
            binder.setLong(++key, endDateTime);

            int rows = binder.executeUpdate();
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "add room master broadcast data error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Per-room counterpart of addGroupTrafficDaily, without a server id: stores
     * room.getUserCount() at dateTime. When the insert throws, the same operator is re-prepared as
     * an update, which calls getUserCount() again and so stores the count current at that moment.
     */
    public final boolean addRoomTrafficDaily(ChatRoom room, long dateTime) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            binder.prepare("INSERT INTO room_traffic_daily (chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            // getRoomKey must be numeric; an empty key fails here, before any insert.
            long rID = Long.parseLong(room.getRoomKey());
            binder.setLong(++key, rID);

            int userCount = room.getUserCount();
            binder.setInt(++key, userCount);

            binder.setLong(++key, dateTime);

            try {
                int rows = binder.executeUpdate();
                flag = rows > 0;
            } catch (Exception ex) {
                // the row already exists: update it instead
                binder.prepare("update room_traffic_daily set user_count=? where chat_group_id=? and room_id=? and date_time=?");
                int userCount2 = room.getUserCount();
                // Positions restart at 1 for the new statement; the key counter is not used in
                // this branch.
                binder.setInt(1, userCount2);
                long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
                binder.setLong(2, chatGroupId);
                long rID2 = Long.parseLong(room.getRoomKey());
                binder.setLong(3, rID2);
                binder.setLong(4, dateTime);
                int rows = binder.executeUpdate();
                flag = rows > 0;
            }
        } catch (Exception ex) {
            String message = "add room traffic daily error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Per-room rollup over room_traffic_daily with the same arithmetic as addGroupTrafficMonthly:
     * window [dateTime - 7200000, dateTime), SUM divided by 24.0 and rounded up, written to
     * room_traffic_monthly. Example: a sum of 47 gives ceil(1.96) = 2.
     */
    public final boolean addRoomTrafficMonthly(ChatRoom room, long dateTime) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            int userCount = 0;
            binder.prepare("SELECT sum(user_count) FROM room_traffic_daily WHERE chat_group_id=? AND room_id=? AND date_time>=? AND date_time<?");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            long rID = Long.parseLong(room.getRoomKey());
            binder.setLong(++key, rID);

            // The int literal is widened to long because dateTime is long, so the subtraction is
            // done in long arithmetic.
            long fromTime = dateTime - 7200000;
            binder.setLong(++key, fromTime);

            binder.setLong(++key, dateTime);

            // A window with no samples still returns one row whose SUM is NULL. getInt reads that
            // as 0, and the write below is skipped.
            ResultSet result = binder.executeQuery();
            if (result.next()) {
                // average of the daily samples in the preceding period
                userCount = (int) Math.ceil(result.getInt(1) / 24.0);
            }
            if (userCount > 0) {
                binder.prepare("INSERT INTO room_traffic_monthly(chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
                // Reset because a new statement has just been prepared, and its positions start at
                // 1 again.
                key = 0;
                binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

                long rID2 = Long.parseLong(room.getRoomKey());
                binder.setLong(++key, rID2);

                binder.setInt(++key, userCount);

                binder.setLong(++key, dateTime);

                try {
                    int rows = binder.executeUpdate();
                    flag = rows > 0;
                } catch (Exception ex) {
                    // the row already exists: update it instead
                    binder.prepare("update room_traffic_monthly set user_count=? where chat_group_id=? and room_id=? and date_time=?");
                    // The update reuses the averaged count from the query; only the key columns
                    // are read from the room again.
                    binder.setInt(1, userCount);
                    long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
                    binder.setLong(2, chatGroupId);
                    long rID3 = Long.parseLong(room.getRoomKey());
                    binder.setLong(3, rID3);
                    binder.setLong(4, dateTime);

                    int rows = binder.executeUpdate();
                    flag = rows > 0;
                }
            } else {
                // Nothing was written, so the result stays false.
                flag = false;
            }
        } catch (Exception ex) {
            String message = "add room traffic monthly error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Same flow as addRoomTrafficMonthly, with the window [dateTime - 1800000, dateTime) and a
     * divisor of 6.0, written to room_traffic_weekly. Example: a sum of 5 gives ceil(0.83) = 1, so
     * any positive sum stores at least 1.
     */
    public final boolean addRoomTrafficWeekly(ChatRoom room, long dateTime) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            int userCount = 0;
            binder.prepare("SELECT sum(user_count) FROM room_traffic_daily WHERE chat_group_id=? AND room_id=? AND date_time>=? AND date_time<?");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            long rID = Long.parseLong(room.getRoomKey());
            binder.setLong(++key, rID);

            // The narrowest of the three room windows.
            long fromTime = dateTime - 1800000;
            binder.setLong(++key, fromTime);

            binder.setLong(++key, dateTime);

            ResultSet result = binder.executeQuery();
            if (result.next()) {
                // average of the daily samples in the preceding period
                userCount = (int) Math.ceil(result.getInt(1) / 6.0);
            }
            if (userCount > 0) {
                binder.prepare("INSERT INTO room_traffic_weekly(chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
                key = 0;
                binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

                long rID2 = Long.parseLong(room.getRoomKey());
                binder.setLong(++key, rID2);

                binder.setInt(++key, userCount);

                binder.setLong(++key, dateTime);

                try {
                    int rows = binder.executeUpdate();
                    flag = rows > 0;
                } catch (Exception ex) {
                    // the row already exists: update it instead
                    binder.prepare("update room_traffic_weekly set user_count=? where chat_group_id=? and room_id=? and date_time=?");
                    binder.setInt(1, userCount);
                    long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
                    binder.setLong(2, chatGroupId);
                    long rID3 = Long.parseLong(room.getRoomKey());
                    binder.setLong(3, rID3);
                    binder.setLong(4, dateTime);
                    int rows = binder.executeUpdate();
                    flag = rows > 0;
                }
            } else {
                flag = false;
            }
        } catch (Exception ex) {
            String message = "add room traffic weekly error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Same flow, with the window [dateTime - 86400000, dateTime) and a divisor of 288.0, written
     * to room_traffic_yearly. Example: a sum of 600 gives ceil(2.08) = 3.
     */
    public final boolean addRoomTrafficYearly(ChatRoom room, long dateTime) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            int userCount = 0;
            binder.prepare("SELECT sum(user_count) FROM room_traffic_daily WHERE chat_group_id=? AND room_id=? AND date_time>=? AND date_time<?");
            long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
            binder.setLong(++key, chatGroupId);

            long rID = Long.parseLong(room.getRoomKey());
            binder.setLong(++key, rID);

            // The widest window. Each rollup reads room_traffic_daily directly, not another rollup
            // table.
            long fromTime = dateTime - 86400000;
            binder.setLong(++key, fromTime);

            binder.setLong(++key, dateTime);

            ResultSet result = binder.executeQuery();
            if (result.next()) {
                // average of the daily samples in the preceding period
                userCount = (int) Math.ceil(result.getInt(1) / 288.0);
            }
            if (userCount > 0) {
                binder.prepare("INSERT INTO room_traffic_yearly(chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
                key = 0;
                binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

                long rID2 = Long.parseLong(room.getRoomKey());
                binder.setLong(++key, rID2);

                binder.setInt(++key, userCount);

                binder.setLong(++key, dateTime);

                try {
                    int rows = binder.executeUpdate();
                    flag = rows > 0;
                } catch (Exception ex) {
                    // the row already exists: update it instead
                    binder.prepare("update room_traffic_yearly set user_count=? where chat_group_id=? and room_id=? and date_time=?");
                    binder.setInt(1, userCount);
                    long chatGroupId2 = Long.parseLong(this.chatGroup().getChatGroupId());
                    binder.setLong(2, chatGroupId2);
                    long rID3 = Long.parseLong(room.getRoomKey());
                    binder.setLong(3, rID3);
                    binder.setLong(4, dateTime);
                    int rows = binder.executeUpdate();
                    flag = rows > 0;
                }
            } else {
                flag = false;
            }
        } catch (Exception ex) {
            String message = "add room traffic yearly error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Stores one gift transaction together with its category and gift. The gift fields use the
     * addGift mapping (getCreatedAt as credits, getUpdatedAt as commission credits, getStatus as
     * duration, and so on). getGiftSendList reads the columns back into a RequestState with new
     * ConnectRequest and UserInfo objects.
     */
    public final boolean addSendGiftLog(RequestState transaction) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            String sql = "insert into send_gift_log(chat_group_id,transaction_id,room_id,gift_category_id,gift_category_name,gift_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,gifts_amount,user_name,user_level,credits_amount,to_user_name,to_user_level,to_user_commission_credits_amount,date_time) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            binder.prepare("insert into send_gift_log(chat_group_id,transaction_id,room_id,gift_category_id,gift_category_name,gift_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,gifts_amount,user_name,user_level,credits_amount,to_user_name,to_user_level,to_user_commission_credits_amount,date_time) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
            binder.setLong(++key, chatGroupId);

            String transactionId = transaction.getTransactionId();
            binder.setString(++key, transactionId);

            // An empty room id is stored as 0 instead of failing the parse. A non-empty,
            // non-numeric id still throws, and the method returns false.
            long roomId = transaction.getRoomId().length() == 0 ? 0 : Long.parseLong(transaction.getRoomId());
            binder.setLong(++key, roomId);

            // Category id and name come from the token and secret of the transaction's category,
            // as in addGiftCategory.
            String categoryId = transaction.getGiftCategory().getToken();
            binder.setString(++key, categoryId);

            String categoryName = transaction.getGiftCategory().getSecret();
            binder.setString(++key, categoryName);

            String giftId = transaction.getGift().getName();
            binder.setString(++key, giftId);

            String giftName = transaction.getGift().getTitle();
            binder.setString(++key, giftName);

            long credits = transaction.getGift().getCreatedAt();
            binder.setLong(++key, credits);

            long commissionCredits = transaction.getGift().getUpdatedAt();
            binder.setLong(++key, commissionCredits);

            String thumbnailUrl = transaction.getGift().getHost();
            binder.setString(++key, thumbnailUrl);

            String url = transaction.getGift().getIp();
            binder.setString(++key, url);

            String description = transaction.getGift().getUserAgent();
            binder.setString(++key, description);

            long duration = transaction.getGift().getStatus();
            binder.setLong(++key, duration);

            long giftsAmount = transaction.getGiftsAmount();
            binder.setLong(++key, giftsAmount);

            // Both names are lowercased to match the lowercased names the send-gift report queries
            // bind.
            String userName = transaction.getUserName().toLowerCase();
            binder.setString(++key, userName);

            int userLevel = transaction.getUserLevel();
            binder.setInt(++key, userLevel);

            long creditsAmount = transaction.getCreditsAmount();
            binder.setLong(++key, creditsAmount);

            String toUserName = transaction.getToUserName().toLowerCase();
            binder.setString(++key, toUserName);

            int toUserLevel = transaction.getToUserLevel();
            binder.setInt(++key, toUserLevel);

            long commissionCreditsAmount = transaction.getToUserCommissionCreditsAmount();
            binder.setLong(++key, commissionCreditsAmount);

            long dateTime = transaction.getDateTime();
            binder.setLong(++key, dateTime);

            int rows = binder.executeUpdate();
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "add send gift data error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Inserts the group's server_configuration row. updateServerConfiguration rewrites it and
     * getServerConfiguration parses it back.
     */
    @Override
    public final boolean addServerConfiguration(Message2 xmlNode) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            binder.prepare("insert into server_configuration(chat_group_id,xml_data) values(?,?)");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            String xmlData = xmlNode.toString();
            binder.setString(++key, xmlData);

            int rows = binder.executeUpdate();
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "add server configuration error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Inserts one skin_configuration row keyed by group and skin name, the pair that
     * getSkinConfiguration and updateSkinConfiguration look up.
     */
    @Override
    public final boolean addSkinConfiguration(String skinName, Message2 xmlNode) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            binder.prepare("insert into skin_configuration(chat_group_id,skin_name,xml_data) values(?,?,?)");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            binder.setString(++key, skinName);

            String xmlData = xmlNode.toString();
            binder.setString(++key, xmlData);

            int rows = binder.executeUpdate();
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "add skin configuration error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Links a local user to a social account. The account maps as follows: getName (lowercased) to
     * social_type, getVerifier to social_user_id, getCode to social_user_name, getState to
     * social_profile_body. The token pair is taken from getAccessToken here. updateSocialData and
     * updateRelatedSocialData read getRequestToken instead, and getSocialDataList restores the
     * pair with setRequestToken.
     */
    public final boolean addSocialData(String user, SocialAccount social) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            StringBuffer sb = new StringBuffer();
            sb.append("insert into social_data(chat_group_id,user_name,social_type,social_user_id,social_user_name,social_profile_body,social_access_token,social_access_secret) values(?,?,?,?,?,?,?,?)");
            binder.prepare(sb.toString());
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));
            // Lowercased so that deleteSocialData, updateSocialData and getSocialDataList, which
            // bind lowercased names, can find the row.
            String lowerCase = user.toLowerCase();
            binder.setString(++key, lowerCase);
            String providerName = social.getName().toLowerCase();
            binder.setString(++key, providerName);
            String userId = social.getVerifier();
            binder.setString(++key, userId);
            String name = social.getCode();
            binder.setString(++key, name);
            String profileBody = social.getState();
            binder.setString(++key, profileBody);
            String token = social.getAccessToken().getToken();
            binder.setString(++key, token);
            String secret = social.getAccessToken().getSecret();
            binder.setString(++key, secret);

            int rows = binder.executeUpdate();
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "add social data error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Records a credit change from a TokenInfo. The room id is turned into text with
     * String.valueOf, whatever its type, and the user name is stored without lowercasing.
     */
    public final boolean addUpdateUserCreditsLog(TokenInfo creditTransaction) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            String sql = "insert into update_user_credits_log(chat_group_id,transaction_id,app_name,room_id,user_name,credits_amount,date_time) values(?,?,?,?,?,?,?)";
            binder.prepare("insert into update_user_credits_log(chat_group_id,transaction_id,app_name,room_id,user_name,credits_amount,date_time) values(?,?,?,?,?,?,?)");
            long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
            binder.setLong(++key, chatGroupId);

            String transactionId = creditTransaction.getTransactionId();
            binder.setString(++key, transactionId);

            String appName = creditTransaction.getAppName();
            binder.setString(++key, appName);

            String roomId = String.valueOf(creditTransaction.getRoomId());
            binder.setString(++key, roomId);

            String userName = creditTransaction.getUserName();
            binder.setString(++key, userName);

            long creditsAmount = creditTransaction.getCreditsAmount();
            binder.setLong(++key, creditsAmount);

            long dateTime = creditTransaction.getDateTime();
            binder.setLong(++key, dateTime);

            int rows = binder.executeUpdate();
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "update user credits data error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    /**
     * Records a membership upgrade. getUpgradeMembershipList reads every column back except
     * room_id. The distinct-name reports search user_name and to_user_name, which are lowercased
     * here.
     */
    public final boolean addUpgradeMemberShipLog(Membership membership) {
        boolean flag = false;
        AbstractDbOperator binder = new AbstractDbOperator(this.chatGroup);
        try {
            int key = 0;
            String sql = "insert into upgrade_member_ship_log(chat_group_id,transaction_id,room_id,user_group_name,credits,duration,user_name,user_level,credits_amount,to_user_name,to_user_level,date_time) values(?,?,?,?,?,?,?,?,?,?,?,?)";
            binder.prepare("insert into upgrade_member_ship_log(chat_group_id,transaction_id,room_id,user_group_name,credits,duration,user_name,user_level,credits_amount,to_user_name,to_user_level,date_time) values(?,?,?,?,?,?,?,?,?,?,?,?)");
            long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
            binder.setLong(++key, chatGroupId);

            String transactionId = membership.getTransactionId();
            binder.setString(++key, transactionId);

            // The room id is bound as a string, unlike the numeric room ids of the other log
            // tables.
            String roomId = membership.getRoomId();
            binder.setString(++key, roomId);

            String userGroupName = membership.getUserGroupName();
            binder.setString(++key, userGroupName);

            long credits = membership.getCredits();
            binder.setLong(++key, credits);

            long duration = membership.getDuration();
            binder.setLong(++key, duration);

            String userName = membership.getUserName().toLowerCase();
            binder.setString(++key, userName);

            int userLevel = membership.getUserLevel();
            binder.setInt(++key, userLevel);

            long creditsAmount = membership.getCreditsAmount();
            binder.setLong(++key, creditsAmount);

            String toUserName = membership.getToUserName().toLowerCase();
            binder.setString(++key, toUserName);

            int toUserLevel = membership.getToUserLevel();
            binder.setInt(++key, toUserLevel);

            long dateTime = membership.getDateTime();
            binder.setLong(++key, dateTime);

            int rows = binder.executeUpdate();
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "add upgrade membership data error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            binder.close();
        }

        return flag;
    }

    // Database insert and delete operations for chat group users, rooms, gifts, traffic statistics,
    // logs and social data.
    public final FlagTextHolder addUser(UserRecord record, UserProfile3 profile) {
        // Holds the success flag and, on failure, the exception text for the caller.
        FlagTextHolder result = new FlagTextHolder();
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("insert into users(chat_group_id,user_name,password,email,birth,location,sex,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,favorite_game_list,avatar,custom_avatars,video_effects,credits) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // The group id is read with getClientId() from the same room object that other methods
            // read with getGroupId(). It must be numeric.
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, record.getName().toLowerCase());
            // getAddress() fills the password column; searchUserAccounts reads the password back
            // with setAddress.
            db.setParameter(3, record.getAddress());
            // bindUserParams fills position 4 with the email. Positions 5 to 18 are fixed numbers
            // and do not depend on what it binds.
            bindUserParams(4, profile, db);
            db.setParameter(5, profile.getBirthTime());
            db.setParameter(6, profile.getLocation());
            db.setParameter(7, profile.getGender());
            // msg_b, msg_u and msg_i take isBlocked, isUnlocked and isIdle, and msg_color takes
            // getCountry. getUserProfile and searchUserProfiles read them back through the
            // matching setters.
            db.setParameter(8, profile.isBlocked());
            db.setParameter(9, profile.isUnlocked());
            db.setParameter(10, profile.isIdle());
            db.setParameter(11, profile.getCountry());
            db.setParameter(12, profile.getFontSize());
            db.setParameter(13, profile.getFontFamily());
            // getGroupsText fills favorite_game_list. The readers split that column on commas and
            // add each trimmed, non-empty piece with addGroup.
            db.setParameter(14, profile.getGroupsText());
            db.setParameter(15, profile.getAvatar());
            db.setParameter(16, profile.getCustomAvatar());
            // video_effects comes from getDefaultCs and is restored with setDefaultCs.
            db.setParameter(17, profile.getDefaultCs());
            db.setParameter(18, profile.getCredits());
            // An insert error arrives as an exception and is handled by the catch, not by this
            // row-count test.
            result.setFlag(db.executeUpdate() > 0);
            if (result.isFlag()) {
                // The visit counter is reset to 0 only after a successful insert; a failed insert
                // leaves it unchanged.
                profile.setVisits(0);
            }
        } catch (Exception e) {
            result.setFlag(false);
            // The exception text is returned to the caller as well as logged.
            result.setText(e.toString());
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("add user error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Inserts a users row that sets only the credit totals; no other column is part of the
     * statement. updateUserCredits instead adds deltas to an existing row and returns false when
     * no row matches, while this method writes absolute values.
     */
    public final boolean insertUserCredits(String userName, long credits, long totalCreditsGet, long totalCreditsConsume) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("insert into users(chat_group_id,user_name,credits,total_credits_get,total_credits_consume) values(?,?,?,?,?)");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            // Lowercased, like every users lookup in this class.
            db.setParameter(2, userName.toLowerCase());
            db.setParameter(3, credits);
            db.setParameter(4, totalCreditsGet);
            db.setParameter(5, totalCreditsConsume);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("add user credits error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        // Reached only after the catch, because the try returns directly on success.
        return false;
    }

    /**
     * Inserts a users row with credits plus a user group and its end time.
     * updateUserCreditsAndGroup is the incremental counterpart for an existing row.
     */
    public final boolean insertUserCreditsAndGroup(String userName, long credits, String userGroup, long userGroupEndTime) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("insert into users(chat_group_id,user_name,credits,user_group,user_group_end_date_time) values(?,?,?,?,?)");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, userName.toLowerCase());
            db.setParameter(3, credits);
            db.setParameter(4, userGroup);
            db.setParameter(5, userGroupEndTime);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("add user credits and user group error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Inserts a users row with only the user group and its end time; updateUserGroup changes these
     * on an existing row.
     */
    public final boolean insertUserGroup(String userName, String userGroup, long userGroupEndTime) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("insert into users(chat_group_id,user_name,user_group,user_group_end_date_time) values(?,?,?,?)");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, userName.toLowerCase());
            db.setParameter(3, userGroup);
            db.setParameter(4, userGroupEndTime);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("add user group error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Reports whether a user name is free. validateNick decides first: any port other than 12 goes
     * back to the callback unchanged, without a query. A found row sets port 2 and answers at
     * once. No row, or a failed query, sets port 3 and goes through sendOrReply, which answers or
     * routes the request on depending on the group's mode.
     */
    public void checkUserExists(String userName, ChatGroup group, ClientSession session, boolean flag, ResponseCallback callback) {
        ConnectionInfo2 info;
        if ((info = validateNick(userName, group, session)).getPort() == 12) {
            AbstractDbOperator db = new AbstractDbOperator(chatGroup);
            try {
                db.prepare("select password from users where chat_group_id=? and user_name=?");
                db.setParameter(1, Long.parseLong(getRoom().getClientId()));
                db.setParameter(2, userName.toLowerCase());
                ResultSet set;
                // Only the presence of a row matters; the selected password is not read.
                if ((set = db.executeQuery()).next()) {
                    info.setPort(2);
                    callback.onError(info, null);
                } else {
                    info.setPort(3);
                    sendOrReply(userName, group, session, callback, info);
                }
            } catch (Exception e) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("check user exist error: ").append(e).toString(), 2));
                // A query failure is treated like a missing user, so the request continues down
                // the same path.
                info.setPort(3);
                sendOrReply(userName, group, session, callback, info);
            } finally {
                db.close();
            }
        } else {
            callback.onError(info, null);
        }
    }

    /**
     * Checks a login against the users table. The given info is used as is, or computed by
     * checkJoin when null; only port 12 leads on to the query. A matching password sets port 0 and
     * answers the callback. A wrong password, an unknown user and a query failure go through
     * sendRoomMessage with ports 1, 4 and 3 respectively.
     */
    public void checkUserLogin(ConnectionInfo2 info, String userName, String password, boolean flag,
                                  ChatGroup group, ChatRoom room,
                                  ClientSession session, boolean firstOption, boolean secondOption, ResponseCallback callback) {
        if (info == null) {
            // checkJoin runs only when the caller passed no earlier result.
            info = checkJoin(userName, password, group, session, null);
        }
        if (info.getPort() == 12) {
            AbstractDbOperator db = new AbstractDbOperator(chatGroup);
            try {
                db.prepare("select password from users where chat_group_id=? and user_name=?");
                db.setParameter(1, Long.parseLong(getRoom().getClientId()));
                db.setParameter(2, userName.toLowerCase());
                ResultSet set;
                if ((set = db.executeQuery()).next()) {
                    String dbPassword;
                    // The stored password may be plain or encoded
                    if ((dbPassword = set.getString("password")).equals(password) || dbPassword.equalsIgnoreCase(ServerBootstrap2.cacheStore.encode(password))) {
                        info.setPort(0);
                        callback.onError(info, null);
                    } else {
                        sendRoomMessage(info, userName, password, flag, group, room, session, firstOption, callback, 1);
                    }
                } else {
                    sendRoomMessage(info, userName, password, flag, group, room, session, firstOption, callback, 4);
                }
            } catch (Exception e) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("check user error: ").append(e).toString(), 2));
                // Errors, including a non-numeric group id, end in sendRoomMessage with port 3.
                sendRoomMessage(info, userName, password, flag, group, room, session, firstOption, callback, 3);
            } finally {
                db.close();
            }
        } else {
            callback.onError(info, null);
        }
    }

    /**
     * Removes the user's friend rows in both directions: entries the user owns, and entries that
     * list the user as a friend. Returns true when at least one row went.
     */
    public final boolean deleteBuddyByName(String userName) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("delete from friend_list where chat_group_id=? and (user_name=? or friend_user_name=?)");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, userName.toLowerCase());
            db.setParameter(3, userName.toLowerCase());
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete from buddy by name error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Removes every gift of the category, matched by its token. deleteGiftCategory removes the
     * category row itself; neither method calls the other.
     */
    public final boolean deleteGiftByCategory(ConnectRequest category) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("delete from gift where gift_category_id=? and chat_group_id=?");
            db.setParameter(1, category.getToken());
            db.setParameter(2, Long.parseLong(getRoom().getClientId()));
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete gift error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Removes one gift, matched by the gift id from getName within this group.
     */
    public final boolean deleteGift(UserInfo gift) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("delete from gift where gift_id=? and chat_group_id=?");
            db.setParameter(1, gift.getName());
            db.setParameter(2, Long.parseLong(getRoom().getClientId()));
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete gift error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Removes the category row only. Gifts that still name its token are skipped by
     * getGiftCategoryList, which attaches gifts only to categories it has found.
     */
    public final boolean deleteGiftCategory(ConnectRequest category) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("delete from gift_category where gift_category_id=? and chat_group_id=?");
            db.setParameter(1, category.getToken());
            db.setParameter(2, Long.parseLong(getRoom().getClientId()));
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete gift category error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Deletes group_log rows of this group, narrowed by optional filters: getBytesIn as the
     * earliest date_time, getBytesOut as the latest, and getLabel as a case-insensitive LIKE
     * pattern on the message, passed as given so any wildcards come from the caller. Example:
     * bytesIn 1000 and label %kick% give "... where chat_group_id=? and date_time>=? and
     * lower(message) like lower(?)", bound with group id, 1000, %kick%. A filter with nothing set
     * deletes every row of the group.
     */
    public final boolean deleteGroupLog(TransferStats filter) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            int index = 0;
            // Each bit marks an optional filter that was added to the statement
            BitSet optionIndex = new BitSet();
            StringBuffer sql = new StringBuffer();
            sql.append("delete from group_log where chat_group_id=?");

            // A zero or negative time leaves that bound out.
            if (filter.getBytesIn() > 0L) {
                optionIndex.set(0, true);
                sql.append(" and date_time>=?");
            }

            if (filter.getBytesOut() > 0L) {
                optionIndex.set(1, true);
                sql.append(" and date_time<=?");
            }

            if (filter.getLabel() != null && filter.getLabel().length() > 0) {
                optionIndex.set(2, true);
                sql.append(" and lower(message) like lower(?)");
            }

            // The placeholders are now fixed. The binds below must test the same bits in the same
            // order to reach the right positions.
            db.prepare(sql.toString());
            index++;
            db.setParameter(index, Long.parseLong(getRoom().getClientId()));
            if (optionIndex.get(0)) {
                index++;
                db.setParameter(index, filter.getBytesIn());
            }

            if (optionIndex.get(1)) {
                index++;
                db.setParameter(index, filter.getBytesOut());
            }

            if (optionIndex.get(2)) {
                index++;
                db.setParameter(index, filter.getLabel());
            }

            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete group log error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Deletes rows strictly older than before. server_id is not in the condition, so the samples
     * of every server for this group go. The rollup methods sum this table, so a cutoff inside a
     * window that has not been rolled up yet lowers that window's sum.
     */
    public final boolean deleteGroupTrafficDaily(long before) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("DELETE FROM group_traffic_daily WHERE chat_group_id=? and date_time < ?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, before);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete group traffic daily error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Deletes monthly rollup rows strictly older than before, for every server of this group.
     */
    public final boolean deleteGroupTrafficMonthly(long before) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("DELETE FROM group_traffic_monthly WHERE chat_group_id=? and date_time < ?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, before);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete group traffic monthly error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Deletes weekly rollup rows strictly older than before, for every server of this group.
     */
    public final boolean deleteGroupTrafficWeekly(long before) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("DELETE FROM group_traffic_weekly WHERE chat_group_id=? and date_time < ?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, before);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete group traffic weekly error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Deletes yearly rollup rows strictly older than before, for every server of this group.
     */
    public final boolean deleteGroupTrafficYearly(long before) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("DELETE FROM group_traffic_yearly WHERE chat_group_id=? and date_time < ?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, before);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete group traffic yearly error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Deletes message_log rows matching optional filters. The RecordInfo getters map as follows:
     * getTitle to room_id (numeric), getStartTime and getEndTime to the date_time bounds, getItems
     * to a set of message types, getNote to sender name or nick, getAuthor to sender IP,
     * getCategory to recipient name or nick, getRegion to recipient IP, getCode to a LIKE pattern
     * on the message. getMessageLogList builds the same conditions for reading.
     */
    public final boolean deleteMessageLog(RecordInfo filter) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            int index = 0;
            // Each bit marks an optional filter that was added to the statement
            BitSet optionIndex = new BitSet();
            // Read before the statement is built; it sets how many message_type placeholders the
            // OR group gets.
            int size = filter.getItems().size();

            StringBuffer buffer = new StringBuffer();
            buffer.append("delete from message_log where chat_group_id=?");

            if (filter.getTitle() != null && filter.getTitle().length() > 0) {
                optionIndex.set(0, true);
                buffer.append(" and room_id=?");
            }

            if (filter.getStartTime() > 0L) {
                optionIndex.set(1, true);
                buffer.append(" and date_time>=?");
            }

            if (filter.getEndTime() > 0L) {
                optionIndex.set(2, true);
                buffer.append(" and date_time<=?");
            }

            // Example: items "1" and "3" append " and (message_type=? or message_type=?)", and the
            // loop further down binds 1 and 3 in list order.
            if (size > 0) {
                optionIndex.set(3, true);
                buffer.append(" and (");
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        buffer.append("message_type=?");
                    } else {
                        buffer.append(" or message_type=?");
                    }
                }
                buffer.append(")");
            }

            if (filter.getNote() != null && filter.getNote().length() > 0) {
                optionIndex.set(4, true);
                // One value is compared with both columns, so it is bound twice in a row below.
                buffer.append(" and (lower(from_user_name)=lower(?) or lower(from_user_nick_name)=lower(?))");
            }

            if (filter.getAuthor() != null && filter.getAuthor().length() > 0) {
                optionIndex.set(5, true);
                buffer.append(" and from_user_ip=?");
            }

            if (filter.getCategory() != null && filter.getCategory().length() > 0) {
                optionIndex.set(6, true);
                buffer.append(" and (lower(to_user_name)=lower(?) or lower(to_user_nick_name)=lower(?))");
            }

            if (filter.getRegion() != null && filter.getRegion().length() > 0) {
                optionIndex.set(7, true);
                buffer.append(" and to_user_ip=?");
            }

            if (filter.getCode() != null && filter.getCode().length() > 0) {
                optionIndex.set(8, true);
                buffer.append(" and lower(message) like lower(?)");
            }

            db.prepare(buffer.toString());
            index++;
            db.setParameter(index, Long.parseLong(getRoom().getClientId()));
            if (optionIndex.get(0)) {
                index++;
                // A non-empty title that is not a number throws here, and nothing is deleted.
                db.setParameter(index, Long.parseLong(filter.getTitle()));
            }

            if (optionIndex.get(1)) {
                index++;
                db.setParameter(index, filter.getStartTime());
            }

            if (optionIndex.get(2)) {
                index++;
                db.setParameter(index, filter.getEndTime());
            }

            if (optionIndex.get(3)) {
                Iterator iterator = filter.getItems().iterator();
                while (iterator.hasNext()) {
                    index++;
                    // Each item must be a numeric string; one bad item throws and the whole delete
                    // is abandoned.
                    db.setParameter(index, Integer.parseInt((String) iterator.next()));
                }
            }

            // Two binds, one for each placeholder of the sender test.
            if (optionIndex.get(4)) {
                index++;
                db.setParameter(index, filter.getNote());
                index++;
                db.setParameter(index, filter.getNote());
            }

            if (optionIndex.get(5)) {
                index++;
                db.setParameter(index, filter.getAuthor());
            }

            if (optionIndex.get(6)) {
                index++;
                db.setParameter(index, filter.getCategory());
                index++;
                db.setParameter(index, filter.getCategory());
            }

            if (optionIndex.get(7)) {
                index++;
                db.setParameter(index, filter.getRegion());
            }

            if (optionIndex.get(8)) {
                index++;
                db.setParameter(index, filter.getCode());
            }

            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete message log error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Deletes the room row only. Its ban rows in room_ban_list stay until deleteRoomBanList runs
     * for the same id.
     */
    public final boolean deleteRoom(String roomId) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("delete from room where room_id=? and chat_group_id=?");
            db.setParameter(1, Long.parseLong(roomId));
            db.setParameter(2, Long.parseLong(getRoom().getClientId()));
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("del room error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Removes every ban row of the room.
     */
    public final boolean deleteRoomBanList(String roomId) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("delete from room_ban_list where chat_group_id=? and room_id=?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, Long.parseLong(roomId));
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete room ban list error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Removes specific bans of a room in one batch. For an empty array nothing runs and false is
     * returned. A row is removed only when user name, IP and uuid all match. The result is true
     * once the batch executes, even if no row matched, because only the length of the count array
     * is checked.
     */
    public final boolean deleteRoomBans(String roomId, BanReason... bans) {
        if (bans.length > 0) {
            AbstractDbOperator db = new AbstractDbOperator(chatGroup);
            try {
                db.prepare("delete from room_ban_list where chat_group_id=? and room_id=? and user_name=? and user_ip=? and uuid=?");
                for (BanReason ban : bans) {
                    // All five values are set again for each ban, because addBatch records the
                    // complete current parameter set.
                    db.setParameter(1, Long.parseLong(getRoom().getClientId()));
                    db.setParameter(2, Long.parseLong(roomId));
                    db.setParameter(3, ban.getUserName());
                    db.setParameter(4, ban.getUserIp());
                    db.setParameter(5, ban.getUuid());
                    db.addBatch();
                }
                return db.executeBatch().length > 0;
            } catch (Exception e) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete room ban list error: ").append(e).toString(), 2));
            } finally {
                db.close();
            }
        }
        return false;
    }

    /**
     * Deletes daily room samples strictly older than before, for every room of this group; no room
     * id is taken.
     */
    public final boolean deleteRoomTrafficDaily(long before) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("DELETE FROM room_traffic_daily WHERE chat_group_id=? and date_time < ?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, before);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete room traffic daily error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Deletes monthly room rollups strictly older than before, for every room of this group.
     */
    public final boolean deleteRoomTrafficMonthly(long before) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("DELETE FROM room_traffic_monthly WHERE chat_group_id=? and date_time < ?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, before);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete room traffic monthly error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Deletes weekly room rollups strictly older than before, for every room of this group.
     */
    public final boolean deleteRoomTrafficWeekly(long before) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("DELETE FROM room_traffic_weekly WHERE chat_group_id=? and date_time < ?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, before);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete room traffic weekly error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Deletes yearly room rollups strictly older than before, for every room of this group.
     */
    public final boolean deleteRoomTrafficYearly(long before) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("DELETE FROM room_traffic_yearly WHERE chat_group_id=? and date_time < ?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, before);
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete room traffic yearly error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Removes the social link for one provider. User name and provider name are lowercased, as
     * addSocialData stored them.
     */
    public final boolean deleteSocialData(String userName, SocialAccount social) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("delete from social_data where chat_group_id=? and user_name=? and social_type=?".toString());
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, userName.toLowerCase());
            db.setParameter(3, social.getName().toLowerCase());
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("delete social data error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Removes the users row only. friend_list and social_data rows are removed by
     * deleteBuddyByName and deleteSocialData.
     */
    public final boolean deleteUser(String userName) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("delete from users where chat_group_id=? and user_name=?");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, userName.toLowerCase());
            return db.executeUpdate() > 0;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("del user error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Read-only queries for one chat group, all scoped by the group id. Every method opens its own
     * AbstractDbOperator on the chatGroup pool and closes it in finally. Any exception, including a non-numeric
     * group id, is logged and turned into an empty or null result instead of being thrown.
     */
	public final CopyOnWriteArrayList getBanList() {
		// Stays empty when the group has no ban_list row, when xml_data is empty, or after a
		// failure.
		CopyOnWriteArrayList banList = new CopyOnWriteArrayList<>();
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			st.prepare("select xml_data from ban_list where chat_group_id=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			ResultSet rs = st.executeQuery();
			// Only the first row is read; updateBanList and addBanList keep all bans of a group in
			// one XML document.
			if (rs.next()) {
				// readBytes returns the raw column. A NULL column gives null here, and the length
				// test then throws into the catch.
				byte[] bytes = readBytes(rs, "xml_data");

				if (bytes.length > 0) {
					// Parsed with the ServiceContainer registry. Each child becomes a BanReason,
					// and children that fromNode turns into null are skipped.
					Message2 root = ServiceContainer.getInstance().getRegistry().parse(bytes);

					for (Message2 node : root.getChildren()) {
						BanReason reason = BanReason.fromNode(node);

						if (reason != null) {
							banList.add(reason);
						}
					}
				}
			}

			return banList;
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get ban list error: " + exception, 2));
			// Clearing drops bans parsed before the failure, so a partly read list is never
			// returned.
			banList.clear();
			return banList;
		} finally {
			st.close();
		}
	}

	/**
	 * Loads a user's friends and delivers them through callback.onError, which this class uses as
	 * its reply channel on success as well. Rows join friend_list with friend_group to get the
	 * group name. On success the holder's port is 0; on failure the map is emptied and the port is
	 * left unset.
	 */
	public final void loadFriendList(String client, ResponseCallback callback) {
		BuddyMapHolder buddyList = new BuddyMapHolder();
		HashMap map = new HashMap<>();
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		ConnectionInfo info = null;

		try {
			String groupId = null, userId = null;
			String userNickname = null;
			boolean blocked = false;
			st.prepare("select fg.friend_group_name,fl.friend_user_name,fl.friend_custom_name,fl.blocked from friend_list fl, friend_group fg where fl.friend_group_id=fg.friend_group_id and fl.chat_group_id=? and fl.user_name=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			// The owner name is lowercased, as addFriend stored it.
			st.setString(2, client.toLowerCase());
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				groupId = rs.getString("friend_group_name");
				userId = rs.getString("friend_user_name");
				userNickname = rs.getString("friend_custom_name");
				blocked = rs.getBoolean("blocked");
				info = new ConnectionInfo(groupId, userId, userNickname, blocked, 0);
				// Keyed by the lowercased friend name. A later row with the same name replaces an
				// earlier one, for example when the same friend appears under two groups.
				map.put(info.getUrl().toLowerCase(), info);
			}
			buddyList.setPort(0);
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get friend list error: " + exception, 2));

			map.clear();
		} finally {
			st.close();
		}
		buddyList.setBuddyMap(map);
		// Called on both paths, after the operator is closed.
		callback.onError(buddyList, null);
	}

	/**
	 * Returns null when no row exists, when the column is empty and on failure, so a caller cannot
	 * tell these cases apart.
	 */
	@Override
	public final Message2 getClientConfiguration() {
		Message2 root = null;
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			st.prepare("select xml_data from client_configuration where chat_group_id=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				byte[] bytes = readBytes(rs, "xml_data");

				if (bytes.length > 0) {
					root = ServiceContainer.getInstance().getRegistry().parse(bytes);
				}
			}
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get client configuration error: " + exception, 2));

			return null;
		} finally {
			st.close();
		}
		return root;
	}

	/**
	 * Looks up by group and color name. Null for no row, empty data or failure.
	 */
	@Override
	public final Message2 getColorConfiguration(String name) {
		Message2 root = null;
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			st.prepare("select xml_data from color_configuration where chat_group_id=? and color_name=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setString(2, name);
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				byte[] bytes = readBytes(rs, "xml_data");

				if (bytes.length > 0) {
					root = ServiceContainer.getInstance().getRegistry().parse(bytes);
				}
			}
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get color configuration error: " + exception, 2));

			return null;
		} finally {
			st.close();
		}
		return root;
	}

	/**
	 * Reads the database_configuration row with type code 3, which updateCommonDbConfiguration
	 * writes. loadDatabaseConfig prepares on this method's operator, and the close here covers it.
	 */
	@Override
	public final Message2 getCommonDbConfiguration() {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			return loadDatabaseConfig(st, 3);
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get common db configuration error: "
							+ exception, 2));

			return null;
		} finally {
			st.close();
		}
	}

	/**
	 * Returns the pool set by the constructor or by the last setDatabase call.
	 */
	public final ProxoolConnectionPool getDbConfig() {
		return chatGroup;
	}

	/**
	 * Type code 7, the one updateDerbyDbConfiguration writes.
	 */
	@Override
	public final Message2 getDerbyDbConfiguration() {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			return loadDatabaseConfig(st, 7);
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get derby db configuration error: "
							+ exception, 2));

			return null;
		} finally {
			st.close();
		}
	}

	/**
	 * Builds the category list with its gifts, using two queries on one operator. Categories are
	 * read first so findCategory can attach each gift by its category id; gifts naming an unknown
	 * category are skipped. A gift whose commission credits exceed its credits throws, and the
	 * whole result becomes an empty list. Example: credits 10 with commission 12 fails; credits 10
	 * with commission 10 is accepted.
	 */
	public final GiftCategoryList getGiftCategoryList() {
		GiftCategoryList categories = new GiftCategoryList();
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		ConnectRequest category = null;
		UserInfo gift = null;

		try {
			st.prepare("select gift_category_id,gift_category_name from gift_category where chat_group_id=?");

			st.setLong(1, Long.parseLong(getGroup().getId()));

			ResultSet rs = st.executeQuery();

			while (rs.next()) {
				category = new ConnectRequest();

				// Token and secret carry the category id and name, the same mapping
				// addGiftCategory writes.
				category.setToken(rs.getString("gift_category_id"));
				category.setSecret(rs.getString("gift_category_name"));

				categories.addCategory(category);
			}

			// the same query object is reused for the gift list
			st.prepare("select gift_id,gift_category_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,enable from gift where chat_group_id=?");

			st.setLong(1, Long.parseLong(getGroup().getId()));

			// The first result set is not used after this point.
			rs = st.executeQuery();

			while (rs.next()) {
				category = categories.findCategory(rs.getString("gift_category_id"));

				if (category != null) {
					gift = new UserInfo();

					// Reverse of the addGift mapping: gift_id to setName, credits to setCreatedAt,
					// commission credits to setUpdatedAt, and so on for the rest.
					gift.setName(rs.getString("gift_id"));
					gift.setTitle(rs.getString("gift_name"));
					gift.setCreatedAt(rs.getLong("credits"));
					gift.setUpdatedAt(rs.getLong("to_user_commission_credits"));
					gift.setHost(rs.getString("thumbnail_url"));
					gift.setIp(rs.getString("url"));
					gift.setUserAgent(rs.getString("description"));
					gift.setStatus(rs.getInt("duration"));
					gift.setOnline(rs.getBoolean("enable"));

					// Equal values pass; only a commission strictly above the credits rejects the
					// gift.
					if (gift.getCreatedAt() >= gift.getUpdatedAt()) {
						// register on getExtras() attaches the gift to the category found above.
						category.getExtras().register(gift);
					} else {
						throw new Exception("gift's to user commission credits great than gift's credits");
					}
				}
			}
			return categories;
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger),
							"get gift category and gift list error: " + exception, 2));

			// A fresh empty list, so categories read before the failure are discarded.
			return new GiftCategoryList();
		} finally {
			st.close();
		}
	}

	/**
	 * Joins six license columns with semicolons, in the order user name, email, domain, register
	 * date, duration, license key. Example: a row (u, e, d, 100, 30, k) gives u;e;d;100;30;k. A
	 * NULL text column appears as the word null, which StringBuffer.append writes for a null
	 * String. No row, or a failure, gives an empty string.
	 */
	public final String getGroupLicense() {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		StringBuffer sb = new StringBuffer();

		try {
			st.prepare("select user_name,email,domain,register_date,duration,license_key from group_license where chat_group_id=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				sb.append(rs.getString("user_name")).append(";")
						.append(rs.getString("email")).append(";")
						.append(rs.getString("domain")).append(";")
						.append(rs.getLong("register_date")).append(";")
						.append(rs.getLong("duration")).append(";")
						.append(rs.getString("license_key"));
			}
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get group license error: " + exception, 2));
			// A new buffer discards anything appended before the failure.
			sb = new StringBuffer();
		} finally {
			st.close();
		}

		return sb.toString();
	}

	/**
	 * Reads group_log rows with the same optional filters as deleteGroupLog: getBytesIn and
	 * getBytesOut as inclusive time bounds and getLabel as a case-insensitive LIKE pattern. Each
	 * row becomes a GroupLogEvent carrying this group's id, name and owner. There is no ORDER BY,
	 * so rows come in whatever order the database returns.
	 */
	public final ArrayList getGroupLogList(TransferStats stats) {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		ArrayList groupLogList = new ArrayList<>();

		try {
			int p = 0;
			long dateTime = 0L;
			String message = null;
			// remembers which optional filters were added, to bind them in the same order
			BitSet bitSet = new BitSet();
			StringBuffer sb = new StringBuffer();

			sb.append("select date_time,message from group_log where chat_group_id=?");

			if (stats.getBytesIn() > 0L) {
				bitSet.set(0, true);
				sb.append(" and date_time>=?");
			}

			if (stats.getBytesOut() > 0L) {
				bitSet.set(1, true);
				sb.append(" and date_time<=?");
			}

			if ((stats.getLabel() != null) && (stats.getLabel().length() > 0)) {
				bitSet.set(2, true);
				sb.append(" and lower(message) like lower(?)");
			}
			st.prepare(sb.toString());
			// Position 1 is always the group id; each set bit then takes the next position.
			st.setLong(++p, Long.parseLong(getGroup().getId()));

			if (bitSet.get(0)) {
				st.setLong(++p, stats.getBytesIn());
			}

			if (bitSet.get(1)) {
				st.setLong(++p, stats.getBytesOut());
			}

			if (bitSet.get(2)) {
				st.setString(++p, stats.getLabel());
			}

			ResultSet rs = st.executeQuery();

			while (rs.next()) {
				dateTime = rs.getLong("date_time");
				message = rs.getString("message");
				groupLogList.add(new GroupLogEvent(getGroup().getId(), getGroup().getGroupName(), dateTime,
						message, getGroup().getOwner()));
			}
			return groupLogList;
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get group log list error: " + exception, 2));

			// Cleared so events read before the failure are not returned.
			groupLogList.clear();
			return groupLogList;
		} finally {
			st.close();
		}
	}

	/**
	 * Reads the counters written by addGroupReachLicenseLimitLog for the current license limit.
	 * Returns null when no row matches that group and limit, and also on failure.
	 */
	public final StatsCounter getGroupReachLicenseLimitLog() {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		StatsCounter logInfo = null;

		try {
			st.prepare("select reach_license_limit_times,last_reach_license_limit_date_time,last_send_mail_date_time from alsara_fc_group_reach_license_limit_log where chat_group_id=? and license_limit=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setInt(2, getGroup().getServerConfig().getLicense().getSessionId());
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				// The columns map onto StatsCounter as counter, first time and last time,
				// mirroring how the insert reads the data store.
				logInfo = new StatsCounter();
				int counter = rs.getInt("reach_license_limit_times");
				long firstTime = rs.getLong("last_reach_license_limit_date_time");
				long lastTime = rs.getLong("last_send_mail_date_time");

				logInfo.setCounter(counter);
				logInfo.setFirstTime(firstTime);
				logInfo.setLastTime(lastTime);
			}
			return logInfo;
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get group reach license limit log error: "
							+ exception, 2));

			return null;
		} finally {
			st.close();
		}
	}

	/**
	 * Lists this group's daily samples with date_time in [start, end], inclusive at both ends,
	 * ordered by row id. Rows of every server are included, each tagged with its server id in the
	 * StringValue. An empty list means either no data or a failure.
	 */
	public final List getGroupTrafficDaily(DefaultHandlerTwo timerange) {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		List groupTrafficDailyList = new ArrayList<>();

		try {
			st.prepare("SELECT server_id,user_count,date_time,group_traffic_daily_id FROM group_traffic_daily WHERE chat_group_id = ? AND date_time BETWEEN ? AND ? ORDER BY group_traffic_daily_id");

			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setLong(2, timerange.getStart());
			st.setLong(3, timerange.getEnd());

			// The for loop runs the query once and advances the result set on each pass.
			for (ResultSet rs = st.executeQuery(); rs.next();) {
				StringValue item = new StringValue();

				item.setValue(rs.getString("server_id"));
				item.setUserCount(rs.getInt("user_count"));
				item.setDateTime(rs.getLong("date_time"));
				rs.getLong("group_traffic_daily_id");

				groupTrafficDailyList.add(item);
			}

			return groupTrafficDailyList;
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get group traffic daliy error: " + exception, 2));

			groupTrafficDailyList.clear();

			return groupTrafficDailyList;
		} finally {
			st.close();
		}
	}

	/**
	 * Same as getGroupTrafficDaily, over group_traffic_monthly, which addGroupTrafficMonthly
	 * fills.
	 */
	public final List getGroupTrafficMonthly(DefaultHandlerTwo timerange) {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		List groupTrafficMonthlyList = new ArrayList<>();

		try {
			st.prepare("SELECT server_id,user_count,date_time,group_traffic_monthly_id FROM group_traffic_monthly WHERE chat_group_id = ? AND date_time BETWEEN ? AND ? ORDER BY group_traffic_monthly_id");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setLong(2, timerange.getStart());
			st.setLong(3, timerange.getEnd());
			for (ResultSet rs = st.executeQuery(); rs.next();) {
				StringValue item = new StringValue();

				item.setValue(rs.getString("server_id"));
				item.setUserCount(rs.getInt("user_count"));
				item.setDateTime(rs.getLong("date_time"));
				rs.getLong("group_traffic_monthly_id");

				groupTrafficMonthlyList.add(item);
			}

			return groupTrafficMonthlyList;
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get group traffic monthly error: " + exception, 2));

			groupTrafficMonthlyList.clear();

			return groupTrafficMonthlyList;
		} finally {
			st.close();
		}
	}

	/**
	 * Same as getGroupTrafficDaily, over group_traffic_weekly, which addGroupTrafficWeekly fills.
	 */
	public final List getGroupTrafficWeekly(DefaultHandlerTwo timerange) {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		List groupTrafficWeeklyList = new ArrayList<>();

		try {
			st.prepare("SELECT server_id,user_count,date_time,group_traffic_weekly_id FROM group_traffic_weekly WHERE chat_group_id = ? AND date_time BETWEEN ? AND ? ORDER BY group_traffic_weekly_id");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setLong(2, timerange.getStart());
			st.setLong(3, timerange.getEnd());
			for (ResultSet rs = st.executeQuery(); rs.next();) {
				StringValue item = new StringValue();

				item.setValue(rs.getString("server_id"));
				item.setUserCount(rs.getInt("user_count"));
				item.setDateTime(rs.getLong("date_time"));
				rs.getLong("group_traffic_weekly_id");

				groupTrafficWeeklyList.add(item);
			}

			return groupTrafficWeeklyList;
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get group traffic weekly error: " + exception, 2));

			groupTrafficWeeklyList.clear();

			return groupTrafficWeeklyList;
		} finally {
			st.close();
		}
	}

	/**
	 * Same as getGroupTrafficDaily, over group_traffic_yearly, which addGroupTrafficYearly fills.
	 */
	public final List getGroupTrafficYearly(DefaultHandlerTwo timerange) {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		List groupTrafficYearlyList = new ArrayList<>();

		try {
			st.prepare("SELECT server_id,user_count,date_time,group_traffic_yearly_id FROM group_traffic_yearly WHERE chat_group_id = ? AND date_time BETWEEN ? AND ? ORDER BY group_traffic_yearly_id");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setLong(2, timerange.getStart());
			st.setLong(3, timerange.getEnd());

			for (ResultSet rs = st.executeQuery(); rs.next();) {
				StringValue item = new StringValue();

				item.setValue(rs.getString("server_id"));
				item.setUserCount(rs.getInt("user_count"));
				item.setDateTime(rs.getLong("date_time"));
				rs.getLong("group_traffic_yearly_id");

				groupTrafficYearlyList.add(item);
			}

			return groupTrafficYearlyList;
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get group traffic yearly error: " + exception, 2));

			groupTrafficYearlyList.clear();

			return groupTrafficYearlyList;
		} finally {
			st.close();
		}
	}

	/**
	 * Type code 6, the one updateHsqldbDbConfiguration writes.
	 */
	@Override
	public final Message2 getHsqldbDbConfiguration() {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			return loadDatabaseConfig(st, 6);
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get hsqldb db configuration error: " + exception, 2));

			return null;
		} finally {
			st.close();
		}
	}

	/**
	 * Looks up by group and language name. Null for no row, empty data or failure.
	 */
	@Override
	public final Message2 getLanguageConfiguration(String name) {
		Message2 root = null;
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			st.prepare("select xml_data from language_configuration where chat_group_id=? and language_name=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setString(2, name);
			ResultSet rs = st.executeQuery();

			if (rs.next()) {
				byte[] bytes = readBytes(rs, "xml_data");

				if (bytes.length > 0) {
					root = ServiceContainer.getInstance().getRegistry().parse(bytes);
				}
			}
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get language configuration error: " + exception, 2));

			return null;
		} finally {
			st.close();
		}
		return root;
	}

	/**
	 * Reads message_log rows with the same optional filters and the same binding order as
	 * deleteMessageLog. Each row becomes a RoomLogEvent with this group's id, name and owner, a
	 * null third argument, and the numeric room id turned back into a string. There is no ORDER
	 * BY.
	 */
	public final ArrayList getMessageLogList(RecordInfo logInfo) {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		ArrayList messageLogList = new ArrayList<>();

		try {
			int p = 0;
			long roomId = 0L, dateTime = 0L;
			String fromUserName = null, fromUserNickName = null, fromUserIp = null;
			String toUserName = null, toUserNickName = null, toUserIp = null;
			String message = null;
			int messageType = 0;
			// remembers which optional filters were added, to bind them in the same order
			BitSet bitSet = new BitSet();
			// Each entry of getItems adds one message_type placeholder to the OR group built
			// below.
			int typeSize = logInfo.getItems().size();
			StringBuffer sb = new StringBuffer();

			sb.append("select room_id,message_type,date_time,from_user_name,from_user_nick_name,from_user_ip,to_user_name,to_user_nick_name,to_user_ip,message from message_log where chat_group_id=?");

			if ((logInfo.getTitle() != null) && (logInfo.getTitle().length() > 0)) {
				bitSet.set(0, true);
				sb.append(" and room_id=?");
			}

			if (logInfo.getStartTime() > 0L) {
				bitSet.set(1, true);
				sb.append(" and date_time>=?");
			}

			if (logInfo.getEndTime() > 0L) {
				bitSet.set(2, true);
				sb.append(" and date_time<=?");
			}

			if (typeSize > 0) {
				bitSet.set(3, true);
				sb.append(" and (");

				for (int i = 0; i < typeSize; i++) {
					if (i == 0) {
						sb.append("message_type=?");
					} else {
						sb.append(" or message_type=?");
					}
				}

				sb.append(")");
			}

			if ((logInfo.getNote() != null) && (logInfo.getNote().length() > 0)) {
				bitSet.set(4, true);
				sb.append(" and (lower(from_user_name)=lower(?) or lower(from_user_nick_name)=lower(?))");
			}

			if ((logInfo.getAuthor() != null) && (logInfo.getAuthor().length() > 0)) {
				bitSet.set(5, true);
				sb.append(" and from_user_ip=?");
			}

			if ((logInfo.getCategory() != null) && (logInfo.getCategory().length() > 0)) {
				bitSet.set(6, true);
				sb.append(" and (lower(to_user_name)=lower(?) or lower(to_user_nick_name)=lower(?))");
			}

			if ((logInfo.getRegion() != null) && (logInfo.getRegion().length() > 0)) {
				bitSet.set(7, true);
				sb.append(" and to_user_ip=?");
			}

			if ((logInfo.getCode() != null) && (logInfo.getCode().length() > 0)) {
				bitSet.set(8, true);
				sb.append(" and lower(message) like lower(?)");
			}
			st.prepare(sb.toString());
			st.setLong(++p, Long.parseLong(getGroup().getId()));

			if (bitSet.get(0)) {
				// A non-empty title must be numeric; otherwise the query fails and an empty list
				// is returned.
				st.setLong(++p, Long.parseLong(logInfo.getTitle()));
			}

			if (bitSet.get(1)) {
				st.setLong(++p, logInfo.getStartTime());
			}

			if (bitSet.get(2)) {
				st.setLong(++p, logInfo.getEndTime());
			}

			if (bitSet.get(3)) {
				Iterator iterator = logInfo.getItems().iterator();

				while (iterator.hasNext()) {
					String type = (String) iterator.next();
					// Items are strings and are parsed one by one, in list order, matching the
					// placeholders appended above.
					st.setInt(++p, Integer.parseInt(type));
				}
			}

			if (bitSet.get(4)) {
				// The same value fills both the name and the nick placeholder of the sender test.
				st.setString(++p, logInfo.getNote());
				st.setString(++p, logInfo.getNote());
			}

			if (bitSet.get(5)) {
				st.setString(++p, logInfo.getAuthor());
			}

			if (bitSet.get(6)) {
				st.setString(++p, logInfo.getCategory());
				st.setString(++p, logInfo.getCategory());
			}

			if (bitSet.get(7)) {
				st.setString(++p, logInfo.getRegion());
			}

			if (bitSet.get(8)) {
				st.setString(++p, logInfo.getCode());
			}

			ResultSet rs = st.executeQuery();

			while (rs.next()) {
				roomId = rs.getLong("room_id");
				messageType = rs.getInt("message_type");
				dateTime = rs.getLong("date_time");
				fromUserName = rs.getString("from_user_name");
				fromUserNickName = rs.getString("from_user_nick_name");
				fromUserIp = rs.getString("from_user_ip");
				toUserName = rs.getString("to_user_name");
				toUserNickName = rs.getString("to_user_nick_name");
				toUserIp = rs.getString("to_user_ip");
				message = rs.getString("message");

				messageLogList.add(new RoomLogEvent(getGroup().getId(), getGroup().getGroupName(), null,
						String.valueOf(roomId), messageType, dateTime, fromUserName, fromUserNickName, fromUserIp,
						toUserName, toUserNickName, toUserIp, message, getGroup().getOwner()));
			}

			return messageLogList;
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get message log list error: " + exception, 2));

			// Events read before the failure are dropped.
			messageLogList.clear();
			return messageLogList;
		} finally {
			st.close();
		}
	}

	/**
	 * Type code 1, the one updateMysqlDbConfiguration writes.
	 */
	@Override
	public final Message2 getMysqlDbConfiguration() {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			return loadDatabaseConfig(st, 1);
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get mysql db configuration error: " + exception, 2));

			return null;
		} finally {
			st.close();
		}
	}

	/**
	 * Type code 5, the one updateOtherDbConfiguration writes.
	 */
	@Override
	public final Message2 getOdbcDbConfiguration() {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			return loadDatabaseConfig(st, 5);
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get odbc db configuration error: " + exception, 2));

			return null;
		} finally {
			st.close();
		}
	}

	/**
	 * Type code 2, the one updateOracleDbConfiguration writes.
	 */
	@Override
	public final Message2 getOracleDbConfiguration() {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);

		try {
			return loadDatabaseConfig(st, 2);
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get oracle db configuration error: " + exception, 2));

			return null;
		} finally {
			st.close();
		}
	}

	/**
	 * Finds one payment by group, order id and exact cash amount. The amount is bound as a double
	 * and compared with SQL equality, so a value that does not compare equal finds nothing.
	 * Returns null for no match and on failure; otherwise the first matching row is used.
	 */
	public final PaymentRecord getPaymentLog(String orderId, double cashAmount) {
		AbstractDbOperator st = new AbstractDbOperator(chatGroup);
		PaymentRecord paymentLog = null;

		try {
			st.prepare("select chat_group_id,user_name,user_level,transaction_id,order_id,credits_amount,cash_amount,operator_type,operator_name,date_time,verfied_date_time,refund_date_time,status from payment_log where chat_group_id=? and order_id=? and cash_amount=?");

			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setString(2, orderId);
			st.setDouble(3, cashAmount);
			ResultSet rs = st.executeQuery();

			if (rs.next()) {
				// The setters mirror the columns addPaymentLog writes.
				paymentLog = new PaymentRecord();

				String.valueOf(rs.getLong("chat_group_id"));
				paymentLog.setUserName(rs.getString("user_name"));
				paymentLog.setUserLevel(rs.getInt("user_level"));
				paymentLog.setTransactionId(rs.getString("transaction_id"));
				paymentLog.setOrderId(rs.getString("order_id"));
				paymentLog.setCreditsAmount(rs.getLong("credits_amount"));
				paymentLog.setCashAmount(rs.getDouble("cash_amount"));
				paymentLog.setOperatorType(rs.getInt("operator_type"));
				paymentLog.setOperatorName(rs.getString("operator_name"));
				paymentLog.setDateTime(rs.getLong("date_time"));
				paymentLog.setVerifiedDateTime(rs.getLong("verfied_date_time"));
				paymentLog.setRefundDateTime(rs.getLong("refund_date_time"));
				paymentLog.setStatus(rs.getInt("status"));
			}
		} catch (Exception exception) {
			paymentLog = null;

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get payment data error: " + exception, 2));

			return paymentLog;
		} finally {
			st.close();
		}

		return paymentLog;
	}

    /**
     * Read-only queries over payment_log, pay_per_minutes_av_log and pay_per_minutes_room_log, each
     * limited to one chat group whose id is parsed from getRoom().getClientId(). Every method builds its
     * SQL first and binds parameters in a second pass. The two passes must add placeholders and bind
     * values in the same order, or values land on the wrong column. Failures are logged, not thrown:
     * counts return 0 and lists return empty.
     */
    public final int countPaymentLogs(ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        int result = 0;
        try {
            int index = 0;
            StringBuffer sb = new StringBuffer();
            sb.append(
                "select count(payment_log_id) from payment_log where chat_group_id=?");

            // A zero or negative time leaves that bound out. An operator type of 2 or a status of
            // 3 leaves that condition out.
            if (filter.getStartTime() > 0)
                sb.append(" and date_time>=?");
            if (filter.getEndTime() > 0)
                sb.append(" and date_time<=?");
            if (filter.getOperatorType() != 2)
                sb.append(" and operator_type=?");
            if (filter.getStatus() != 3)
                sb.append(" and status=?");
            // A non-empty user name adds the level and the name together, and both are bound below
            // in that order. Example: start 500, status 1, operator type 2 and name Bob give " and
            // date_time>=? and status=? and user_level=? and user_name=?", bound with group id,
            // 500, 1, level, bob.
            if (filter.getUserName().length() > 0) {
                sb.append(" and user_level=?");
                sb.append(" and user_name=?");
            }

            dbOperator.prepare(sb.toString());

            // Each test below repeats the test that appended its placeholder, in the same order,
            // so the positions line up.
            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getOperatorType() != 2) {
                ++index;
                dbOperator.setInt(index, filter.getOperatorType());
            }
            if (filter.getStatus() != 3) {
                ++index;
                dbOperator.setInt(index, filter.getStatus());
            }
            if (filter.getUserName().length() > 0) {
                ++index;
                dbOperator.setInt(index, filter.getUserLevel());

                ++index;
                dbOperator.setString(index, filter.getUserName()
                    .toLowerCase());
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                // The count query returns one row, and getInt(1) reads the total.
                result = rs.getInt(1);
            }
        } catch (Exception e) {
            LoggerExecutor
                .getInstance()
                .execute(
                    new DelayedLogTask(
                        new LogSource(logger),
                        "get payment data count error: " + e,
                        2));
        } finally {
            dbOperator.close();
        }
        // Also 0 on failure, so a failed count looks the same as an empty result.
        return result;
    }

    /**
     * Counts distinct payer names with the same time, operator type and status filters as
     * countPaymentLogs. Unlike that method, user_level is always part of the condition. A
     * non-empty getUserNamePattern adds a LIKE test with the lowercased pattern, used as given.
     */
    public final int countDistinctPaymentUsers(ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        int result = 0;
        try {
            int index = 0;
            StringBuffer sb = new StringBuffer();
            sb.append(
                "select count(distinct(user_name)) from payment_log where chat_group_id=?");

            if (filter.getStartTime() > 0)
                sb.append(" and date_time>=?");
            if (filter.getEndTime() > 0)
                sb.append(" and date_time<=?");
            if (filter.getOperatorType() != 2)
                sb.append(" and operator_type=?");
            if (filter.getStatus() != 3)
                sb.append(" and status=?");
            // Always appended, so the level is bound even when no pattern is set.
            sb.append(" and user_level=?");
            if (filter.getUserNamePattern().length() > 0)
                sb.append(" and user_name like ?");

            dbOperator.prepare(sb.toString());

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getOperatorType() != 2) {
                ++index;
                dbOperator.setInt(index, filter.getOperatorType());
            }
            if (filter.getStatus() != 3) {
                ++index;
                dbOperator.setInt(index, filter.getStatus());
            }
            // Bound unconditionally, to match the placeholder appended unconditionally above.
            ++index;
            dbOperator.setInt(index, filter.getUserLevel());
            if (filter.getUserNamePattern().length() > 0) {
                ++index;
                dbOperator.setString(index, filter.getUserNamePattern()
                    .toLowerCase());
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception e) {
            LoggerExecutor
                .getInstance()
                .execute(
                    new DelayedLogTask(
                        new LogSource(logger),
                        "get payment data distinct by user name count error: "
                            + e,
                        2));
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Pages through distinct payer names. The statement comes from getRoomField1 and must carry
     * its placeholders in the order bound here, which is the order countDistinctPaymentUsers
     * builds. adjustCount receives the last used position together with the offset and limit.
     */
    public final ArrayList listDistinctPaymentUserNames(ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        ArrayList result = new ArrayList();
        try {
            int index = 0;

            dbOperator.prepare(getRoomField1(filter));
            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getOperatorType() != 2) {
                ++index;
                dbOperator.setInt(index, filter.getOperatorType());
            }
            if (filter.getStatus() != 3) {
                ++index;
                dbOperator.setInt(index, filter.getStatus());
            }
            ++index;
            dbOperator.setInt(index, filter.getUserLevel());
            if (filter.getUserNamePattern().length() > 0) {
                ++index;
                dbOperator.setString(index, filter.getUserNamePattern()
                    .toLowerCase());
            }

            // Called after every filter bind, so any positions it uses come after the last filter
            // value.
            adjustCount(index, filter.getOffset(), filter.getLimit(),
                dbOperator);

            ResultSet rs = dbOperator.executeQuery();

            while (rs.next()) {
                String str = rs.getString(1);
                result.add(str);
            }
        } catch (Exception e) {
            LoggerExecutor
                .getInstance()
                .execute(
                    new DelayedLogTask(
                        new LogSource(logger),
                        "get payment data distinct by user name list error: "
                            + e,
                        2));
            result.clear();
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Pages through payment rows from the getRoomField2 statement, bound in the order
     * countPaymentLogs builds: group id, optional times, operator type, status, then level and
     * name when the user name is non-empty.
     */
    public final ArrayList listPaymentLogs(ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        ArrayList result = new ArrayList();
        try {
            int index = 0;
            dbOperator.prepare(getRoomField2(filter));
            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getOperatorType() != 2) {
                ++index;
                dbOperator.setInt(index, filter.getOperatorType());
            }
            if (filter.getStatus() != 3) {
                ++index;
                dbOperator.setInt(index, filter.getStatus());
            }
            if (filter.getUserName().length() > 0) {
                ++index;
                dbOperator.setInt(index, filter.getUserLevel());

                ++index;
                dbOperator.setString(index, filter.getUserName()
                    .toLowerCase());
            }

            adjustCount(index, filter.getOffset(), filter.getLimit(),
                dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                // Uses the same setters as getPaymentLog, with one new PaymentRecord per row.
                PaymentRecord log = new PaymentRecord();
                log.setUserName(rs.getString("user_name"));
                log.setUserLevel(rs.getInt("user_level"));
                log.setTransactionId(rs.getString("transaction_id"));
                log.setOrderId(rs.getString("order_id"));
                log.setCreditsAmount(rs.getLong("credits_amount"));
                log.setCashAmount(rs.getDouble("cash_amount"));
                log.setOperatorType(rs.getInt("operator_type"));
                log.setOperatorName(rs.getString("operator_name"));
                log.setDateTime(rs.getLong("date_time"));
                log.setVerifiedDateTime(rs.getLong("verfied_date_time"));
                log.setRefundDateTime(rs.getLong("refund_date_time"));
                log.setStatus(rs.getInt("status"));
                result.add(log);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(
                new DelayedLogTask(new LogSource(logger),
                    "get payment data list error: " + e, 2));
            result.clear();
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Counts per-minute AV rows. A non-empty user name adds a role-dependent group: type 0 or 1
     * tests payer level and name, and, when the level is 0, type 0 or 2 tests the recipient name,
     * joined by or for type 0. Example: type 0, level 0, name Ann give " and ((user_level=? and
     * user_name=?) or (to_user_name=?))", bound with 0, ann, ann. Type 0 with a non-zero level
     * keeps only the payer test.
     */
    public final int countPayPerMinutesAv(ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        int result = 0;
        try {
            int index = 0;
            StringBuffer sb = new StringBuffer();
            sb.append(
                "select count(pay_per_minutes_av_log_id) from pay_per_minutes_av_log where chat_group_id=?");

            // The time filters apply to start_date_time; end_date_time is not filtered.
            if (filter.getStartTime() > 0)
                sb.append(" and start_date_time>=?");
            if (filter.getEndTime() > 0)
                sb.append(" and start_date_time<=?");
            if (filter.getRoomId() > 0)
                sb.append(" and room_id=?");

            if (filter.getUserName().length() > 0) {
                sb.append(" and (");

                if (filter.getUserType() == 0
                    || filter.getUserType() == 1) {
                    sb.append("(user_level=? and user_name=?)");
                }

                if (filter.getUserLevel() == 0) {
                    if (filter.getUserType() == 0)
                        sb.append(" or ");
                    if (filter.getUserType() == 0
                        || filter.getUserType() == 2) {
                        sb.append("(to_user_name=?)");
                    }
                }

                sb.append(")");
            }

            dbOperator.prepare(sb.toString());

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getRoomId() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getRoomId());
            }

            if (filter.getUserName().length() > 0) {
                if (filter.getUserType() == 0
                    || filter.getUserType() == 1) {
                    ++index;
                    dbOperator.setInt(index, filter.getUserLevel());

                    ++index;
                    dbOperator.setString(index, filter.getUserName()
                        .toLowerCase());
                }
                // The recipient name is bound only when "(to_user_name=?)" was built, which
                // happens when level is 0 and type is 0 or 2.
                if (filter.getUserLevel() == 0 &&
                    (filter.getUserType() == 0
                        || filter.getUserType() == 2)) {
                    ++index;
                    dbOperator.setString(index, filter.getUserName()
                        .toLowerCase());
                }
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception e) {
            LoggerExecutor
                .getInstance()
                .execute(
                    new DelayedLogTask(
                        new LogSource(logger),
                        "get pay per minutes av data count error: " + e,
                        2));
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Counts distinct names with a UNION of a payer subquery and a recipient subquery, wrapped as
     * temp. Type 0 or 1 builds the payer part, which has a mandatory level test. Level 0 with type
     * 0 or 2 builds the recipient part, which has no level test. UNION removes duplicates, so a
     * name that both paid and received counts once. Example: type 0, level 0, pattern a% bind
     * group, 0, a%, then group, a% for the second part.
     */
    public final int countDistinctPayPerMinutesAvUsers(ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        int result = 0;
        try {
            int index = 0;
            StringBuffer sb = new StringBuffer();
            sb.append("select count(*) from (");

            // Both subqueries start with the same group, time and room placeholders, so the first
            // binding block below serves whichever subquery comes first.
            if (filter.getUserType() == 0
                || filter.getUserType() == 1) {
                sb.append(
                    "select distinct(user_name) from pay_per_minutes_av_log where chat_group_id=?");

                if (filter.getStartTime() > 0)
                    sb.append(" and start_date_time>=?");
                if (filter.getEndTime() > 0)
                    sb.append(" and start_date_time<=?");
                if (filter.getRoomId() > 0)
                    sb.append(" and room_id=?");
                sb.append(" and user_level=?");

                if (filter.getUserNamePattern().length() > 0)
                    sb.append(" and user_name like ?");
            }

            if (filter.getUserLevel() == 0) {
                if (filter.getUserType() == 0)
                    sb.append(" UNION ");
                if (filter.getUserType() == 0
                    || filter.getUserType() == 2) {
                    sb.append(
                        "select distinct(to_user_name) from pay_per_minutes_av_log where chat_group_id=?");

                    if (filter.getStartTime() > 0)
                        sb.append(" and start_date_time>=?");
                    if (filter.getEndTime() > 0)
                        sb.append(" and start_date_time<=?");
                    if (filter.getRoomId() > 0)
                        sb.append(" and room_id=?");

                    if (filter.getUserNamePattern().length() > 0)
                        sb.append(" and to_user_name like ?");

                }
            }

            sb.append(") as temp");

            dbOperator.prepare(sb.toString());

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getRoomId() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getRoomId());
            }
            // The level is bound only when the payer subquery exists. For type 2 the first block
            // binds the recipient subquery, which has no level placeholder.
            if (filter.getUserType() == 0
                || filter.getUserType() == 1) {
                ++index;
                dbOperator.setInt(index, filter.getUserLevel());
            }
            if (filter.getUserNamePattern().length() > 0) {
                ++index;
                dbOperator.setString(index, filter.getUserNamePattern()
                    .toLowerCase());
            }

            // The second block binds the recipient subquery only when both parts were built, using
            // the same values as the first.
            if (filter.getUserLevel() == 0 &&
                filter.getUserType() == 0) {
                ++index;
                dbOperator.setLong(index,
                    Long.parseLong(getRoom().getClientId()));
                if (filter.getStartTime() > 0) {
                    ++index;
                    dbOperator.setLong(index, filter.getStartTime());
                }
                if (filter.getEndTime() > 0) {
                    ++index;
                    dbOperator.setLong(index, filter.getEndTime());
                }
                if (filter.getRoomId() > 0) {
                    ++index;
                    dbOperator.setLong(index, filter.getRoomId());
                }
                if (filter.getUserNamePattern().length() > 0) {
                    ++index;
                    dbOperator.setString(index, filter.getUserNamePattern()
                        .toLowerCase());
                }
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception e) {
            LoggerExecutor
                .getInstance()
                .execute(
                    new DelayedLogTask(
                        new LogSource(logger),
                        "get pay per minutes av data distinct by user name count error: "
                            + e,
                        2));
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Pages distinct names from the getRoomField3 statement. It binds exactly as
     * countDistinctPayPerMinutesAvUsers binds its UNION, then hands the position with offset and
     * limit to adjustCount.
     */
    public final ArrayList listDistinctPayPerMinutesAvUsernames(
        ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        ArrayList result = new ArrayList();
        try {
            int index = 0;

            dbOperator.prepare(getRoomField3(filter));
            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getRoomId() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getRoomId());
            }
            if (filter.getUserType() == 0
                || filter.getUserType() == 1) {
                ++index;
                dbOperator.setInt(index, filter.getUserLevel());
            }
            if (filter.getUserNamePattern().length() > 0) {
                ++index;
                dbOperator.setString(index, filter.getUserNamePattern()
                    .toLowerCase());
            }

            if (filter.getUserLevel() == 0 &&
                filter.getUserType() == 0) {
                ++index;
                dbOperator.setLong(index,
                    Long.parseLong(getRoom().getClientId()));
                if (filter.getStartTime() > 0) {
                    ++index;
                    dbOperator.setLong(index, filter.getStartTime());
                }
                if (filter.getEndTime() > 0) {
                    ++index;
                    dbOperator.setLong(index, filter.getEndTime());
                }
                if (filter.getRoomId() > 0) {
                    ++index;
                    dbOperator.setLong(index, filter.getRoomId());
                }
                if (filter.getUserNamePattern().length() > 0) {
                    ++index;
                    dbOperator.setString(index, filter.getUserNamePattern()
                        .toLowerCase());
                }
            }

            adjustCount(index, filter.getOffset(), filter.getLimit(),
                dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                String str = rs.getString(1);
                result.add(str);
            }
        } catch (Exception e) {
            LoggerExecutor
                .getInstance()
                .execute(
                    new DelayedLogTask(
                        new LogSource(logger),
                        "get pay per minutes av data distinct by username list error: "
                            + e,
                        2));
            result.clear();
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Paged per-minute AV rows from getRoomField4. The bindings follow countPayPerMinutesAv,
     * including the recipient name when level is 0 and type is 0 or 2.
     */
    public final ArrayList listPayPerMinutesAv(ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        ArrayList result = new ArrayList();
        try {
            int index = 0;
            dbOperator.prepare(getRoomField4(filter));

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getRoomId() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getRoomId());
            }
            if (filter.getUserName().length() > 0) {
                if (filter.getUserType() == 0
                    || filter.getUserType() == 1) {
                    ++index;
                    dbOperator.setInt(index, filter.getUserLevel());

                    ++index;
                    dbOperator.setString(index, filter.getUserName()
                        .toLowerCase());
                }
                if (filter.getUserLevel() == 0 &&
                    (filter.getUserType() == 0
                        || filter.getUserType() == 2)) {
                    ++index;
                    dbOperator.setString(index, filter.getUserName()
                        .toLowerCase());
                }
            }

            adjustCount(index, filter.getOffset(), filter.getLimit(),
                dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                // One BasicRoomHandler per row, holding the columns addPayPerMinutesAvLog wrote.
                BasicRoomHandler data = new BasicRoomHandler();
                data.setTransactionId(rs.getString("transaction_id"));
                data.setRoomId(String.valueOf(rs.getLong("room_id")));
                data.setPayType(rs.getInt("pay_type"));
                data.setCredits(rs.getLong("credits"));
                data.setToUserCommissionCredits(rs.getLong("to_user_commission_credits"));
                data.setUserName(rs.getString("user_name"));
                data.setUserLevel(rs.getInt("user_level"));
                data.setCreditsAmount(rs.getLong("credits_amount"));
                data.setToUserName(rs.getString("to_user_name"));
                data.setToUserCommissionCreditsAmount(rs.getLong("to_user_commission_credits_amount"));
                data.setStartDateTime(rs.getLong("start_date_time"));
                data.setEndDateTime(rs.getLong("end_date_time"));
                result.add(data);
            }

        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(
                new DelayedLogTask(new LogSource(logger),
                    "get pay per minutes av data list error: " + e,
                    2));
            result.clear();
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Same role-dependent conditions and binding order as countPayPerMinutesAv, over
     * pay_per_minutes_room_log.
     */
    public final int countPayPerMinutesRoom(ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        int result = 0;
        try {
            int index = 0;
            StringBuffer sb = new StringBuffer();
            sb.append(
                "select count(pay_per_minutes_room_log_id) from pay_per_minutes_room_log where chat_group_id=?");

            if (filter.getStartTime() > 0)
                sb.append(" and start_date_time>=?");
            if (filter.getEndTime() > 0)
                sb.append(" and start_date_time<=?");
            if (filter.getRoomId() > 0)
                sb.append(" and room_id=?");

            if (filter.getUserName().length() > 0) {
                sb.append(" and (");

                if (filter.getUserType() == 0
                    || filter.getUserType() == 1) {
                    sb.append("(user_level=? and user_name=?)");
                }

                if (filter.getUserLevel() == 0) {
                    if (filter.getUserType() == 0)
                        sb.append(" or ");
                    if (filter.getUserType() == 0
                        || filter.getUserType() == 2) {
                        sb.append("(to_user_name=?)");
                    }
                }

                sb.append(")");
            }

            dbOperator.prepare(sb.toString());

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getRoomId() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getRoomId());
            }

            if (filter.getUserName().length() > 0) {
                if (filter.getUserType() == 0
                    || filter.getUserType() == 1) {
                    ++index;
                    dbOperator.setInt(index, filter.getUserLevel());

                    ++index;
                    dbOperator.setString(index, filter.getUserName()
                        .toLowerCase());
                }
                if (filter.getUserLevel() == 0 &&
                    (filter.getUserType() == 0
                        || filter.getUserType() == 2)) {
                    ++index;
                    dbOperator.setString(index, filter.getUserName()
                        .toLowerCase());
                }
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception e) {
            LoggerExecutor
                .getInstance()
                .execute(
                    new DelayedLogTask(
                        new LogSource(logger),
                        "get pay per minutes room data count error: " + e,
                        2));
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Same UNION layout as countDistinctPayPerMinutesAvUsers, over the room log, with one
     * difference. When no pattern is given, the recipient subquery still gets a name placeholder
     * (a != test), so a value is bound for it wherever that subquery occurs.
     */
    public final int countDistinctPayPerMinutesRoomUsers(ReportSearchCriteria filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        int result = 0;
        try {
            int index = 0;
            StringBuffer sb = new StringBuffer();
            sb.append("select count(*) from (");

            if (filter.getUserType() == 0
                || filter.getUserType() == 1) {
                sb.append(
                    "select distinct(user_name) from pay_per_minutes_room_log where chat_group_id=?");
                if (filter.getStartTime() > 0)
                    sb.append(" and start_date_time>=?");
                if (filter.getEndTime() > 0)
                    sb.append(" and start_date_time<=?");
                if (filter.getRoomId() > 0)
                    sb.append(" and room_id=?");
                sb.append(" and user_level=?");

                if (filter.getUserNamePattern().length() > 0)
                    sb.append(" and user_name like ?");
            }

            if (filter.getUserLevel() == 0) {
                if (filter.getUserType() == 0)
                    sb.append(" UNION ");
                if (filter.getUserType() == 0
                    || filter.getUserType() == 2) {
                    sb.append(
                        "select distinct(to_user_name) from pay_per_minutes_room_log where chat_group_id=?");
                    if (filter.getStartTime() > 0)
                        sb.append(" and start_date_time>=?");
                    if (filter.getEndTime() > 0)
                        sb.append(" and start_date_time<=?");
                    if (filter.getRoomId() > 0)
                        sb.append(" and room_id=?");

                    if (filter.getUserNamePattern().length() > 0) {
                        sb.append(" and to_user_name like ?");
                    } else {
                        // This placeholder is why extra values are bound further down when the
                        // pattern is empty.
                        sb.append(" and to_user_name!=?");
                    }
                }
            }

            sb.append(") as temp");

            dbOperator.prepare(sb.toString());

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getClientId()));
            if (filter.getStartTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getStartTime());
            }
            if (filter.getEndTime() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getEndTime());
            }
            if (filter.getRoomId() > 0) {
                ++index;
                dbOperator.setLong(index, filter.getRoomId());
            }
            if (filter.getUserType() == 0
                || filter.getUserType() == 1) {
                ++index;
                dbOperator.setInt(index, filter.getUserLevel());
            }
            if (filter.getUserNamePattern().length() > 0) {
                ++index;
                dbOperator.setString(index, filter.getUserNamePattern()
                    .toLowerCase());
            } else {
                // Without a pattern, only type 2 makes the recipient subquery the first part, so
                // only then does this block bind the value for its != test.
                if (filter.getUserType() == 2) {
                    ++index;
                    dbOperator.setString(index, "");
                }
            }

            if (filter.getUserLevel() == 0 &&
                filter.getUserType() == 0) {
                ++index;
                dbOperator.setLong(index,
                    Long.parseLong(getRoom().getClientId()));
                if (filter.getStartTime() > 0) {
                    ++index;
                    dbOperator.setLong(index, filter.getStartTime());
                }
                if (filter.getEndTime() > 0) {
                    ++index;
                    dbOperator.setLong(index, filter.getEndTime());
                }
                if (filter.getRoomId() > 0) {
                    ++index;
                    dbOperator.setLong(index, filter.getRoomId());
                }
                if (filter.getUserNamePattern().length() > 0) {
                    ++index;
                    dbOperator.setString(index, filter.getUserNamePattern()
                        .toLowerCase());
                } else {
                    // Union case without a pattern: the recipient subquery's != placeholder comes
                    // last.
                    ++index;
                    dbOperator.setString(index, "");
                }
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception e) {
            LoggerExecutor
                .getInstance()
                .execute(
                    new DelayedLogTask(
                        new LogSource(logger),
                        "get pay per minutes room data distinct by user name count error: "
                            + e,
                        2));
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Pages distinct names of the room log from the getRoomField5 statement. It binds like
     * countDistinctPayPerMinutesRoomUsers, including the values for the != placeholder. It reads
     * the filter through getStartDateTime, getEndDateTime, getUserRole and getUserNameKeyword, and
     * takes the group id from getChatGroupId.
     */
    public final ArrayList getPayPerMinuteUserNames(ReportSearchCriteria channelInfo) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        int paraIndex = 0;
        ArrayList<String> userNames = new ArrayList<>();
        try {
            dbOperator.prepare(this.getRoomField5(channelInfo));

            paraIndex++;
            dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
            if (channelInfo.getStartDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getStartDateTime());
            }
            if (channelInfo.getEndDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getEndDateTime());
            }
            if (channelInfo.getRoomId() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getRoomId());
            }
            if (channelInfo.getUserRole() == 0 || channelInfo.getUserRole() == 1) {
                paraIndex++;
                dbOperator.setInt(paraIndex, channelInfo.getUserLevel());
            }
            if (channelInfo.getUserNameKeyword().length() > 0) {
                paraIndex++;
                dbOperator.setString(paraIndex, channelInfo.getUserNameKeyword().toLowerCase());
            } else if (channelInfo.getUserRole() == 2) {
                paraIndex++;
                dbOperator.setString(paraIndex, "");
            }
            if (channelInfo.getUserLevel() == 0 && channelInfo.getUserRole() == 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
                if (channelInfo.getStartDateTime() > 0) {
                    paraIndex++;
                    dbOperator.setLong(paraIndex, channelInfo.getStartDateTime());
                }
                if (channelInfo.getEndDateTime() > 0) {
                    paraIndex++;
                    dbOperator.setLong(paraIndex, channelInfo.getEndDateTime());
                }
                if (channelInfo.getRoomId() > 0) {
                    paraIndex++;
                    dbOperator.setLong(paraIndex, channelInfo.getRoomId());
                }
                if (channelInfo.getUserNameKeyword().length() > 0) {
                    paraIndex++;
                    dbOperator.setString(paraIndex, channelInfo.getUserNameKeyword().toLowerCase());
                } else {
                    paraIndex++;
                    dbOperator.setString(paraIndex, "");
                }
            }
            // getPageStart and getPageSize are the paging values here, where other list methods
            // pass getOffset and getLimit, or getPageNumber.
            adjustCount(paraIndex, channelInfo.getPageStart(), channelInfo.getPageSize(), dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                userNames.add(rs.getString(1));
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get pay per minutes room data distinct by username list error: " + e, 2));
            userNames.clear();
        } finally {
            dbOperator.close();
        }
        return userNames;
    }

    /**
     * Pages pay_per_minutes_room_log rows into ConnectionStats with setRoomId, setPayType,
     * setCredits and setToUserCommissionCredits. addPayPerMinutesRoomLog wrote those columns from
     * getName2, getCount2, getLastTime and getStartTime.
     */
    public final ArrayList getPayPerMinuteRecords(ReportSearchCriteria channelInfo) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        int paraIndex = 0;
        ArrayList list = new ArrayList();

        try {
            // The binds must follow the placeholder order of the statement from getRoomField6.
            // Level and name are bound only for a non-empty user name and role 0 or 1, and the
            // recipient name only when level is 0 and role is 0 or 2.
            dbOperator.prepare(this.getRoomField6(channelInfo));
            paraIndex++;
            dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
            if (channelInfo.getStartDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getStartDateTime());
            }
            if (channelInfo.getEndDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getEndDateTime());
            }
            if (channelInfo.getRoomId() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getRoomId());
            }
            if (channelInfo.getUserName().length() > 0) {
                if (channelInfo.getUserRole() == 0 || channelInfo.getUserRole() == 1) {
                    paraIndex++;
                    dbOperator.setInt(paraIndex, channelInfo.getUserLevel());
                    paraIndex++;
                    dbOperator.setString(paraIndex, channelInfo.getUserName().toLowerCase());
                }
                if (channelInfo.getUserLevel() == 0 && (channelInfo.getUserRole() == 0 || channelInfo.getUserRole() == 2)) {
                    paraIndex++;
                    dbOperator.setString(paraIndex, channelInfo.getUserName().toLowerCase());
                }
            }

            adjustCount(paraIndex, channelInfo.getPageStart(), channelInfo.getPageSize(), dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            ConnectionStats obj = null;
            while (rs.next()) {
                obj = new ConnectionStats();
                obj.setTransactionId(rs.getString("transaction_id"));
                obj.setRoomId(String.valueOf(rs.getLong("room_id")));
                obj.setPayType(rs.getInt("pay_type"));
                obj.setCredits(rs.getLong("credits"));
                obj.setToUserCommissionCredits(rs.getLong("to_user_commission_credits"));
                obj.setUserName(rs.getString("user_name"));
                obj.setUserLevel(rs.getInt("user_level"));
                obj.setCreditsAmount(rs.getLong("credits_amount"));
                obj.setToUserName(rs.getString("to_user_name"));
                obj.setToUserCommissionCreditsAmount(rs.getLong("to_user_commission_credits_amount"));
                obj.setStartDateTime(rs.getLong("start_date_time"));
                obj.setEndDateTime(rs.getLong("end_date_time"));
                list.add(obj);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get pay per minutes room data list error: " + e, 2));
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    /**
     * Overloads the inherited no-argument getRoom() and loads one ChatRoom from the room table.
     * Returns null for no row, for a non-numeric roomId, and for any exception readRoom rethrows,
     * such as a NULL name or commission credits above credits.
     */
    public final ChatRoom getRoom(String roomId) {
        ChatRoom room = null;
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            String sql = "select room_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,loaded,load_time,user_numbers,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,auto_publish,creator,room_type,agreement,room_level,logo,enable_room_pay,enable_av_pay,pay_type,credits,award_commission_user_name,commission_credits,enable_virtual_gifts,audio_video_mode,xml_data,enter_room_when_room_master_offline from room where room_id=? and chat_group_id=?";
            dbOperator.prepare(sql);
            dbOperator.setLong(1, Long.parseLong(roomId));
            dbOperator.setLong(2, Long.parseLong(this.getChatGroup().getChatGroupId()));
            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                // readRoom also loads the room's ban list, on the same operator.
                room = this.readRoom(dbOperator, rs);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room error: " + e, 2));
            return null;
        } finally {
            dbOperator.close();
        }
        return room;
    }

    /**
     * Finds a room id by uuid alone, without the group id condition the other room queries use.
     * addRoom fills uuid from getTicker. Returns 0 for no match and on failure.
     */
    public final long getRoomIdByUuid(String uuid) {
        long roomId = 0L;
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            dbOperator.prepare("select room_id from room where uuid=?");
            dbOperator.setString(1, uuid);
            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                roomId = rs.getLong("room_id");
            }
        } catch (Exception e) {
            roomId = 0L;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room id error: " + e, 2));
            return roomId;
        } finally {
            dbOperator.close();
        }
        return roomId;
    }

    /**
     * Loads every room of the group, keyed by room key. Each row is read in its own try, so a row
     * readRoom rejects is logged and skipped while the rest still load. A failure of the query
     * itself empties the map. The ORDER BY sequence does not carry over, because ConcurrentHashMap
     * iteration does not follow insertion order.
     */
    public final ConcurrentHashMap getAllRooms() {
        ConcurrentHashMap rooms = new ConcurrentHashMap<>();
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);

        try {
            String sql = "select room_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,loaded,load_time,user_numbers,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,auto_publish,creator,room_type,agreement,room_level,logo,enable_room_pay,enable_av_pay,pay_type,credits,award_commission_user_name,commission_credits,enable_virtual_gifts,audio_video_mode,xml_data,enter_room_when_room_master_offline from room where chat_group_id=? order by sequence";
            dbOperator.prepare(sql);
            dbOperator.setLong(1, Long.parseLong(this.getChatGroup().getChatGroupId()));
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                try {
                    ChatRoom room = this.readRoom(dbOperator, rs);
                    if (room != null) {
                        String key = room.getRoomKey();
                        rooms.put(key, room);
                    }
                } catch (Exception e) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room error: " + e, 2));
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room list error: " + e, 2));
            rooms.clear();
        } finally {
            dbOperator.close();
        }
        return rooms;
    }

    /**
     * Lists one room's daily samples with date_time in [start, end], both ends included, ordered
     * by row id. The room id and bounds come from ChannelInfo. Each row becomes a
     * DefaultSessionHandler holding only the count and the time.
     */
    public final List getRoomTrafficDaily(ChannelInfo info) {
        List list = new ArrayList();
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            String sql = "SELECT user_count,date_time,room_traffic_daily_id,room_id FROM room_traffic_daily WHERE chat_group_id = ? AND room_id = ? AND date_time BETWEEN ? AND ? ORDER BY room_traffic_daily_id";
            dbOperator.prepare(sql);
            dbOperator.setLong(1, Long.parseLong(this.getChatGroup().getChatGroupId()));
            dbOperator.setLong(2, info.getRoomId());
            dbOperator.setLong(3, info.getStartDateTime());
            dbOperator.setLong(4, info.getEndDateTime());
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                DefaultSessionHandler stats = new DefaultSessionHandler();
                stats.setUserCount(rs.getInt("user_count"));
                stats.setDateTime(rs.getLong("date_time"));
                long dailyId = rs.getLong("room_traffic_daily_id");
                long roomId = rs.getLong("room_id");
                list.add(stats);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room traffic daily error: " + e, 2));
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    /**
     * Same as getRoomTrafficDaily, over room_traffic_monthly.
     */
    public final List getRoomTrafficMonthly(ChannelInfo info) {
        List list = new ArrayList();
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            String sql = "SELECT user_count,date_time,room_traffic_monthly_id,room_id FROM room_traffic_monthly WHERE chat_group_id = ? AND room_id = ? AND date_time BETWEEN ? AND ? ORDER BY room_traffic_monthly_id";
            dbOperator.prepare(sql);
            dbOperator.setLong(1, Long.parseLong(this.getChatGroup().getChatGroupId()));
            dbOperator.setLong(2, info.getRoomId());
            dbOperator.setLong(3, info.getStartDateTime());
            dbOperator.setLong(4, info.getEndDateTime());
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                DefaultSessionHandler stats = new DefaultSessionHandler();
                stats.setUserCount(rs.getInt("user_count"));
                stats.setDateTime(rs.getLong("date_time"));
                long monthlyId = rs.getLong("room_traffic_monthly_id");
                long roomId = rs.getLong("room_id");
                list.add(stats);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room traffic monthly error: " + e, 2));
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    /**
     * Same as getRoomTrafficDaily, over room_traffic_weekly.
     */
    public final List getRoomTrafficWeekly(ChannelInfo info) {
        List list = new ArrayList();
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            String sql = "SELECT user_count,date_time,room_traffic_weekly_id,room_id FROM room_traffic_weekly WHERE chat_group_id = ? AND room_id = ? AND date_time BETWEEN ? AND ? ORDER BY room_traffic_weekly_id";
            dbOperator.prepare(sql);
            dbOperator.setLong(1, Long.parseLong(this.getChatGroup().getChatGroupId()));
            dbOperator.setLong(2, info.getRoomId());
            dbOperator.setLong(3, info.getStartDateTime());
            dbOperator.setLong(4, info.getEndDateTime());
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                DefaultSessionHandler stats = new DefaultSessionHandler();
                stats.setUserCount(rs.getInt("user_count"));
                stats.setDateTime(rs.getLong("date_time"));
                long weeklyId = rs.getLong("room_traffic_weekly_id");
                long roomId = rs.getLong("room_id");
                list.add(stats);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room traffic weekly error: " + e, 2));
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    /**
     * Same as getRoomTrafficDaily, over room_traffic_yearly.
     */
    public final List getRoomTrafficYearly(ChannelInfo info) {
        List list = new ArrayList();
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            String sql = "SELECT user_count,date_time,room_traffic_yearly_id,room_id FROM room_traffic_yearly WHERE chat_group_id = ? AND room_id = ? AND date_time BETWEEN ? AND ? ORDER BY room_traffic_yearly_id";
            dbOperator.prepare(sql);
            dbOperator.setLong(1, Long.parseLong(this.getChatGroup().getChatGroupId()));
            dbOperator.setLong(2, info.getRoomId());
            dbOperator.setLong(3, info.getStartDateTime());
            dbOperator.setLong(4, info.getEndDateTime());
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                DefaultSessionHandler stats = new DefaultSessionHandler();
                stats.setUserCount(rs.getInt("user_count"));
                stats.setDateTime(rs.getLong("date_time"));
                long yearlyId = rs.getLong("room_traffic_yearly_id");
                long roomId = rs.getLong("room_id");
                list.add(stats);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room traffic yearly error: " + e, 2));
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    /**
     * Counts users for a search. When queryOptions is ascending, a non-empty sort key becomes a
     * LIKE pattern on user_name; otherwise a non-empty filter must equal user_name exactly. Both
     * values are lowercased. A null queryOptions counts every user of the group.
     * searchUserProfiles picks its condition the same way.
     */
    public final int countSearchUserProfiles(QueryOptions queryOptions) {
        int count = 0;
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            StringBuffer sql = new StringBuffer();
            int paraIndex = 0;
            sql.append("select count(*) from users where chat_group_id=?");
            if (queryOptions != null) {
                if (queryOptions.isAscending()) {
                    if ((queryOptions.getSortKey() != null) && (queryOptions.getSortKey().length() > 0)) {
                        sql.append(" and user_name like ?");
                    }
                } else {
                    if ((queryOptions.getFilter() != null) && (queryOptions.getFilter().length() > 0)) {
                        sql.append(" and user_name = ?");
                    }
                }
            }
            dbOperator.prepare(sql.toString());
            paraIndex++;
            dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
            if (queryOptions != null) {
                if (queryOptions.isAscending()) {
                    if ((queryOptions.getSortKey() != null) && (queryOptions.getSortKey().length() > 0)) {
                        paraIndex++;
                        dbOperator.setString(paraIndex, queryOptions.getSortKey().toLowerCase());
                    }
                } else {
                    if ((queryOptions.getFilter() != null) && (queryOptions.getFilter().length() > 0)) {
                        paraIndex++;
                        dbOperator.setString(paraIndex, queryOptions.getFilter().toLowerCase());
                    }
                }
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get search user profile count error: " + e, 2));
            return 0;
        } finally {
            dbOperator.close();
        }
        return count;
    }

    /**
     * Counts send_gift_log rows with optional time, room and user filters. For a non-empty user
     * name, the placeholders are bound as a level-and-name pair: once for roles 1 and 2, and twice
     * for role 0, where both sender and receiver tests exist. The receiver's level test uses the
     * same getUserLevel value. Example: role 0, level 3, name Ann bind 3, ann, 3, ann.
     */
    public final int countSendGiftData(ReportSearchCriteria channelInfo) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        int count = 0;
        try {
            StringBuffer sql = new StringBuffer();
            int paraIndex = 0;
            sql.append("select count(send_gift_log_id) from send_gift_log where chat_group_id=?");
            if (channelInfo.getStartDateTime() > 0) {
                sql.append(" and date_time>=?");
            }
            if (channelInfo.getEndDateTime() > 0) {
                sql.append(" and date_time<=?");
            }
            if (channelInfo.getRoomId() > 0) {
                sql.append(" and room_id=?");
            }
            if (channelInfo.getUserName().length() > 0) {
                // user role 0 matches sender or receiver, 1 only the sender, 2 only the receiver
                sql.append(" and (");
                if ((channelInfo.getUserRole() == 0) || (channelInfo.getUserRole() == 1)) {
                    sql.append("(user_level=? and user_name=?)");
                }
                if (channelInfo.getUserRole() == 0) {
                    sql.append(" or ");
                }
                if ((channelInfo.getUserRole() == 0) || (channelInfo.getUserRole() == 2)) {
                    sql.append("(to_user_level=? and to_user_name=?)");
                }
                sql.append(")");
            }
            dbOperator.prepare(sql.toString());
            paraIndex++;
            dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
            if (channelInfo.getStartDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getStartDateTime());
            }
            if (channelInfo.getEndDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getEndDateTime());
            }
            if (channelInfo.getRoomId() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getRoomId());
            }
            if (channelInfo.getUserName().length() > 0) {
                // The first pair fills whichever test was built first: the sender test for roles 0
                // and 1, the receiver test for role 2.
                paraIndex++;
                dbOperator.setInt(paraIndex, channelInfo.getUserLevel());
                paraIndex++;
                dbOperator.setString(paraIndex, channelInfo.getUserName().toLowerCase());

                if (channelInfo.getUserRole() == 0) {
                    paraIndex++;
                    dbOperator.setInt(paraIndex, channelInfo.getUserLevel());
                    paraIndex++;
                    dbOperator.setString(paraIndex, channelInfo.getUserName().toLowerCase());
                }
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get send gift data count error: " + e, 2));
            return 0;
        } finally {
            dbOperator.close();
        }
        return count;
    }

    /**
     * Counts distinct sender and receiver names with a UNION, like the per-minute variants, but
     * with a level test in both subqueries: user_level for senders and to_user_level for
     * receivers, each bound with getUserLevel. Example: role 0, level 0, keyword b% bind group, 0,
     * b%, then group, 0, b%.
     */
    public final int countSendGiftDataDistinctByUserName(ReportSearchCriteria channelInfo) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        int count = 0;
        try {
            StringBuffer sql = new StringBuffer();
            int paraIndex = 0;
            sql.append("select count(*) from (");
            if ((channelInfo.getUserRole() == 0) || (channelInfo.getUserRole() == 1)) {
                sql.append("select distinct(user_name) from send_gift_log where chat_group_id=?");
                if (channelInfo.getStartDateTime() > 0) {
                    sql.append(" and date_time>=?");
                }
                if (channelInfo.getEndDateTime() > 0) {
                    sql.append(" and date_time<=?");
                }
                if (channelInfo.getRoomId() > 0) {
                    sql.append(" and room_id=?");
                }
                sql.append(" and user_level=?");
                if (channelInfo.getUserNameKeyword().length() > 0) {
                    sql.append(" and user_name like ?");
                }
            }
            if (channelInfo.getUserRole() == 0) {
                sql.append(" UNION ");
            }
            if ((channelInfo.getUserRole() == 0) || (channelInfo.getUserRole() == 2)) {
                sql.append("select distinct(to_user_name) from send_gift_log where chat_group_id=?");
                if (channelInfo.getStartDateTime() > 0) {
                    sql.append(" and date_time>=?");
                }
                if (channelInfo.getEndDateTime() > 0) {
                    sql.append(" and date_time<=?");
                }
                if (channelInfo.getRoomId() > 0) {
                    sql.append(" and room_id=?");
                }
                sql.append(" and to_user_level=?");
                if (channelInfo.getUserNameKeyword().length() > 0) {
                    sql.append(" and to_user_name like ?");
                }
            }

            sql.append(") as temp");
            dbOperator.prepare(sql.toString());
            paraIndex++;
            dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
            if (channelInfo.getStartDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getStartDateTime());
            }
            if (channelInfo.getEndDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getEndDateTime());
            }
            if (channelInfo.getRoomId() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getRoomId());
            }
            // Bound unconditionally, because whichever subquery comes first carries a level test.
            paraIndex++;
            dbOperator.setInt(paraIndex, channelInfo.getUserLevel());
            if (channelInfo.getUserNameKeyword().length() > 0) {
                paraIndex++;
                dbOperator.setString(paraIndex, channelInfo.getUserNameKeyword().toLowerCase());
            }
            // The second block exists only for role 0, when the UNION holds both subqueries.
            if (channelInfo.getUserRole() == 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
                if (channelInfo.getStartDateTime() > 0) {
                    paraIndex++;
                    dbOperator.setLong(paraIndex, channelInfo.getStartDateTime());
                }
                if (channelInfo.getEndDateTime() > 0) {
                    paraIndex++;
                    dbOperator.setLong(paraIndex, channelInfo.getEndDateTime());
                }
                if (channelInfo.getRoomId() > 0) {
                    paraIndex++;
                    dbOperator.setLong(paraIndex, channelInfo.getRoomId());
                }
                paraIndex++;
                dbOperator.setInt(paraIndex, channelInfo.getUserLevel());
                if (channelInfo.getUserNameKeyword().length() > 0) {
                    paraIndex++;
                    dbOperator.setString(paraIndex, channelInfo.getUserNameKeyword().toLowerCase());
                }
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get send gift data distinct by user name count error: " + e, 2));
            return 0;
        } finally {
            dbOperator.close();
        }
        return count;
    }

    /**
     * Pages distinct names from the getRoomField7 statement, bound exactly like
     * countSendGiftDataDistinctByUserName.
     */
    public final ArrayList getSendGiftDataDistinctByUserNames(ReportSearchCriteria channelInfo) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        int paraIndex = 0;
        ArrayList userNames = new ArrayList();
        try {
            dbOperator.prepare(this.getRoomField7(channelInfo));
            paraIndex++;
            dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
            if (channelInfo.getStartDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getStartDateTime());
            }
            if (channelInfo.getEndDateTime() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getEndDateTime());
            }
            if (channelInfo.getRoomId() > 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, channelInfo.getRoomId());
            }
            paraIndex++;
            dbOperator.setInt(paraIndex, channelInfo.getUserLevel());
            if (channelInfo.getUserNameKeyword().length() > 0) {
                paraIndex++;
                dbOperator.setString(paraIndex, channelInfo.getUserNameKeyword().toLowerCase());
            }

            if (channelInfo.getUserRole() == 0) {
                paraIndex++;
                dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
                if (channelInfo.getStartDateTime() > 0) {
                    paraIndex++;
                    dbOperator.setLong(paraIndex, channelInfo.getStartDateTime());
                }
                if (channelInfo.getEndDateTime() > 0) {
                    paraIndex++;
                    dbOperator.setLong(paraIndex, channelInfo.getEndDateTime());
                }
                if (channelInfo.getRoomId() > 0) {
                    paraIndex++;
                    dbOperator.setLong(paraIndex, channelInfo.getRoomId());
                }
                paraIndex++;
                dbOperator.setInt(paraIndex, channelInfo.getUserLevel());
                if (channelInfo.getUserNameKeyword().length() > 0) {
                    paraIndex++;
                    dbOperator.setString(paraIndex, channelInfo.getUserNameKeyword().toLowerCase());
                }
            }

            adjustCount(paraIndex, channelInfo.getPageStart(), channelInfo.getPageSize(), dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                userNames.add(rs.getString(1));
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get send gift data distinct by username list error: " + e, 2));
            userNames.clear();
        } finally {
            dbOperator.close();
        }
        return userNames;
    }

    /**
     * Reads users, gift sends, membership upgrades, social logins and XML configuration of one chat
     * group. Every query binds the group id parsed from getRoom().getClientId() as its first parameter.
     * A status that is not a number makes Long.parseLong throw, and the method then returns its
     * failure value: an empty list, 0 or null. Each call opens its own AbstractDbOperator on the pool
     * given to setDatabase and closes it in finally, also on early returns.
     */
    public final ArrayList getGiftSendList(ReportSearchCriteria userInfo1) {
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        ArrayList arrayList = new ArrayList<>();
        try {
            ResultSet resultSet;
            int i2 = 0;
            // The statement comes from getRoomField8. The binds follow countSendGiftData,
            // including the repeated level-and-name pair for type 0.
            abstractDbOperator.prepare(getRoomField8(userInfo1));
            i2++;
            abstractDbOperator.setLong(i2, Long.parseLong(getRoom().getClientId()));
            if (userInfo1.getStartTime() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getStartTime());
            }
            if (userInfo1.getEndTime() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getEndTime());
            }
            if (userInfo1.getRoomId() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getRoomId());
            }
            if (userInfo1.getUserName().length() > 0) {
                i2++;
                abstractDbOperator.setInt(i2, userInfo1.getUserLevel());
                i2++;
                abstractDbOperator.setString(i2, userInfo1.getUserName().toLowerCase());
                if (userInfo1.getUserType() == 0) {
                    i2++;
                    abstractDbOperator.setInt(i2, userInfo1.getUserLevel());
                    i2++;
                    abstractDbOperator.setString(i2, userInfo1.getUserName().toLowerCase());
                }
            }
            // The paging values here are getPageNumber and getPageSize.
            adjustCount(i2, userInfo1.getPageNumber(), userInfo1.getPageSize(), abstractDbOperator);
            resultSet = abstractDbOperator.executeQuery();
            while (resultSet.next()) {
                // Each row gets its own category and gift objects, and the gift fields use the
                // addGift mapping in reverse.
                ConnectRequest giftCategory = new ConnectRequest();
                giftCategory.setToken(resultSet.getString("gift_category_id"));
                giftCategory.setSecret(resultSet.getString("gift_category_name"));
                UserInfo gift = new UserInfo();
                gift.setName(resultSet.getString("gift_id"));
                gift.setTitle(resultSet.getString("gift_name"));
                gift.setCreatedAt(resultSet.getLong("credits"));
                gift.setUpdatedAt(resultSet.getLong("to_user_commission_credits"));
                gift.setHost(resultSet.getString("thumbnail_url"));
                gift.setIp(resultSet.getString("url"));
                gift.setUserAgent(resultSet.getString("description"));
                gift.setStatus(resultSet.getInt("duration"));
                RequestState transaction = new RequestState();
                transaction.setTransactionId(resultSet.getString("transaction_id"));
                transaction.setRoomId(String.valueOf(resultSet.getLong("room_id")));
                transaction.setGiftsAmount(resultSet.getInt("gifts_amount"));
                transaction.setUserName(resultSet.getString("user_name"));
                transaction.setUserLevel(resultSet.getInt("user_level"));
                transaction.setCreditsAmount(resultSet.getLong("credits_amount"));
                transaction.setToUserName(resultSet.getString("to_user_name"));
                transaction.setToUserLevel(resultSet.getInt("to_user_level"));
                transaction.setToUserCommissionCreditsAmount(resultSet.getLong("to_user_commission_credits_amount"));
                transaction.setDateTime(resultSet.getLong("date_time"));
                transaction.setGiftCategory(giftCategory);
                transaction.setGift(gift);
                arrayList.add(transaction);
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get send gift data list error: " + exception, 2));
            arrayList.clear();
            return arrayList;
        } finally {
            abstractDbOperator.close();
        }
        return arrayList;
    }

    /**
     * Loads a user's profile into a RequestQuota whose group starts as register. With no matching
     * row, that default object is returned. NULL text columns become empty strings, except
     * msg_color and msg_font_face, which are passed on as read.
     */
    public final RequestQuota getUserProfile(UserSession userSession1) {
        RequestQuota quotaDetail;
        (quotaDetail = new RequestQuota(userSession1)).setUserGroup("register");
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            ResultSet resultSet = null;
            abstractDbOperator.prepare("select email,birth,location,sex,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,favorite_game_list,avatar,custom_avatars,video_effects,credits,user_group,user_group_end_date_time,total_credits_get,total_credits_consume,kick_end_date,mute_end_date,remain_kick_times,remain_mute_times from users where chat_group_id=? and user_name=?");
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getClientId()));
            abstractDbOperator.setString(2, userSession1.getUserName().toLowerCase());
            if ((resultSet = abstractDbOperator.executeQuery()).next()) {
                String string3;
                if ((string3 = resultSet.getString("email")) == null) {
                    string3 = "";
                }
                long long1 = resultSet.getLong("birth");
                String string4;
                if ((string4 = resultSet.getString("location")) == null) {
                    string4 = "";
                }
                int int1 = resultSet.getInt("sex");
                boolean boolean1 = resultSet.getBoolean("msg_b");
                boolean boolean2 = resultSet.getBoolean("msg_u");
                boolean boolean3 = resultSet.getBoolean("msg_i");
                String string5 = resultSet.getString("msg_color");
                int int2 = resultSet.getInt("msg_font_size");
                String string6 = resultSet.getString("msg_font_face");
                String string7 = resultSet.getString("favorite_game_list");
                long long2 = resultSet.getLong("total_credits_get");
                long long3 = resultSet.getLong("total_credits_consume");
                long long4 = resultSet.getLong("kick_end_date");
                long long5 = resultSet.getLong("mute_end_date");
                int int3 = resultSet.getInt("remain_kick_times");
                int int4 = resultSet.getInt("remain_mute_times");
                if (string7 == null) {
                    string7 = "";
                }
                String string8;
                if ((string8 = resultSet.getString("avatar")) == null) {
                    string8 = "";
                }
                String string9;
                if ((string9 = resultSet.getString("custom_avatars")) == null) {
                    string9 = "";
                }
                String string10;
                if ((string10 = resultSet.getString("video_effects")) == null) {
                    string10 = "";
                }
                long long6 = resultSet.getLong("credits");
                String string11;
                if ((string11 = resultSet.getString("user_group")) == null) {
                    string11 = "";
                }
                long long7 = resultSet.getLong("user_group_end_date_time");
                quotaDetail.setEmail(string3);
                quotaDetail.setBirthTime(long1);
                quotaDetail.setLocation(string4);
                quotaDetail.setGender(int1);
                quotaDetail.setBlocked(boolean1);
                quotaDetail.setUnlocked(boolean2);
                quotaDetail.setIdle(boolean3);
                quotaDetail.setCountry(string5);
                quotaDetail.setFontSize(int2);
                quotaDetail.setFontFamily(string6);
                // favorite_game_list is comma-separated. Each piece is trimmed and empty pieces
                // are skipped, so "a, ,b," yields groups a and b.
                if (string7 != null && string7.length() > 0) {
                    String[] arr = string7.split(",");
                    int len = arr.length;
                    for (int j1 = 0; j1 < len; j1++) {
                        String string2 = arr[j1];
                        String string1;
                        if ((string1 = string2.trim()).length() <= 0) {
                            continue;
                        }
                        quotaDetail.addGroup(string1);
                    }
                }
                quotaDetail.setAvatar(string8);
                quotaDetail.setCustomAvatar(string9);
                quotaDetail.setDefaultCs(string10);
                quotaDetail.setCredits(long6);
                // applyGroupChange receives this handler's room, the name register, and the stored
                // user_group with its end time.
                quotaDetail.applyGroupChange(getRoom(), "register", string11, long7);
                // The nickname is the session's name as given, not the lowercased form used in the
                // query.
                quotaDetail.setNickname(userSession1.getUserName());
                quotaDetail.setCreditsGet(long2);
                quotaDetail.setCreditsSent(long3);
                // The kick and mute columns map as follows: remain_kick_times to setEnterCount,
                // kick_end_date to setExpiry, remain_mute_times to setSlots, mute_end_date to
                // setLastReset. updateKickMuteLimits writes them back through the matching
                // getters.
                quotaDetail.setEnterCount(int3);
                quotaDetail.setExpiry(long4);
                quotaDetail.setSlots(int4);
                quotaDetail.setLastReset(long5);
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get user profile error: " + exception, 2));
            // The failure result is a fresh RequestQuota, without the register group and without
            // any value read before the error.
            return new RequestQuota(userSession1);
        } finally {
            abstractDbOperator.close();
        }
        return quotaDetail;
    }

    /**
     * Parses the group's server_configuration row. Null for no row, empty data or failure.
     */
    @Override
    public final Message2 getServerConfiguration() {
        Message2 serverConfig = null;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            abstractDbOperator.prepare("select xml_data from server_configuration where chat_group_id=?");
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getClientId()));
            ResultSet resultSet;
            if ((resultSet = abstractDbOperator.executeQuery()).next()) {
                byte[] byteArray = readBytes(resultSet, "xml_data");
                if (byteArray.length > 0) {
                    serverConfig = ServiceContainer.getInstance().getRegistry().parse(byteArray);
                }
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get server configuration error: " + exception, 2));
            return null;
        } finally {
            abstractDbOperator.close();
        }
        return serverConfig;
    }

    /**
     * Looks up by group and skin name. Null for no row, empty data or failure.
     */
    @Override
    public final Message2 getSkinConfiguration(String string) {
        Message2 serverConfig = null;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            abstractDbOperator.prepare("select xml_data from skin_configuration where chat_group_id=? and skin_name=?");
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getClientId()));
            abstractDbOperator.setString(2, string);
            ResultSet resultSet;
            if ((resultSet = abstractDbOperator.executeQuery()).next()) {
                byte[] byteArray = readBytes(resultSet, "xml_data");
                if (byteArray.length > 0) {
                    serverConfig = ServiceContainer.getInstance().getRegistry().parse(byteArray);
                }
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get skin configuration error: " + exception, 2));
            return null;
        } finally {
            abstractDbOperator.close();
        }
        return serverConfig;
    }

    /**
     * Lists the user's linked social accounts. Each row's social_type selects an account through
     * LoginActionFactory, and its resource entry through the room builder. Rows for which
     * OAuthServiceFactory returns no service are skipped. The stored token pair is restored with
     * setRequestToken.
     */
    public final ArrayList getSocialDataList(String string) {
        ArrayList arrayList = new ArrayList<>();
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            abstractDbOperator.prepare("select social_type,social_user_id,social_user_name,social_profile_body,social_access_token,social_access_secret from social_data where chat_group_id=? and user_name=?");
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getClientId()));
            // Lowercased, as addSocialData stored it.
            abstractDbOperator.setString(2, string.toLowerCase());
            ResultSet resultSet = abstractDbOperator.executeQuery();
            while (resultSet.next()) {
                SocialAccount socialAccount;
                ResourceEntry serviceEntry;
                ResourceEntry serviceEntryF = serviceEntry = getRoom().getRoomBuilder().findResource((socialAccount = LoginActionFactory.create(1, resultSet.getString("social_type"))).getName());
                OAuthService service;
                if ((service = OAuthServiceFactory.buildOAuthService(serviceEntry, 1, null)) != null) {
                    socialAccount.setService(service);
                    socialAccount.setVerifier(resultSet.getString("social_user_id"));
                    socialAccount.setCode(resultSet.getString("social_user_name"));
                    socialAccount.setState(resultSet.getString("social_profile_body"));
                    socialAccount.setRequestToken(new Token(resultSet.getString("social_access_token"), resultSet.getString("social_access_secret")));
                    arrayList.add(socialAccount);
                }
            }
        } catch (Exception exception) {
            arrayList.clear();
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get social data list error: " + exception, 2));
            return arrayList;
        } finally {
            abstractDbOperator.close();
        }
        return arrayList;
    }

    /**
     * Counts upgrade_member_ship_log rows with optional time and user filters. The role scheme and
     * the level-and-name binding pairs are the same as in countSendGiftData.
     */
    public final int countUpgradeMemberships(ReportSearchCriteria userInfo1) {
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        int i2 = 0;
        try {
            ResultSet resultSet;
            int i = 0;
            ReportSearchCriteria accountInfo1 = userInfo1;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("select count(upgrade_member_ship_log_id) from upgrade_member_ship_log where chat_group_id=?");
            if (accountInfo1.getStartTime() > 0L) {
                stringBuffer.append(" and date_time>=?");
            }
            if (accountInfo1.getEndTime() > 0L) {
                stringBuffer.append(" and date_time<=?");
            }
            if (accountInfo1.getUserName().length() > 0) {
                stringBuffer.append(" and (");
                if (accountInfo1.getUserType() == 0 || accountInfo1.getUserType() == 1) {
                    stringBuffer.append("(user_level=? and user_name=?)");
                }
                if (accountInfo1.getUserType() == 0) {
                    stringBuffer.append(" or ");
                }
                if (accountInfo1.getUserType() == 0 || accountInfo1.getUserType() == 2) {
                    stringBuffer.append("(to_user_level=? and to_user_name=?)");
                }
                stringBuffer.append(")");
            }
            abstractDbOperator.prepare(stringBuffer.toString());
            i++;
            abstractDbOperator.setLong(i, Long.parseLong(getRoom().getClientId()));
            if (userInfo1.getStartTime() > 0L) {
                i++;
                abstractDbOperator.setLong(i, userInfo1.getStartTime());
            }
            if (userInfo1.getEndTime() > 0L) {
                i++;
                abstractDbOperator.setLong(i, userInfo1.getEndTime());
            }
            if (userInfo1.getUserName().length() > 0) {
                i++;
                abstractDbOperator.setInt(i, userInfo1.getUserLevel());
                i++;
                abstractDbOperator.setString(i, userInfo1.getUserName().toLowerCase());
                if (userInfo1.getUserType() == 0) {
                    i++;
                    abstractDbOperator.setInt(i, userInfo1.getUserLevel());
                    i++;
                    abstractDbOperator.setString(i, userInfo1.getUserName().toLowerCase());
                }
            }
            if ((resultSet = abstractDbOperator.executeQuery()).next()) {
                i2 = resultSet.getInt(1);
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get upgrade membership data count error: " + exception, 2));
            return 0;
        } finally {
            abstractDbOperator.close();
        }
        return i2;
    }

    /**
     * Counts distinct names with the same UNION layout as countSendGiftDataDistinctByUserName,
     * using getSearchKeyword as the LIKE pattern.
     */
    public final int countUpgradeMembershipsByUsername(ReportSearchCriteria userInfo1) {
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        int i2 = 0;
        try {
            ResultSet resultSet;
            int i = 0;
            ReportSearchCriteria accountInfo1 = userInfo1;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("select count(*) from (");
            if (accountInfo1.getUserType() == 0 || accountInfo1.getUserType() == 1) {
                stringBuffer.append("select distinct(user_name) from upgrade_member_ship_log where chat_group_id=?");
                if (accountInfo1.getStartTime() > 0L) {
                    stringBuffer.append(" and date_time>=?");
                }
                if (accountInfo1.getEndTime() > 0L) {
                    stringBuffer.append(" and date_time<=?");
                }
                stringBuffer.append(" and user_level=?");
                if (accountInfo1.getSearchKeyword().length() > 0) {
                    stringBuffer.append(" and user_name like ?");
                }
            }
            if (accountInfo1.getUserType() == 0) {
                stringBuffer.append(" UNION ");
            }
            if (accountInfo1.getUserType() == 0 || accountInfo1.getUserType() == 2) {
                stringBuffer.append("select distinct(to_user_name) from upgrade_member_ship_log where chat_group_id=?");
                if (accountInfo1.getStartTime() > 0L) {
                    stringBuffer.append(" and date_time>=?");
                }
                if (accountInfo1.getEndTime() > 0L) {
                    stringBuffer.append(" and date_time<=?");
                }
                stringBuffer.append(" and to_user_level=?");
                if (accountInfo1.getSearchKeyword().length() > 0) {
                    stringBuffer.append(" and to_user_name like ?");
                }
            }
            stringBuffer.append(") as temp");
            abstractDbOperator.prepare(stringBuffer.toString());
            i++;
            abstractDbOperator.setLong(i, Long.parseLong(getRoom().getClientId()));
            if (userInfo1.getStartTime() > 0L) {
                i++;
                abstractDbOperator.setLong(i, userInfo1.getStartTime());
            }
            if (userInfo1.getEndTime() > 0L) {
                i++;
                abstractDbOperator.setLong(i, userInfo1.getEndTime());
            }
            i++;
            abstractDbOperator.setInt(i, userInfo1.getUserLevel());
            if (userInfo1.getSearchKeyword().length() > 0) {
                i++;
                abstractDbOperator.setString(i, userInfo1.getSearchKeyword().toLowerCase());
            }
            if (userInfo1.getUserType() == 0) {
                i++;
                abstractDbOperator.setLong(i, Long.parseLong(getRoom().getClientId()));
                if (userInfo1.getStartTime() > 0L) {
                    i++;
                    abstractDbOperator.setLong(i, userInfo1.getStartTime());
                }
                if (userInfo1.getEndTime() > 0L) {
                    i++;
                    abstractDbOperator.setLong(i, userInfo1.getEndTime());
                }
                i++;
                abstractDbOperator.setInt(i, userInfo1.getUserLevel());
                if (userInfo1.getSearchKeyword().length() > 0) {
                    i++;
                    abstractDbOperator.setString(i, userInfo1.getSearchKeyword().toLowerCase());
                }
            }
            if ((resultSet = abstractDbOperator.executeQuery()).next()) {
                i2 = resultSet.getInt(1);
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get upgrade membership data distinct by username count error: " + exception, 2));
            return 0;
        } finally {
            abstractDbOperator.close();
        }
        return i2;
    }

    /**
     * Pages distinct names from the getRoomField9 statement, bound like
     * countUpgradeMembershipsByUsername, with getPageNumber and getPageSize as the paging values.
     */
    public final ArrayList getUpgradeMembershipUsernames(ReportSearchCriteria userInfo1) {
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        ArrayList arrayList = new ArrayList<>();
        try {
            ResultSet resultSet;
            int i2 = 0;
            abstractDbOperator.prepare(getRoomField9(userInfo1));
            i2++;
            abstractDbOperator.setLong(i2, Long.parseLong(getRoom().getClientId()));
            if (userInfo1.getStartTime() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getStartTime());
            }
            if (userInfo1.getEndTime() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getEndTime());
            }
            i2++;
            abstractDbOperator.setInt(i2, userInfo1.getUserLevel());
            if (userInfo1.getSearchKeyword().length() > 0) {
                i2++;
                abstractDbOperator.setString(i2, userInfo1.getSearchKeyword().toLowerCase());
            }
            if (userInfo1.getUserType() == 0) {
                i2++;
                abstractDbOperator.setLong(i2, Long.parseLong(getRoom().getClientId()));
                if (userInfo1.getStartTime() > 0L) {
                    i2++;
                    abstractDbOperator.setLong(i2, userInfo1.getStartTime());
                }
                if (userInfo1.getEndTime() > 0L) {
                    i2++;
                    abstractDbOperator.setLong(i2, userInfo1.getEndTime());
                }
                i2++;
                abstractDbOperator.setInt(i2, userInfo1.getUserLevel());
                if (userInfo1.getSearchKeyword().length() > 0) {
                    i2++;
                    abstractDbOperator.setString(i2, userInfo1.getSearchKeyword().toLowerCase());
                }
            }
            adjustCount(i2, userInfo1.getPageNumber(), userInfo1.getPageSize(), abstractDbOperator);
            resultSet = abstractDbOperator.executeQuery();
            while (resultSet.next()) {
                arrayList.add(resultSet.getString(1));
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get upgrade membership data distinct by username List error: " + exception, 2));
            arrayList.clear();
            return arrayList;
        } finally {
            abstractDbOperator.close();
        }
        return arrayList;
    }

    /**
     * Pages membership rows from the getRoomField10 statement, bound like countUpgradeMemberships.
     */
    public final ArrayList getUpgradeMembershipList(ReportSearchCriteria userInfo1) {
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        ArrayList arrayList = new ArrayList<>();
        try {
            ResultSet resultSet;
            int i2 = 0;
            abstractDbOperator.prepare(getRoomField10(userInfo1));
            i2++;
            abstractDbOperator.setLong(i2, Long.parseLong(getRoom().getClientId()));
            if (userInfo1.getStartTime() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getStartTime());
            }
            if (userInfo1.getEndTime() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getEndTime());
            }
            if (userInfo1.getUserName().length() > 0) {
                i2++;
                abstractDbOperator.setInt(i2, userInfo1.getUserLevel());
                i2++;
                abstractDbOperator.setString(i2, userInfo1.getUserName().toLowerCase());
                if (userInfo1.getUserType() == 0) {
                    i2++;
                    abstractDbOperator.setInt(i2, userInfo1.getUserLevel());
                    i2++;
                    abstractDbOperator.setString(i2, userInfo1.getUserName().toLowerCase());
                }
            }
            adjustCount(i2, userInfo1.getPageNumber(), userInfo1.getPageSize(), abstractDbOperator);
            resultSet = abstractDbOperator.executeQuery();
            while (resultSet.next()) {
                // room_id is not among the values read back.
                Membership upgradeMemberShip1 = new Membership();
                upgradeMemberShip1.setTransactionId(resultSet.getString("transaction_id"));
                upgradeMemberShip1.setUserGroupName(resultSet.getString("user_group_name"));
                upgradeMemberShip1.setCredits(resultSet.getLong("credits"));
                upgradeMemberShip1.setDuration(resultSet.getInt("duration"));
                upgradeMemberShip1.setUserName(resultSet.getString("user_name"));
                upgradeMemberShip1.setUserLevel(resultSet.getInt("user_level"));
                upgradeMemberShip1.setCreditsAmount(resultSet.getLong("credits_amount"));
                upgradeMemberShip1.setToUserName(resultSet.getString("to_user_name"));
                upgradeMemberShip1.setToUserLevel(resultSet.getInt("to_user_level"));
                upgradeMemberShip1.setDateTime(resultSet.getLong("date_time"));
                arrayList.add(upgradeMemberShip1);
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get upgrade membership data list error: " + exception, 2));
            arrayList.clear();
            return arrayList;
        } finally {
            abstractDbOperator.close();
        }
        return arrayList;
    }

    /**
     * Lists the group's accounts, optionally narrowed by a lowercased LIKE pattern used as given.
     * The password column goes into setAddress and email into setComment, the same mapping addUser
     * uses for the password. NULL values become empty strings.
     */
    public final ArrayList searchUserAccounts(String string1) {
        ArrayList arrayList = new ArrayList<>();
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            StringBuffer stringBuffer;
            (stringBuffer = new StringBuffer()).append("select user_name,password,email from users where chat_group_id=?");
            if (string1 != null && string1.length() > 0) {
                stringBuffer.append(" and user_name like ?");
            }
            abstractDbOperator.prepare(stringBuffer.toString());
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getClientId()));
            if (string1 != null && string1.length() > 0) {
                abstractDbOperator.setString(2, string1.toLowerCase());
            }
            ResultSet resultSet = abstractDbOperator.executeQuery();
            while (resultSet.next()) {
                String name = resultSet.getString("user_name");
                String pwd;
                if ((pwd = resultSet.getString("password")) == null) {
                    pwd = "";
                }
                String email;
                if ((email = resultSet.getString("email")) == null) {
                    email = "";
                }
                UserRecord account1 = new UserRecord();
                account1.setName(name);
                account1.setAddress(pwd);
                account1.setComment(email);
                arrayList.add(account1);
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "search user account error: " + exception, 2));
            arrayList.clear();
            return arrayList;
        } finally {
            abstractDbOperator.close();
        }
        return arrayList;
    }

    /**
     * Lists full profiles from the getUserField1 statement, choosing the condition the same way
     * countSearchUserProfiles does; only the ascending branch calls adjustCount. A row whose name
     * equals the filter, ignoring case, is moved to the front. equalsIgnoreCase with a null filter
     * is false, so in that case the list keeps result order.
     */
    public final ArrayList searchUserProfiles(QueryOptions queryOptions1) {
        ArrayList arrayList1 = new ArrayList<>();
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            int i2 = 0;
            abstractDbOperator.prepare(getUserField1(queryOptions1));
            abstractDbOperator.setLong(++i2, Long.parseLong(getRoom().getClientId()));
            if (queryOptions1 != null) {
                if (queryOptions1.isAscending()) {
                    if (queryOptions1.getSortKey() != null && queryOptions1.getSortKey().length() > 0) {
                        abstractDbOperator.setString(++i2, queryOptions1.getSortKey().toLowerCase());
                    }
                    adjustCount(i2, queryOptions1.getPageNumber(), queryOptions1.getPageSize(), abstractDbOperator);
                } else if (queryOptions1.getFilter() != null && queryOptions1.getFilter().length() > 0) {
                    // Position 2 is written out because only the group id precedes it in this
                    // branch.
                    abstractDbOperator.setString(2, queryOptions1.getFilter().toLowerCase());
                }
            }
            ResultSet resultSet = abstractDbOperator.executeQuery();
            while (resultSet.next()) {
                String name = resultSet.getString("user_name");
                String string4;
                if ((string4 = resultSet.getString("email")) == null) {
                    string4 = "";
                }
                long long1 = resultSet.getLong("birth");
                String string5;
                if ((string5 = resultSet.getString("location")) == null) {
                    string5 = "";
                }
                int int1 = resultSet.getInt("sex");
                boolean boolean1 = resultSet.getBoolean("msg_b");
                boolean boolean2 = resultSet.getBoolean("msg_u");
                boolean boolean3 = resultSet.getBoolean("msg_i");
                String string6 = resultSet.getString("msg_color");
                int int2 = resultSet.getInt("msg_font_size");
                String string7 = resultSet.getString("msg_font_face");
                String string8;
                if ((string8 = resultSet.getString("favorite_game_list")) == null) {
                    string8 = "";
                }
                String string9;
                if ((string9 = resultSet.getString("avatar")) == null) {
                    string9 = "";
                }
                String string10;
                if ((string10 = resultSet.getString("custom_avatars")) == null) {
                    string10 = "";
                }
                String string11;
                if ((string11 = resultSet.getString("video_effects")) == null) {
                    string11 = "";
                }
                long long2 = resultSet.getLong("credits");
                String string12;
                if ((string12 = resultSet.getString("user_group")) == null) {
                    string12 = "";
                }
                long long3 = resultSet.getLong("user_group_end_date_time");
                UserProfile3 userProfile;
                (userProfile = new UserProfile3()).setNickname(name);
                userProfile.setEmail(string4);
                userProfile.setBirthTime(long1);
                userProfile.setLocation(string5);
                userProfile.setGender(int1);
                userProfile.setBlocked(boolean1);
                userProfile.setUnlocked(boolean2);
                userProfile.setIdle(boolean3);
                userProfile.setCountry(string6);
                userProfile.setFontSize(int2);
                userProfile.setFontFamily(string7);
                if (string8 != null && string8.length() > 0) {
                    String[] arr = string8.split(",");
                    int len = arr.length;
                    for (int i3 = 0; i3 < len; i3++) {
                        String string2 = arr[i3];
                        String string1;
                        if ((string1 = string2.trim()).length() <= 0) {
                            continue;
                        }
                        userProfile.addGroup(string1);
                    }
                }
                userProfile.setAvatar(string9);
                userProfile.setCustomAvatar(string10);
                userProfile.setDefaultCs(string11);
                userProfile.setCredits(long2);
                userProfile.applyGroupChange(getRoom(), "register", string12, long3);
                // an exact match of the searched name goes to the front of the list
                if (queryOptions1 != null && userProfile.getNickname().equalsIgnoreCase(queryOptions1.getFilter())) {
                    // Inserting at index 0 puts the latest exact match first when several rows
                    // match.
                    arrayList1.add(0, userProfile);
                } else {
                    arrayList1.add(userProfile);
                }
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "search user profile error: " + exception, 2));
            arrayList1.clear();
            return arrayList1;
        } finally {
            abstractDbOperator.close();
        }
        return arrayList1;
    }

    /**
     * Replaces the pool; later calls build their operators on the new one.
     */
    public final void setDatabase(ProxoolConnectionPool proxoolConnectionPool1) {
        this.chatGroup = proxoolConnectionPool1;
    }

    /**
     * Rewrites the group's ban list as one XML document with the bl/b shape addBanList writes. If
     * the update throws, the addBanList fallback is not tried and false is returned.
     */
    public final boolean updateBanList(BanReason[] bzs)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            Message2 g = new Message2("bl");

            for(BanReason bz : bzs)
            {
                g.addChild(bz.toMessage("b"));
            }

            db.prepare("update ban_list set xml_data=? where chat_group_id=?");
            db.setString(1, g.toString());
            db.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));

            // A zero row count means no ban_list row exists for this group, so addBanList is tried
            // instead, and its result is returned.
            isOk = db.executeUpdate() > 0;

            if(!isOk)
            {
                isOk = addBanList(bzs);
            }
        }
        catch (Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update ban list error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Stores a user's pending friend changes (the user is identified by getLabel) on one shared
     * operator. Each buddy's counter selects insert, update or delete. The helpers log their own
     * errors and return false, so one failed change does not stop the others. A counter goes back
     * to 0 only after its change succeeded, so failed changes stay pending. The reported port is 0
     * when the last change attempted succeeded, and 3 otherwise, including when nothing was
     * pending.
     */
    public final void updateFriendList(ServerRegistry fw1,ResponseCallback r)
    {
        ConnectionInfo2 updateResult = new ConnectionInfo2();

        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(this.chatGroup);

        try
        {
            for (BuddyGroup s : fw1.getGroups())
            {
                for (ConnectionInfo y : s.getBuddies())
                {
                    // pending change: 1 = add, 2 = update, 3 = delete; reset to 0 once stored
                    switch (y.getCounter())
                    {
                        case 1:
                            isOk = addFriend(fw1.getLabel(),s, y, db);

                            if(isOk)
                            {
                                y.setCounter(0);
                            }

                            break;

                        case 2:
                            isOk = updateFriend(fw1.getLabel(),s, y, db);

                            if(isOk)
                            {
                                y.setCounter(0);
                            }

                            break;

                        case 3:
                            isOk = deleteFriend(fw1.getLabel(), y, db);

                            if(isOk)
                            {
                                y.setCounter(0);
                            }

                            break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            isOk = false;

            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update friend list error: " + e,2));
        }
        finally
        {
            db.close();
        }

        // isOk holds the outcome of the last switch case that ran, or false when none ran or the
        // catch was reached.
        updateResult.setPort(isOk ? 0 : 3);

        r.onError(updateResult, null);
    }

    /**
     * Update only: returns false when the group has no client_configuration row, and there is no
     * fallback to addClientConfiguration.
     */
    @Override
    public final boolean updateClientConfiguration(Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update client_configuration set xml_data=? where chat_group_id=?");
            db.setString(1,g.toString());
            db.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));

            isOk = db.executeUpdate() > 0;
        }
        catch (Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update client configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Update only, keyed by group and color name.
     */
    @Override
    public final boolean updateColorConfiguration(String s, Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update color_configuration set xml_data=? where chat_group_id=? and color_name=?");
            db.setString(1,g.toString());
            db.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            db.setString(3, s);

            isOk = db.executeUpdate() > 0;
        }
        catch (Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update color configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Writes the row with type code 3 through saveDatabaseConfig, on this method's operator.
     */
    @Override
    public final boolean updateCommonDbConfiguration(Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            isOk = saveDatabaseConfig(db,g,3);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update common db configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Writes type code 7, which getDerbyDbConfiguration reads.
     */
    @Override
    public final boolean updateDerbyDbConfiguration(Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            isOk = saveDatabaseConfig(db,g,7);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update derby db configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Rewrites a gift found by the gift_id from getName within this group, using the addGift
     * mapping. The category can change through p1's token.
     */
    public final boolean updateGift(ConnectRequest p1,UserInfo fg1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update gift set gift_category_id=?,gift_name=?,credits=?,to_user_commission_credits=?,thumbnail_url=?," +
                       "url=?,description=?,duration=?,enable=? where gift_id=? and chat_group_id=?");

            db.setString(1,p1.getToken());
            db.setString(2,fg1.getTitle());
            db.setLong(3,fg1.getCreatedAt());
            db.setLong(4,fg1.getUpdatedAt());
            db.setString(5,fg1.getHost());
            db.setString(6,fg1.getIp());
            db.setString(7,fg1.getUserAgent());
            db.setInt(8,fg1.getStatus());
            db.setBoolean(9,fg1.isOnline());
            db.setString(10,fg1.getName());
            db.setLong(11, Long.parseLong(this.getChatGroup().getGroupId()));

            isOk = db.executeUpdate() > 0;
        }
        catch (Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update gift error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Returns false when no row exists yet for this server and group; addGroupOnlineUsers creates
     * it.
     */
    public final boolean updateGroupOnlineUsers(int i, int i1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            // One row per server and group. server_id is taken from the server configuration's
            // app id, so another server's counts are never touched.
            db.prepare("update group_online_users set connection_numbers=?,login_numbers=? where server_id=? and chat_group_id=?");

            db.setInt(1, i);
            db.setInt(2, i1);
            db.setString(3, ServerBootstrap2.getServerConfig().getAppId());
            db.setLong(4, Long.parseLong(this.getChatGroup().getGroupId()));

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update group online users error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Matches on the group only, so it rewrites the row whatever license_limit it held and stores
     * the current limit, which getGroupReachLicenseLimitLog then filters on.
     */
    public final boolean updateGroupReachLicenseLimitLog()
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update alsara_fc_group_reach_license_limit_log set license_limit=?,reach_license_limit_times=?,last_reach_license_limit_date_time=?," +
                       "last_send_mail_date_time=? where chat_group_id=?");

            db.setInt(1, this.getChatGroup().getServerConfig().getLicense().getSessionId());
            db.setInt(2, this.getChatGroup().getDataStore().getCounter());
            db.setLong(3, this.getChatGroup().getDataStore().getFirstTime());
            db.setLong(4, this.getChatGroup().getDataStore().getLastTime());
            db.setLong(5, Long.parseLong(this.getChatGroup().getGroupId()));

            isOk = db.executeUpdate() > 0;
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update group reach license limit log error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Writes type code 6, which getHsqldbDbConfiguration reads.
     */
    @Override
    public final boolean updateHsqldbDbConfiguration(Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            isOk = saveDatabaseConfig(db,g,6);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update hsqldb db configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Update only, keyed by group and language name.
     */
    @Override
    public final boolean updateLanguageConfiguration(String s, Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update language_configuration set xml_data=? where chat_group_id=? and language_name=?");

            db.setString(1,g.toString());
            db.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            db.setString(3, s);

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update language configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Writes type code 1, which getMysqlDbConfiguration reads.
     */
    @Override
    public final boolean updateMysqlDbConfiguration(Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            isOk = saveDatabaseConfig(db,g,1);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update mysql db configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Writes type code 5, which getOdbcDbConfiguration reads.
     */
    @Override
    public final boolean updateOtherDbConfiguration(Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            isOk = saveDatabaseConfig(db,g,5);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update mysql db configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Writes type code 2, which getOracleDbConfiguration reads.
     */
    @Override
    public final boolean updateOracleDbConfiguration(Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            isOk = saveDatabaseConfig(db,g,2);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update oracle db configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Updates the payment found by group and order id. User, level, operator fields and date_time
     * keep their inserted values. The order id alone identifies the row here, while getPaymentLog
     * also matches the cash amount.
     */
    public final boolean updatePaymentData(PaymentRecord n)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update payment_log set transaction_id=?,credits_amount=?,cash_amount=?," +
                       "verfied_date_time=?,refund_date_time=?,status=? " +
                       "where chat_group_id=? and order_id=?".toString());

            db.setString(1,n.getTransactionId());
            db.setLong(2,n.getCreditsAmount());
            db.setDouble(3,n.getCashAmount());
            db.setLong(4, n.getVerifiedDateTime());
            db.setLong(5, n.getRefundDateTime());
            db.setInt(6,n.getStatus());
            db.setLong(7, Long.parseLong(this.getChatGroup().getGroupId()));
            db.setString(8, n.getOrderId());

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update payment data error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Closes out an AV charge found by transaction id and group, changing only the amounts and the
     * end time.
     */
    public final boolean updatePayPerMinutesAvData(BasicRoomHandler bv1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            String s = "update pay_per_minutes_av_log set credits_amount=?,to_user_commission_credits_amount=?,end_date_time=? where transaction_id=? and chat_group_id=?";

            db.prepare(s);
            db.setDouble(1,bv1.getCreditsAmount());
            db.setDouble(2,bv1.getToUserCommissionCreditsAmount());
            db.setLong(3,bv1.getEndDateTime());
            db.setString(4,bv1.getTransactionId());
            db.setLong(5, Long.parseLong(this.getChatGroup().getGroupId()));

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update pay per minutes av data error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Closes out a room charge found by transaction id and group, changing only the amounts and
     * the end time.
     */
    public final boolean updatePayPerMinutesRoomData(ConnectionStats fz1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            String s = "update pay_per_minutes_room_log set credits_amount=?,to_user_commission_credits_amount=?,end_date_time=? where transaction_id=? and chat_group_id=?";

            db.prepare(s);
            db.setDouble(1,fz1.getCreditsAmount());
            db.setDouble(2,fz1.getToUserCommissionCreditsAmount());
            db.setLong(3,fz1.getEndDateTime());
            db.setString(4,fz1.getTransactionId());
            db.setLong(5, Long.parseLong(this.getChatGroup().getGroupId()));

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update pay per minutes room data error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Finds the link by social user id and provider rather than by local user name, so an account
     * can be refreshed without knowing the user. updateSocialData is the user-keyed variant and
     * also rewrites social_user_id.
     */
    public final boolean updateRelatedSocialData(SocialAccount e)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update social_data set social_user_name=?,social_profile_body=?,social_access_token=?,social_access_secret=? " +
                       "where chat_group_id=? and social_user_id=? and social_type=?".toString());

            db.setString(1,e.getCode());
            db.setString(2,e.getState());
            db.setString(3,e.getRequestToken().getToken());
            db.setString(4,e.getRequestToken().getSecret());
            db.setLong(5, Long.parseLong(this.getChatGroup().getGroupId()));
            db.setString(6,e.getVerifier());
            db.setString(7,e.getName().toLowerCase());

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e1)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update related social data error: " + e1,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Rewrites a room found by room key and group, using the addRoom column mapping. create_time,
     * uuid and creator keep their inserted values, and server_id, load_time and loaded are left to
     * updateRoomLoadState.
     */
    public final boolean updateRoom(ChatRoom fv1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            int index = 0;

            String s1 = "update room set " +
                        "name=?," +
                        "max_user=?," +
                        "des=?," +
                        "owner=?," +
                        "speaker=?," +
                        "password=?," +
                        "member_only=?," +
                        "pass_all_message=?," +
                        "enable_visual_avatar_chat=?," +
                        "visual_avatar_chat_background=?," +
                        "enable=?," +
                        "show_type=?," +
                        "welcome_message=?," +
                        "enable_audio=?," +
                        "enable_video=?," +
                        "enable_white_board=?," +
                        "sequence=?," +
                        "enable_game=?," +
                        "enable_live_show=?," +
                        "live_show_talk_permission=?," +
                        "access_url=?," +
                        "auto_publish=?," +
                        "room_type=?," +
                        "agreement=?," +
                        "room_level=?," +
                        "logo=?," +
                        "enable_room_pay=?," +
                        "enable_av_pay=?," +
                        "pay_type=?," +
                        "credits=?," +
                        "award_commission_user_name=?," +
                        "commission_credits=?," +
                        "enable_virtual_gifts=?," +
                        "audio_video_mode=?," +
                        "xml_data=?," +
                        "enter_room_when_room_master_offline=? " +
                        "where room_id=? and chat_group_id=?";

            db.prepare(s1);
            db.setString(++index,fv1.getRoomName());
            db.setInt(++index,fv1.getMaxUsers());
            db.setString(++index,fv1.getDescription());
            db.setString(++index,fv1.getOwner());
            db.setString(++index,fv1.getModerators());
            db.setString(++index,fv1.getPassword());
            db.setBoolean(++index,fv1.isMemberOnly());
            db.setBoolean(++index,fv1.isPassAllMessage());
            db.setBoolean(++index,fv1.getVideoChat().isEnabled());
            db.setString(++index,fv1.getVideoChat().getBackground());
            db.setBoolean(++index,fv1.isEnabled());
            db.setInt(++index,fv1.getRoomType());
            db.setString(++index,fv1.getRoomNotice());
            db.setBoolean(++index,fv1.getMediaConfig().getConfig().isEnabled());
            db.setBoolean(++index,fv1.getMediaConfig().getConfig().isRunning());
            db.setBoolean(++index,fv1.isWhiteboardEnabled());
            db.setLong(++index,fv1.getSequence());
            db.setBoolean(++index,fv1.getGroupManager().isEnabled());
            db.setBoolean(++index,fv1.getLiveShow().isEnabled());
            db.setString(++index,fv1.getLiveShow().getTalkPermissions());
            db.setString(++index,fv1.getAcsUrl());
            db.setBoolean(++index,fv1.isAutoPublish());
            db.setInt(++index,fv1.getRtpCode());
            db.setString(++index,fv1.getAgreement());
            db.setInt(++index,fv1.getRateLevel());
            db.setString(++index,fv1.getRateLimitGroup());
            db.setBoolean(++index,fv1.getBroadcast().getPaySettings().isPaidRoom());
            db.setBoolean(++index,fv1.getBroadcast().getPaySettings().isPolicyEnabled());
            db.setInt(++index,fv1.getBroadcast().getPaySettings().getPointPrice());
            db.setLong(++index,fv1.getBroadcast().getPaySettings().getCredits());
            db.setString(++index,fv1.getBroadcast().getPaySettings().getCommissionUser());
            db.setLong(++index,fv1.getBroadcast().getPaySettings().getCommissionCredits());
            db.setBoolean(++index,fv1.getBroadcast().getVirtualGifts().isEnabled());
            db.setString(++index,fv1.getMediaConfig().getConfig().getLabel());
            db.setString(++index, fv1.buildRoomStatus().toString());
            db.setBoolean(++index,fv1.getBroadcast().getPaySettings().isOfflineEnabled());
            // The room key must be numeric; the group id takes the last position.
            db.setLong(++index,Long.parseLong(fv1.getRoomKey()));
            db.setLong(++index,Long.parseLong(this.getChatGroup().getGroupId()));

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update room error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Updates the load state of rooms. The arguments map to columns as follows: s to server_id, i
     * to user_numbers, i1 to broadcaster_numbers, l to load_time, z to loaded, s1 to
     * online_user_list, and g, when not null, to xml_data. Only rows whose loaded equals z1
     * change, so the loaded flag acts as a guard. s2 narrows the update to one room and s3 to one
     * server; without s2, every matching room of the group is updated.
     */
    public final boolean updateRoomLoadState(String s,int i,int i1,long l,boolean z,String s1,Message2 g,boolean z1,String s2,String s3)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            int index = 0;

            StringBuffer buffer = new StringBuffer();

            buffer.append("update room " +
                          "set server_id=?,user_numbers=?,broadcaster_numbers=?," +
                          "load_time=?,loaded=?,online_user_list=?");

            // optional columns and filters shift the positions of the later parameters
            if(g != null)
            {
                buffer.append(",xml_data=?");
            }

            buffer.append(" where chat_group_id=? and loaded=?");

            if(s2 != null)
            {
                buffer.append(" and room_id=?");
            }

            if(s3 != null)
            {
                buffer.append(" and server_id=?");
            }

            // Example: with g, s2 and s3 all given there are eleven placeholders: six values,
            // xml_data at 7, group at 8, z1 at 9, room at 10, server at 11. With g null, every
            // later position moves down by one.
            db.prepare(buffer.toString());

            db.setString(++index,s);
            db.setInt(++index,i);
            db.setInt(++index,i1);
            db.setLong(++index,l);
            db.setBoolean(++index,z);
            db.setString(++index,s1);

            if(g != null)
            {
                db.setString(++index, g.toString());
            }

            db.setLong(++index, Long.parseLong(this.getChatGroup().getGroupId()));

            // z1 is compared with the current loaded value, while z is the new one.
            db.setBoolean(++index, z1);

            if(s2 != null)
            {
                db.setLong(++index, Long.parseLong(s2));
            }

            if(s3 != null)
            {
                db.setString(++index, s3);
            }

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update room error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Sets only end_date_time on the broadcast found by transaction id and group.
     */
    public final boolean updateRoomMasterBroadcastData(BroadcastRequest lw1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            String s = "update master_broadcast_log set end_date_time=? where transaction_id=? and chat_group_id=?";

            db.prepare(s);

            db.setLong(1,lw1.getEndDateTime());
            db.setString(2,lw1.getTransactionId());
            db.setLong(3,Long.parseLong(this.getChatGroup().getGroupId()));

            isOk = db.executeUpdate() > 0;
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"add room master broadcast data error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Update only; returns false when the group has no server_configuration row.
     */
    @Override
    public final boolean updateServerConfiguration(Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update server_configuration set xml_data=? where chat_group_id=?");

            db.setString(1,g.toString());
            db.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update server configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Update only, keyed by group and skin name.
     */
    @Override
    public final boolean updateSkinConfiguration(String s, Message2 g)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update skin_configuration set xml_data=? where chat_group_id=? and skin_name=?");

            db.setString(1,g.toString());
            db.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            db.setString(3, s);

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update skin configuration error: " + e,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

    /**
     * Rewrites the link found by group, lowercased user name and lowercased provider name,
     * including social_user_id from getVerifier.
     */
    public final boolean updateSocialData(String s, SocialAccount e)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update social_data set social_user_id=?,social_user_name=?,social_profile_body=?,social_access_token=?,social_access_secret=? " +
                       "where chat_group_id=? and user_name=? and social_type=?".toString());

            db.setString(1,e.getVerifier());
            db.setString(2,e.getCode());
            db.setString(3,e.getState());
            db.setString(4,e.getRequestToken().getToken());
            db.setString(5,e.getRequestToken().getSecret());
            db.setLong(6, Long.parseLong(this.getChatGroup().getGroupId()));
            db.setString(7,s.toLowerCase());
            db.setString(8,e.getName().toLowerCase());

            isOk = (db.executeUpdate() > 0);
        }
        catch(Exception e1)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update social data error: " + e1,2));
        }
        finally
        {
            db.close();
        }

        return isOk;
    }

	/**
	 * Updates a users row found by group and lowercased name. password is set only when getAddress
	 * is non-empty. A RequestQuota profile updates the full column set; any other UserProfile3
	 * updates only email, birth, location and sex. Example: password given with a plain profile
	 * gives password 1, email 2, birth 3, location 4, sex 5, group 6, name 7.
	 */
	public final FlagTextHolder updateUser( UserRecord user, UserProfile3 profile3 )
	{
		FlagTextHolder ft = new FlagTextHolder();

		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		try
		{
			int index = 0;
			BitSet bitSet = new BitSet();
			StringBuffer sb = new StringBuffer();
			sb.append( "update users set " );

			if( user.getAddress() != null && user.getAddress().length() > 0 )
			{
				bitSet.set( 0, true );
				sb.append( "password=?," );
			}

			// The instanceof test decides both the column list here and the extra binds below, so
			// the two must use the same test.
			if( profile3 instanceof RequestQuota )
				sb.append( "email=?,birth=?,location=?,sex=?,msg_b=?,msg_u=?,msg_i=?,msg_color=?,msg_font_size=?,msg_font_face=?,favorite_game_list=?,avatar=?,custom_avatars=?,video_effects=? where chat_group_id=? and user_name=?" );
			else
				sb.append( "email=?,birth=?,location=?,sex=? where chat_group_id=? and user_name=?" );

			operator.prepare( sb.toString() );

			if( bitSet.get( 0 ) )
				operator.setString( ++index, user.getAddress() );

			// bindUserParams advances only its own copy of the index, so the caller's counter
			// stays at the email position and the next bind takes the following one.
			bindUserParams( ++index, profile3, operator );

			operator.setLong( ++index, profile3.getBirthTime() );
			operator.setString( ++index, profile3.getLocation() );
			operator.setInt( ++index, profile3.getGender() );

			if( profile3 instanceof RequestQuota )
			{
				operator.setBoolean( ++index, profile3.isBlocked() );
				operator.setBoolean( ++index, profile3.isUnlocked() );
				operator.setBoolean( ++index, profile3.isIdle() );
				operator.setString( ++index, profile3.getCountry() );
				operator.setInt( ++index, profile3.getFontSize() );
				operator.setString( ++index, profile3.getFontFamily() );
				operator.setString( ++index, profile3.getGroupsText() );
				operator.setString( ++index, profile3.getAvatar() );
				operator.setString( ++index, profile3.getCustomAvatar() );
				operator.setString( ++index, profile3.getDefaultCs() );
			}

			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, user.getName().toLowerCase() );

			ft.setFlag( operator.executeUpdate() > 0 );

			// The visit counter is reset only after a row was changed.
			if( ft.isFlag() )
				profile3.setVisits( 0 );
		}
		catch( Exception ste )
		{
			ft.setFlag( false );
			// The exception text goes back to the caller in the holder.
			ft.setText( ste.toString() );

			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update user error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			operator.close();
		}

		return ft;
	}

	/**
	 * Adds deltas rather than setting values: credits, total_credits_get and total_credits_consume
	 * each grow by the given amount. Example: credits 100 with deltaCredits -30 leave 70. Returns
	 * false when no row matches; insertUserCredits writes absolute values for a new row.
	 */
	public final boolean updateUserCredits( String userName, long deltaCredits, long totalCreditsGet, long totalCreditsConsume )
	{
		int index = 0;

		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		try
		{
			operator.prepare( "update users set credits=credits+?,total_credits_get=total_credits_get+?,total_credits_consume=total_credits_consume+? where chat_group_id=? and user_name=?" );

			operator.setLong( ++index, deltaCredits );
			operator.setLong( ++index, totalCreditsGet );
			operator.setLong( ++index, totalCreditsConsume );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );

			return operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update user credits error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			operator.close();
		}

		return false;
	}

	/**
	 * Adds deltaCredits to credits and sets the group and its end time outright.
	 */
	public final boolean updateUserCreditsAndGroup( String userName, long deltaCredits, String userGroup, long userGroupEndDateTime )
	{
		int index = 0;

		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		try
		{
			operator.prepare( "update users set credits=credits+?,user_group=?,user_group_end_date_time=? where chat_group_id=? and user_name=?" );

			operator.setLong( ++index, deltaCredits );
			operator.setString( ++index, userGroup );
			operator.setLong( ++index, userGroupEndDateTime );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );

			return operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update user credits and user group error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			operator.close();
		}

		return false;
	}

	/**
	 * Sets the group and its end time; credits are not touched.
	 */
	public final boolean updateUserGroup( String userName, String userGroup, long userGroupEndDateTime )
	{
		int index = 0;

		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		try
		{
			operator.prepare( "update users set user_group=?,user_group_end_date_time=? where chat_group_id=? and user_name=?" );

			operator.setString( ++index, userGroup );
			operator.setLong( ++index, userGroupEndDateTime );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );

			return operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update user group error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			operator.close();
		}

		return false;
	}

	/**
	 * Inserts one friend on the caller's operator and leaves it open for the next change. blocked
	 * takes isEnabled, and the friend name and custom name are lowercased, like the owner. Errors
	 * are logged and returned as false so updateFriendList can carry on.
	 */
	private boolean addFriend( String userName, BuddyGroup buddyGroup, ConnectionInfo connectionInfo, AbstractDbOperator operator )
	{
		int index = 0;

		boolean added = false;

		try
		{
			operator.prepare( "insert into friend_list(friend_group_id,chat_group_id,user_name,friend_user_name,friend_custom_name,blocked) values(?,?,?,?,?,?)" );

			// The buddy group id must be numeric.
			operator.setLong( ++index, Long.parseLong( buddyGroup.getId() ) );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );
			operator.setString( ++index, connectionInfo.getUrl().toLowerCase() );
			operator.setString( ++index, connectionInfo.getDescription().toLowerCase() );
			operator.setBoolean( ++index, connectionInfo.isEnabled() );

			added = operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "add friend error: " ).append( ste ).toString(), 2 ) );
		}

		return added;
	}
	
	/**
	 * With group mode 8, the request is routed on to the group's storage through routeRequest; any
	 * other mode answers the callback at once with the given info. The chatGroup parameter hides
	 * the pool field, and the mode is read from getChatGroup(), not from that parameter.
	 */
	private void sendOrReply( String userName, ChatGroup chatGroup, ClientSession clientSession, ResponseCallback responseCallback, ConnectionInfo2 connectionInfo )
	{
		if( getChatGroup().getMode() != 8 )
		{
			responseCallback.onError( connectionInfo, null );
			return;
		}

		getChatGroup().getStorage().routeRequest( userName, chatGroup, clientSession, true, responseCallback );
	}

	/**
	 * Sets the port before branching, so both the direct reply and the routed task see it. Mode 8
	 * routes through routeTask with true; any other mode answers the callback with the info.
	 */
	private void sendRoomMessage( ConnectionInfo2 connectionInfo, String roomId, String userName, boolean emote, ChatGroup chatGroup, ChatRoom chatRoom,
			ClientSession clientSession, boolean colored, ResponseCallback responseCallback, int messageType )
	{
		connectionInfo.setPort( messageType );

		if( getChatGroup().getMode() != 8 )
		{
			responseCallback.onError( connectionInfo, null );
			return;
		}

		getChatGroup().getStorage().routeTask( connectionInfo, roomId, userName, emote, chatGroup, chatRoom, clientSession, colored, true, responseCallback );
	}

	/**
	 * Deletes one friend entry on the caller's operator, matched by owner and lowercased friend
	 * name. Errors become false.
	 */
	private boolean deleteFriend( String nodeId, ConnectionInfo connectionInfo, AbstractDbOperator operator )
	{
		int index = 0;

		boolean removed = false;

		try
		{
			operator.prepare( "delete from friend_list where chat_group_id=? and user_name=? and friend_user_name=?" );

			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, nodeId.toLowerCase() );
			operator.setString( ++index, connectionInfo.getUrl().toLowerCase() );

			removed = operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "delete friend error: " ).append( ste ).toString(), 2 ) );
		}

		return removed;
	}

	/**
	 * Protected hook for reading XML columns; here it returns the column's bytes as stored.
	 * getBytes returns null for SQL NULL, and the callers test .length, so a NULL column ends in
	 * their failure path.
	 */
	protected byte[] readBytes( ResultSet rs, String columnName ) throws UnsupportedEncodingException, SQLException
	{
		return rs.getBytes( columnName );
	}

	/**
	 * Reads the database_configuration row for this group and type code. The && stops early, so
	 * readBytes runs only when a row exists, and parsing only for non-empty data; otherwise null
	 * is returned. Exceptions propagate to the calling getter, which logs them.
	 */
	private Message2 loadDatabaseConfig( AbstractDbOperator operator, int databaseType ) throws UnsupportedEncodingException, SQLException
	{
		Message2 config = null;

		operator.prepare( "select xml_data from database_configuration where chat_group_id=? and database_type=?" );
		operator.setLong( 1, Long.parseLong( getChatGroup().getGroupId() ) );
		operator.setInt( 2, databaseType );

		ResultSet rs;
		byte[] b;

		if( ( rs = operator.executeQuery() ).next() && ( b = readBytes( rs, "xml_data" ) ).length > 0 )
			config = ( ServiceContainer.getInstance().getRegistry() ).parse( b );

		return config;
	}

	/**
	 * Statement hook for listDistinctPaymentUserNames; its placeholders must follow that method's
	 * binding order.
	 */
	protected String getRoomField1( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Statement hook for listPaymentLogs; its placeholders must follow the countPaymentLogs order
	 * that method binds.
	 */
	protected String getRoomField2( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Statement hook for listDistinctPayPerMinutesAvUsernames, whose binds follow the UNION layout
	 * of countDistinctPayPerMinutesAvUsers.
	 */
	protected String getRoomField3( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Statement hook for listPayPerMinutesAv, whose binds follow countPayPerMinutesAv.
	 */
	protected String getRoomField4( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Statement hook for getPayPerMinuteUserNames, whose binds follow
	 * countDistinctPayPerMinutesRoomUsers.
	 */
	protected String getRoomField5( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Statement hook for getPayPerMinuteRecords, whose binds follow countPayPerMinutesRoom.
	 */
	protected String getRoomField6( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Turns the current row into a ChatRoom, reversing the addRoom column mapping. It rejects the
	 * row by throwing when name is NULL, when commission credits exceed credits, or when xml_data
	 * fails to parse. An audio/video mode that CallModeManager rejects is blanked instead. The
	 * room's ban list is read on the same operator before the room is built.
	 */
	private ChatRoom readRoom( AbstractDbOperator operator, ResultSet rs )
	{
		try
		{
			// The numeric id becomes the string room key.
			String roomId = String.valueOf( rs.getLong( "room_id" ) );

			String roomName;
			if( ( roomName = rs.getString( "name" ) ) == null )
				throw new Exception();

			int maxUsers = rs.getInt( "max_user" );

			String roomDescription;
			if( ( roomDescription = rs.getString( "des" ) ) == null )
				roomDescription = "";

			String owner;
			if( ( owner = rs.getString( "owner" ) ) == null )
				owner = "";

			String moderators;
			if( ( moderators = rs.getString( "speaker" ) ) == null )
				moderators = "";

			String roomPassword;
			if( ( roomPassword = rs.getString( "password" ) ) == null )
				roomPassword = "";

			boolean enabled = rs.getBoolean( "enable" );
			boolean memberOnly = rs.getBoolean( "member_only" );
			boolean passAllMessages = rs.getBoolean( "pass_all_message" );

			boolean media = rs.getBoolean( "enable_audio" );
			boolean videoCapturing = rs.getBoolean( "enable_video" );

			boolean whiteboard = rs.getBoolean( "enable_white_board" );

			int showType = rs.getInt( "show_type" );

			String welcomeMessage;
			if( ( welcomeMessage = rs.getString( "welcome_message" ) ) == null )
				welcomeMessage = "";

			boolean enableVisualAvatarChat = rs.getBoolean( "enable_visual_avatar_chat" );

			String backgroundImageUri;
			if( ( backgroundImageUri = rs.getString( "visual_avatar_chat_background" ) ) == null )
				backgroundImageUri = "";

			long messageId = rs.getLong( "sequence" );

			// server_id, loaded, load_time, create_time and uuid map back to the room label,
			// setLocked, setStartTime, setHeartbeat and setTicker, the reverse of addRoom.
			String roomLabelId = rs.getString( "server_id" );

			boolean isLocked = rs.getBoolean( "loaded" );
			long startTime = rs.getLong( "load_time" );

			// user_numbers is read here although addRoom does not write it; updateRoomLoadState
			// sets it.
			int userCount = rs.getInt( "user_numbers" );
			long heartbeat = rs.getLong( "create_time" );

			String ticker = rs.getString( "uuid" );

			boolean gameEnabled = rs.getBoolean( "enable_game" );

			boolean liveShowEnabled = rs.getBoolean( "enable_live_show" );
			String noSpeakersUpToType = rs.getString( "live_show_talk_permission" );

			String acsUrl;
			if( ( acsUrl = rs.getString( "access_url" ) ) == null )
				acsUrl = "";

			boolean autoPublish = rs.getBoolean( "auto_publish" );

			String creatorUserName;
			if( ( creatorUserName = rs.getString( "creator" ) ) == null )
				creatorUserName = "";

			// room_type goes to setRtpCode and show_type to setRoomType, matching addRoom.
			int rtpCode = rs.getInt( "room_type" );

			String agreement;
			if( ( agreement = rs.getString( "agreement" ) ) == null )
				agreement = "";

			int roomLevel = rs.getInt( "room_level" );

			// The logo column restores the rate limit group.
			String rateLimitGroup;
			if( ( rateLimitGroup = rs.getString( "logo" ) ) == null )
				rateLimitGroup = "";

			boolean roomPayEnabled = rs.getBoolean( "enable_room_pay" );
			boolean avPayEnabled = rs.getBoolean( "enable_av_pay" );
			boolean enterWhenRoomMasterOffline = rs.getBoolean( "enter_room_when_room_master_offline" );
			int payType = rs.getInt( "pay_type" );
			long credits = rs.getLong( "credits" );
			String awardCommissionUserName;
			if( ( awardCommissionUserName = rs.getString( "award_commission_user_name" ) ) == null )
				awardCommissionUserName = "";

			long commissionCredits = rs.getLong( "commission_credits" );
			boolean virtualGiftsEnabled = rs.getBoolean( "enable_virtual_gifts" );

			// Trimmed, so a mode with surrounding spaces is checked and stored without them.
			String avMode;
			if( ( avMode = rs.getString( "audio_video_mode" ) ) == null )
				avMode = "";
			else
				avMode = avMode.trim();

			try
			{
				// Only a non-empty mode is checked. A rejection from checkModeAllowed clears the
				// mode instead of failing the room.
				if( avMode.length() > 0 )
					CallModeManager.checkModeAllowed( getChatGroup(), avMode );
			}
			catch( Exception ste )
			{
				avMode = "";
			}

			// A NULL xml_data gives null here, and the length test further down then throws,
			// rejecting the row.
			byte[] b = readBytes( rs, "xml_data" );

			// Read on the caller's operator. A failure there is logged inside and yields an empty
			// list instead of rejecting the room.
			CopyOnWriteArrayList<BanReason> banList = loadRoomBanList( operator, roomId );

			ChatRoom chatRoom;
			( chatRoom = ChatRoomFactory.create( getChatGroup() ) ).setRoomId( roomId );
			chatRoom.setRoomName( roomName );
			chatRoom.setDescription( roomDescription );
			chatRoom.setMaxUsers( maxUsers );
			chatRoom.setOwner( owner );
			chatRoom.setModerators( moderators );
			chatRoom.setPassword( roomPassword );
			chatRoom.setEnabled( enabled );
			chatRoom.setRoomType( showType );
			chatRoom.setAnnouncement( welcomeMessage );
			chatRoom.setMemberOnly( memberOnly );
			chatRoom.setPassAllMessage( passAllMessages );
			chatRoom.getMediaConfig().getConfig().setEnabled( media );
			chatRoom.getMediaConfig().getConfig().setRunning( videoCapturing );
			chatRoom.getMediaConfig().getConfig().setLabel( avMode );
			chatRoom.setWhiteboardEnabled( whiteboard );
			chatRoom.setSequence( messageId );
			chatRoom.setLocked( isLocked );
			chatRoom.setStartTime( startTime );
			chatRoom.setUserCount( userCount );
			chatRoom.setHeartbeat( heartbeat );
			chatRoom.setTicker( ticker );
			chatRoom.getGroupManager().setEnabled( gameEnabled );
			chatRoom.getLiveShow().setEnabled( liveShowEnabled );
			chatRoom.getLiveShow().setTalkPermission( noSpeakersUpToType );
			chatRoom.setAcsUrl( acsUrl );
			chatRoom.setAutoPublish( autoPublish );
			chatRoom.setCreatorName( creatorUserName );
			chatRoom.setRtpCode( rtpCode );
			chatRoom.setAgreement( agreement );
			chatRoom.setRateLevel( roomLevel );
			chatRoom.setRateLimitGroup( rateLimitGroup );

			ServerSettings server;

			// The label is restored only when the server id is non-empty and findSession knows it;
			// otherwise the room keeps whatever label the factory gave it.
			if( roomLabelId != null && roomLabelId.length() > 0 && ( server = com.alsara.jchat.ServerContext.getSessionStore().findSession( roomLabelId ) ) != null )
				chatRoom.setRoomLabel( server );

			chatRoom.getVideoChat().setEnabled( enableVisualAvatarChat );
			chatRoom.getVideoChat().setBackground( backgroundImageUri );

			chatRoom.getBroadcast().getPaySettings().setRoomPayEnabled( roomPayEnabled );
			chatRoom.getBroadcast().getPaySettings().setAvPayEnabled( avPayEnabled );
			chatRoom.getBroadcast().getPaySettings().setPayType( payType );
			chatRoom.getBroadcast().getPaySettings().setCredits( credits );
			chatRoom.getBroadcast().getPaySettings().setAwardCommissionUserName( awardCommissionUserName );
			chatRoom.getBroadcast().getPaySettings().setCommissionCredits( commissionCredits );
			chatRoom.getBroadcast().getPaySettings().setEnterWhenMasterOffline( enterWhenRoomMasterOffline );
			chatRoom.getBroadcast().getVirtualGifts().setEnabled( virtualGiftsEnabled );

			// Example: credits 10 with commission 15 throws, and getAllRooms skips that room;
			// equal values pass.
			if( chatRoom.getBroadcast().getPaySettings().getCommissionCredits() > chatRoom.getBroadcast().getPaySettings().getCredits() )
				throw new Exception( "room's commission credits great than room's credits" );

			// An empty xml_data skips every optional section.
			if( b.length > 0 )
			{
				Message2 g = ( ServiceContainer.getInstance().getRegistry() ).parse( b );

				Message2 child;

				// Each child is optional and loaded only when present: roomOpen into the avatars
				// schedule, m into emotes, rm into session settings, rlh into media settings
				// through XmlUtil, and mstlst into the pay settings' master list.
				if( ( child = g.findChild( "roomOpen" ) ) != null )
					chatRoom.getAvatars().loadSchedule( child );

				if( ( child = g.findChild( "m" ) ) != null )
					chatRoom.getEmotes().load( child );

				if( ( child = g.findChild( "rm" ) ) != null )
					chatRoom.getSessionSettings().load( child );

				if( ( child = g.findChild( "rlh" ) ) != null )
					chatRoom.setMediaSettings( XmlUtil.fromXml( child ) );

				if( ( child = g.findChild( "mstlst" ) ) != null )
					chatRoom.getBroadcast().getPaySettings().getStatusList().loadMasters( child );
			}

			// The ban list loaded earlier becomes the content of the room's filter.
			chatRoom.getFilter().load( banList );

			return chatRoom;
		}
		catch( Throwable ste )
		{
			// sneakyThrow rethrows the original throwable unwrapped, even though readRoom declares
			// no exceptions.
			throw sneakyThrow( ste );
		}
	}

	/**
	 * Reads every ban of one room into BanReason objects, with the same fields addRoomBanListLog
	 * writes. It prepares on the caller's operator and does not close it. A failure is logged and
	 * gives an empty list.
	 */
	private CopyOnWriteArrayList<BanReason> loadRoomBanList( AbstractDbOperator operator, String roomId )
	{
		CopyOnWriteArrayList<BanReason> banList = new CopyOnWriteArrayList<BanReason>();

		try
		{
			operator.prepare( "select user_name,nick_name,user_ip,uuid,start_time,duration,reason,operator,operator_ip from room_ban_list where chat_group_id=? and room_id=?" );
			operator.setLong( 1, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setLong( 2, Long.parseLong( roomId ) );

			ResultSet rs = operator.executeQuery();

			while( rs.next() )
			{
				String userName = rs.getString( "user_name" );
				String nickName = rs.getString( "nick_name" );
				String userIp = rs.getString( "user_ip" );
				String uuid = rs.getString( "uuid" );
				long startTime = rs.getLong( "start_time" );
				long duration = rs.getLong( "duration" );
				String reason = rs.getString( "reason" );
				String operatorUserName = rs.getString( "operator" );
				String operatorUserIp = rs.getString( "operator_ip" );

				BanReason banReason = new BanReason();
				banReason.setUserName( userName );
				banReason.setNickName( nickName );
				banReason.setUserIp( userIp );
				banReason.setUuid( uuid );
				banReason.setStartTime( startTime );
				banReason.setDuration( duration );
				banReason.setReason( reason );
				banReason.setOperator( operatorUserName );
				banReason.setOperatorIp( operatorUserIp );

				banList.add( banReason );
			}
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "get room ban list error: " ).append( ste ).toString(), 2 ) );

			banList.clear();
		}

		return banList;
	}

	/**
	 * Statement hook for searchUserProfiles. It receives the same QueryOptions that decides which
	 * filter value gets bound.
	 */
	protected String getUserField1( QueryOptions queryOptions )
	{
		return null;
	}

	/**
	 * Statement hook for getSendGiftDataDistinctByUserNames, whose binds follow
	 * countSendGiftDataDistinctByUserName.
	 */
	protected String getRoomField7( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Statement hook for getGiftSendList, whose binds follow countSendGiftData.
	 */
	protected String getRoomField8( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Statement hook for getUpgradeMembershipUsernames, whose binds follow
	 * countUpgradeMembershipsByUsername.
	 */
	protected String getRoomField9( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Statement hook for getUpgradeMembershipList, whose binds follow countUpgradeMemberships.
	 */
	protected String getRoomField10( ReportSearchCriteria criteria )
	{
		return null;
	}

	/**
	 * Paging hook, called after the last filter bind with that position, a start value and a size.
	 * In this class it binds nothing and returns the position unchanged, and no caller uses the
	 * returned value.
	 */
	protected int adjustCount( int count, int increment, int decrement, AbstractDbOperator operator ) throws SQLException
	{
		return count;
	}

	/**
	 * Updates one friend entry on the caller's operator: group, custom name and blocked flag,
	 * matched by owner and friend name, both lowercased. Errors become false so updateFriendList
	 * can carry on.
	 */
	private boolean updateFriend( String userName, BuddyGroup buddyGroup, ConnectionInfo connectionInfo, AbstractDbOperator operator )
	{
		int index = 0;

		boolean updated = false;

		try
		{
			operator.prepare( "update friend_list set friend_group_id=?,friend_custom_name=?,blocked=? where chat_group_id=? and user_name=? and friend_user_name=?" );

			operator.setLong( ++index, Long.parseLong( buddyGroup.getId() ) );
			operator.setString( ++index, connectionInfo.getDescription().toLowerCase() );
			operator.setBoolean( ++index, connectionInfo.isEnabled() );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );
			operator.setString( ++index, connectionInfo.getUrl().toLowerCase() );

			updated = operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update friend error: " ).append( ste ).toString(), 2 ) );
		}

		return updated;
	}

	/**
	 * Update only: returns false when no row exists for that group and type code, since nothing in
	 * this class inserts into database_configuration. Exceptions go to the calling update method,
	 * which logs them.
	 */
	private boolean saveDatabaseConfig( AbstractDbOperator operator, Message2 config, int databaseType ) throws SQLException
	{
		int index = 0;

		operator.prepare( "update database_configuration set xml_data=? where chat_group_id=? and database_type=?" );
		operator.setString( ++index, config.toString() );
		operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
		operator.setInt( ++index, databaseType );

		return operator.executeUpdate() > 0;
	}

	/**
	 * Protected hook that binds the email at the given position. The ++ changes only the local
	 * copy, so callers advance their own counters.
	 */
	protected void bindUserParams( int index, UserProfile3 userProfile3, AbstractDbOperator operator ) throws SQLException
	{
		operator.setString( index++, userProfile3.getEmail() );
	}

	/**
	 * Writes the kick and mute limits back with the mapping getUserProfile reads: getExpiry to
	 * kick_end_date, getLastReset to mute_end_date, getEnterCount to remain_kick_times, getSlots
	 * to remain_mute_times. The row is found by group and lowercased nickname.
	 */
	public final boolean updateKickMuteLimits( RequestQuota requestQuota )
	{
		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		int index = 0;

		String sql = "update users set kick_end_date=?,mute_end_date=?,remain_kick_times=?,remain_mute_times=? where chat_group_id=? and user_name=?";

		try
		{
			operator.prepare( sql );
			operator.setLong( ++index, requestQuota.getExpiry() );
			operator.setLong( ++index, requestQuota.getLastReset() );
			operator.setInt( ++index, requestQuota.getEnterCount() );
			operator.setInt( ++index, requestQuota.getSlots() );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, requestQuota.getNickname().toLowerCase() );

			return operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update kick and mute limits error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			operator.close();
		}

		return false;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		// The cast to T is unchecked and erased, so this compiles without T in any throws clause,
		// and the original throwable propagates unchanged. The RuntimeException return type is
		// never produced; it only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
