package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Writes one chat group's data to the database. Every write method catches its own exceptions and
 * logs them through LoggerExecutor. It reports the outcome as a boolean, so callers see false,
 * never an exception. The group id from getChatGroup().getGroupId() must parse as a long, or the
 * write fails.
 */
public class ChatGroupDao extends RoomHandlerBase
{

    private final static Logger logger = Logger.getLogger(ChatGroupDao.class);
    /**
     * Message logs waiting for flushMessageLogs. CopyOnWriteArrayList lets callers keep adding
     * while a flush iterates over a snapshot.
     */
    private final CopyOnWriteArrayList entries = new CopyOnWriteArrayList();
    /**
     * Group logs waiting for flushGroupLogs, under the same concurrency rule as the message log
     * buffer.
     */
    private final CopyOnWriteArrayList items = new CopyOnWriteArrayList();
    /**
     * Every operator in this class is built on this pool. Each method opens its own
     * AbstractDbOperator and closes it in its finally block, whether or not the write succeeded.
     */
    private ProxoolConnectionPool chatGroup;

    public ChatGroupDao(ProxoolConnectionPool chatGroup)
    {
        this.chatGroup = chatGroup;
    }

    /**
     * Wraps the "b" child of every ban under one "bl" element. It stores the resulting text as a
     * single row for the group. An empty array still reaches the insert.
     */
    private boolean addBanList(final BanReason[] banList)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            final Message2 banListMessageRequest = new Message2("bl");
            for (final BanReason b : banList)
            {
                banListMessageRequest.addChild(b.getChild("b"));
            }
            abstractDbOperatorSimple.prepare("insert into ban_list(chat_group_id,xml_data) values(?,?)");
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(2, banListMessageRequest.toString());
            if (abstractDbOperatorSimple.executeUpdate() > 0)
            {
                success = true;
            }
        }
        catch (final Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ChatGroupDao.logger), "add ban list error: " + e, 2));
            success = false;
        }
        finally
        {
            abstractDbOperatorSimple.close();
        }
        return success;
    }

    /**
     * Only queues the record in memory; nothing reaches the database until flushGroupLogs runs.
     * Returns true, as CopyOnWriteArrayList.add always does. A null record is accepted here but
     * makes the next flush fail and discard the buffer.
     */
    public final boolean addGroupLog(final GroupLog groupLog)
    {
        return this.items.add(groupLog);
    }

    /**
     * Stores one sample per server, group and timestamp. The insert is tried first. Any insert
     * failure, not only a duplicate key, falls through to the update. If the update also fails,
     * the outer catch logs it and returns false.
     */
    public final boolean addGroupTrafficDaily(final int userCount, final long dateTime)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("INSERT INTO group_traffic_daily(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
            abstractDbOperatorSimple.setInt(1, ServerBootstrap2.getServerConfig().getDefaultMode());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setInt(3, userCount);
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
                abstractDbOperatorSimple.prepare("update group_traffic_daily set user_count=? where server_id=? and chat_group_id=? and date_time=?");
                // The update binds user_count first and the key columns after it, the reverse of
                // the insert's order.
                abstractDbOperatorSimple.setInt(1, userCount);
                abstractDbOperatorSimple.setInt(2, ServerBootstrap2.getServerConfig().getDefaultMode());
                abstractDbOperatorSimple.setLong(3, Long.parseLong(this.getChatGroup().getGroupId()));
                abstractDbOperatorSimple.setLong(4, dateTime);
                if (abstractDbOperatorSimple.executeUpdate() > 0)
                {
                    success = true;
                }
            }
        }
        catch (final Exception e)
        {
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
     * Builds one row from group_traffic_daily over the half-open window [dateTime - 7200000 ms,
     * dateTime), which is two hours. It stores the row under dateTime, with the same
     * insert-then-update fallback as addGroupTrafficDaily.
     */
    public final boolean addGroupTrafficMonthly(final long dateTime)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("SELECT sum(user_count) FROM group_traffic_daily WHERE server_id=? AND chat_group_id=? AND date_time>=? AND date_time<?");
            abstractDbOperatorSimple.setInt(1, ServerBootstrap2.getServerConfig().getDefaultMode());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setLong(3, dateTime - 7200000L);
            abstractDbOperatorSimple.setLong(4, dateTime);
            final ResultSet resultSet = abstractDbOperatorSimple.executeQuery();
            // The divisor is the window length in 300000 ms steps: 7200000 / 300000 = 24. A sum of
            // 100 gives ceil(100 / 24.0) = 5. Changing the window without changing the divisor
            // skews the stored value.
            int userCountDailySum = 0;
            if (resultSet.next())
            {
                // average of the daily samples in the window, rounded up
                userCountDailySum = (int) Math.ceil(resultSet.getInt(1) / 24.0);
            }
            // With no rows in the window, SUM yields SQL NULL, which getInt reads as 0. Then
            // nothing is written and false is returned, as for any sum of zero or below.
            if (userCountDailySum > 0)
            {
                abstractDbOperatorSimple.prepare("INSERT INTO group_traffic_monthly(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
                abstractDbOperatorSimple.setInt(1, ServerBootstrap2.getServerConfig().getDefaultMode());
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
                    abstractDbOperatorSimple.prepare("update group_traffic_monthly set user_count=? where server_id=? and chat_group_id=? and date_time=?");
                    // user_count comes first here and the key columns follow, unlike the insert
                    // above.
                    abstractDbOperatorSimple.setInt(1, userCountDailySum);
                    abstractDbOperatorSimple.setInt(2, ServerBootstrap2.getServerConfig().getDefaultMode());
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
     * Same as addGroupTrafficMonthly, but over [dateTime - 1800000 ms, dateTime), which is thirty
     * minutes, and written to group_traffic_weekly.
     */
    public final boolean addGroupTrafficWeekly(final long dateTime)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("SELECT sum(user_count) FROM group_traffic_daily WHERE server_id=? AND chat_group_id=? AND date_time>=? AND date_time<?");
            abstractDbOperatorSimple.setInt(1, ServerBootstrap2.getServerConfig().getDefaultMode());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setLong(3, dateTime - 1800000L);
            abstractDbOperatorSimple.setLong(4, dateTime);
            final ResultSet resultSet = abstractDbOperatorSimple.executeQuery();
            // 1800000 / 300000 = 6 steps in the window. A sum of 100 gives ceil(100 / 6.0) = 17.
            int userCountDailySum = 0;
            if (resultSet.next())
            {
                // average of the daily samples in the window, rounded up
                userCountDailySum = (int) Math.ceil(resultSet.getInt(1) / 6.0);
            }
            // A zero or empty sum writes nothing and returns false.
            if (userCountDailySum > 0)
            {
                abstractDbOperatorSimple.prepare("INSERT INTO group_traffic_weekly(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
                abstractDbOperatorSimple.setInt(1, ServerBootstrap2.getServerConfig().getDefaultMode());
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
                    // user_count comes first here and the key columns follow, unlike the insert
                    // above.
                    abstractDbOperatorSimple.setInt(1, userCountDailySum);
                    abstractDbOperatorSimple.setInt(2, ServerBootstrap2.getServerConfig().getDefaultMode());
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
     * Same as addGroupTrafficMonthly, but over [dateTime - 86400000 ms, dateTime), which is
     * twenty-four hours, and written to group_traffic_yearly.
     */
    public final boolean addGroupTrafficYearly(final long dateTime)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("SELECT sum(user_count) FROM group_traffic_daily WHERE server_id=? AND chat_group_id=? AND date_time>=? AND date_time<?");
            abstractDbOperatorSimple.setInt(1, ServerBootstrap2.getServerConfig().getDefaultMode());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setLong(3, dateTime - 86400000L);
            abstractDbOperatorSimple.setLong(4, dateTime);
            final ResultSet resultSet = abstractDbOperatorSimple.executeQuery();
            // 86400000 / 300000 = 288 steps in the window. A sum of 1000 gives ceil(1000 / 288.0)
            // = 4.
            int userCountDailySum = 0;
            if (resultSet.next())
            {
                // average of the daily samples in the window, rounded up
                userCountDailySum = (int) Math.ceil(resultSet.getInt(1) / 288.0);
            }
            // A zero or empty sum writes nothing and returns false.
            if (userCountDailySum > 0)
            {
                abstractDbOperatorSimple.prepare("INSERT INTO group_traffic_yearly(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
                abstractDbOperatorSimple.setInt(1, ServerBootstrap2.getServerConfig().getDefaultMode());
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
                    // user_count comes first here and the key columns follow, unlike the insert
                    // above.
                    abstractDbOperatorSimple.setInt(1, userCountDailySum);
                    abstractDbOperatorSimple.setInt(2, ServerBootstrap2.getServerConfig().getDefaultMode());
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
     * Only queues the record in memory; nothing reaches the database until flushMessageLogs runs.
     * Returns true, as CopyOnWriteArrayList.add always does. A null record is accepted here but
     * makes the next flush fail and discard the buffer.
     */
    public final boolean addMessageLog(final MessageLog abstractMessageLog)
    {
        return this.entries.add(abstractMessageLog);
    }

    @Override
    public final boolean flushGroupLogs()
    {
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        boolean success = false;
        try
        {
            Iterator iterator = null;
            // An empty buffer returns false without preparing a statement, but the operator is
            // still created and closed.
            if (items.size() > 0)
            {
                iterator = items.iterator();
            }
            if (iterator != null)
            {
                abstractDbOperatorSimple.prepare("insert into group_log(chat_group_id,date_time,message) values(?,?,?)");
                while (iterator.hasNext())
                {
                    final GroupLog groupLog = (GroupLog) iterator.next();
                    abstractDbOperatorSimple.setLong(1, Long.parseLong(groupLog.getGroupId()));
                    abstractDbOperatorSimple.setLong(2, groupLog.getDateTime());
                    abstractDbOperatorSimple.setString(3, groupLog.getMessage());
                    abstractDbOperatorSimple.addBatch();
                    // The iterator is a snapshot taken when it was created, so removing the
                    // current record here neither throws nor skips elements. Records queued by
                    // addGroupLog after the snapshot stay in the list for the next flush.
                    items.remove(groupLog);
                }
                // Records leave the buffer before the batch runs, so a failed batch does not leave
                // them behind to be retried.
                final int k[] = abstractDbOperatorSimple.executeBatch();
                // Success means only that the driver returned at least one count. The counts
                // themselves are not checked. An empty batch gives false; this happens when the
                // list drains between the size check and the snapshot.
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
            // Any failure empties the whole buffer, including records queued while this flush was
            // running. Failures include a group id that Long.parseLong rejects and a null record.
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

    @Override
    public final boolean flushMessageLogs()
    {
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        boolean success = false;
        try
        {
            Iterator iterator = null;
            // An empty buffer returns false without preparing a statement.
            if (entries.size() > 0)
            {
                iterator = entries.iterator();
            }
            if (iterator != null)
            {
                abstractDbOperatorSimple.prepare("insert into message_log(chat_group_id,room_id,message_type,date_time,from_user_name,from_user_nick_name,from_user_ip,to_user_name,to_user_nick_name,to_user_ip,message) values(?,?,?,?,?,?,?,?,?,?,?)");
                while (iterator.hasNext())
                {
                    final MessageLog messageLog = (MessageLog) iterator.next();
                    abstractDbOperatorSimple.setLong(1, Long.parseLong(messageLog.getGroupId()));
                    abstractDbOperatorSimple.setLong(2, Long.parseLong(messageLog.getRoomId()));
                    abstractDbOperatorSimple.setInt(3, messageLog.getMessageType());
                    abstractDbOperatorSimple.setLong(4, messageLog.getDateTime());
                    abstractDbOperatorSimple.setString(5, messageLog.getFromUserName());
                    abstractDbOperatorSimple.setString(6, messageLog.getFromUserNickName());
                    abstractDbOperatorSimple.setString(7, messageLog.getFromUserIp());
                    abstractDbOperatorSimple.setString(8, messageLog.getToUserName());
                    abstractDbOperatorSimple.setString(9, messageLog.getToUserNickName());
                    abstractDbOperatorSimple.setString(10, messageLog.getToUserIp());
                    abstractDbOperatorSimple.setString(11, messageLog.getMessage());
                    abstractDbOperatorSimple.addBatch();
                    // As in flushGroupLogs, removal during the snapshot iteration is allowed.
                    // Records added after the snapshot wait for the next flush.
                    entries.remove(messageLog);
                }
                // Records are already out of the buffer here, so a failed batch loses them.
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
            // Any failure clears every queued message log, including those added during this
            // flush. A non-numeric group or room id in one record is enough to cause this.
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
     * Stores configuration.toString() as xml_data with a plain insert. There is no update
     * fallback, unlike the traffic methods, so a rejected row just returns false.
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
     * userName is written to the color_name column, and the configuration text goes to xml_data.
     * Plain insert, with no update fallback.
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
     * The category id comes from the category argument, not from the gift, so the caller decides
     * which category the gift is filed under.
     */
    public final boolean addGift(final GiftCategory category, final Gift gift)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into gift(gift_id,chat_group_id,gift_category_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,enable) values(?,?,?,?,?,?,?,?,?,?,?)");
            abstractDbOperatorSimple.setString(1, gift.getGiftId());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(3, category.getGiftCategoryId());
            abstractDbOperatorSimple.setString(4, gift.getGiftName());
            abstractDbOperatorSimple.setLong(5, gift.getCredits());
            abstractDbOperatorSimple.setLong(6, gift.getToUserCommissionCredits());
            abstractDbOperatorSimple.setString(7, gift.getThumbnailUrl());
            abstractDbOperatorSimple.setString(8, gift.getUrl());
            abstractDbOperatorSimple.setString(9, gift.getDescription());
            abstractDbOperatorSimple.setInt(10, gift.getDuration());
            abstractDbOperatorSimple.setBoolean(11, gift.isEnable());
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

    public final boolean addGiftCategory(final GiftCategory category)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into gift_category(gift_category_id,chat_group_id,gift_category_name) values(?,?,?)");
            abstractDbOperatorSimple.setString(1, category.getGiftCategoryId());
            abstractDbOperatorSimple.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(3, category.getGiftCategoryName());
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
     * server_id is the configured default mode, the same value the traffic tables are keyed on.
     */
    public final boolean addGroupOnlineUsers(final int connectionNumbers, final int loginNumbers)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into group_online_users(server_id,chat_group_id,connection_numbers,login_numbers) values(?,?,?,?)");
            abstractDbOperatorSimple.setInt(1, ServerBootstrap2.getServerConfig().getDefaultMode());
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
     * Records the group's current license limit and reach counters as they stand at call time. A
     * missing license status or reach record throws here, and the method returns false.
     */
    public final boolean addGroupReachLicenseLimitLog()
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into alsara_fc_group_reach_license_limit_log(chat_group_id,license_limit,reach_license_limit_times,last_reach_license_limit_date_time,last_send_mail_date_time) values(?,?,?,?,?)");
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setInt(2, this.getChatGroup().getLicenseStatus().getLicense().getLimit());
            abstractDbOperatorSimple.setInt(3, this.getChatGroup().getReachLicenseLimit().getReachTimes());
            abstractDbOperatorSimple.setLong(4, this.getChatGroup().getReachLicenseLimit().getLastReachDateTime());
            abstractDbOperatorSimple.setLong(5, this.getChatGroup().getReachLicenseLimit().getLastSendMailDateTime());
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
     * userName is written to the language_name column, and the configuration text goes to
     * xml_data. Plain insert, with no update fallback.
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
     * User and operator names are lowercased before storage. A null name throws; the exception is
     * caught, and the method returns false.
     */
    public final boolean addPaymentLog(final PaymentRecord restoreFailPaymentRecord)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            // trim only strips the spaces around the literal before it is prepared.
            abstractDbOperatorSimple.prepare(" insert into payment_log(chat_group_id,user_name,user_level,transaction_id,order_id,credits_amount,cash_amount,operator_type,operator_name,date_time,verfied_date_time,refund_date_time,status) values(?,?,?,?,?,?,?,?,?,?,?,?,?) ".trim());
            abstractDbOperatorSimple.setLong(1, Long.parseLong(this.getChatGroup().getGroupId()));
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
     * Records one payment notification response for the group. Every failure, including a
     * non-numeric group id, is logged and reported as false.
     */
    public final boolean addPaymentNotificationApiAccessLog(final MediaItem abstractPaymentNotificationApiResponse)
    {
        boolean success = false;
        final AbstractDbOperator abstractDbOperatorSimple = new AbstractDbOperator(this.chatGroup);
        try
        {
            abstractDbOperatorSimple.prepare("insert into payment_notification_api_access_log(chat_group_id,order_id,transaction_id,response_data,type,date_time,cash_amount,ip) values(?,?,?,?,?,?,?,?)");
            abstractDbOperatorSimple.setLong(1, Long.parseLong(getChatGroup().getGroupId()));
            abstractDbOperatorSimple.setString(2, abstractPaymentNotificationApiResponse.getOrderId());
            abstractDbOperatorSimple.setString(3, abstractPaymentNotificationApiResponse.getTransactionId());
            abstractDbOperatorSimple.setString(4, abstractPaymentNotificationApiResponse.getResponseData());
            abstractDbOperatorSimple.setInt(5, abstractPaymentNotificationApiResponse.getType());
            abstractDbOperatorSimple.setLong(6, abstractPaymentNotificationApiResponse.getDateTime());
            abstractDbOperatorSimple.setDouble(7, abstractPaymentNotificationApiResponse.getCashAmount());
            abstractDbOperatorSimple.setString(8, abstractPaymentNotificationApiResponse.getIp());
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
     * Both user names are stored lowercased, and room_id must parse as a long. credits_amount and
     * to_user_commission_credits_amount are bound as doubles.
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
            abstractDbOperatorSimple.setLong(3, Long.parseLong(divertResponse.getRoomId()));
            abstractDbOperatorSimple.setInt(4, divertResponse.getPayType());
            abstractDbOperatorSimple.setInt(5, divertResponse.getCredits());
            abstractDbOperatorSimple.setInt(6, divertResponse.getToUserCommissionCredits());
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
     * Parameters bind by position to the column list. room_id takes getName2 parsed as a long,
     * pay_type takes getCount2, credits takes getLastTime, and to_user_commission_credits takes
     * getStartTime.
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
            abstractDbOperatorSimple.setLong(3, Long.parseLong(divertStatus.getName2()));
            abstractDbOperatorSimple.setInt(4, divertStatus.getCount2());
            abstractDbOperatorSimple.setLong(5, divertStatus.getLastTime());
            abstractDbOperatorSimple.setLong(6, divertStatus.getStartTime());
            // Both user names are stored lowercased. A null name throws, and the method returns
            // false.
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

}
