package unnamed;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Reads rooms, traffic totals, pay-per-minute records, gift logs and user counts, always scoped to
 * this chat group. Each method opens its own AbstractDbOperator and closes it in finally on every
 * path. Failures are logged and turned into an empty result, 0 or null.
 */
public class ChatGroupDao extends RoomHandlerBase {
    private static Logger logger = Logger.getLogger(ChatGroupDao.class);
    private ChatGroup chatGroup;
    private final CopyOnWriteArrayList entries = new CopyOnWriteArrayList<>();

    public final ArrayList getPayPerMinuteUserNames(ChatSession2 channelInfo) {
        // Long.parseLong throws on a non-numeric chat group id. The catch below turns that into an
        // empty list.
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        int paraIndex = 0;
        ArrayList<String> userNames = new ArrayList<>();
        try {
            // Each bind below has to line up, in order and under the same conditions, with a
            // placeholder in the statement from getRoomField5. A condition added, dropped or moved
            // there needs the same change here, or every later value lands in the wrong slot.
            dbOperator.prepare(this.getRoomField5(channelInfo));

            paraIndex++;
            dbOperator.setLong(paraIndex, Long.parseLong(this.getChatGroup().getChatGroupId()));
            // Start, end and room id act as filters only when positive. A 0 leaves the condition
            // out, and its bind must be skipped too.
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
            } else if (channelInfo.getUserRole() == 2) {
                paraIndex++;
                dbOperator.setString(paraIndex, "");
            }
            // The second set of binds runs only when level and role are both 0. In that set the
            // name slot is always bound, with an empty string when there is no keyword, whereas in
            // the first set an empty value is bound only for role 2.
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
            // bindFilterParams gets the index of the last bound placeholder, so the paging values
            // must come after every filter value.
            bindFilterParams(paraIndex, channelInfo.getPageStart(), channelInfo.getPageSize(), dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                userNames.add(rs.getString(1));
            }
        } catch (Exception e) {
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get pay per minutes room data distinct by username list error: " + e, 2));
            // Clearing drops rows read before the failure, so callers get an empty list rather
            // than a partial one. They cannot tell this from a query with no matches.
            userNames.clear();
        } finally {
            dbOperator.close();
        }
        return userNames;
    }

    public final ArrayList getPayPerMinuteRecords(ChatSession2 channelInfo) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        int paraIndex = 0;
        ArrayList list = new ArrayList();

        try {
            // The binds must follow the placeholder order of the statement from getRoomField6.
            // Level and name are bound only for a non-empty user name, and the name is bound a
            // second time only when level and role are both 0.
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
                paraIndex++;
                dbOperator.setInt(paraIndex, channelInfo.getUserLevel());
                paraIndex++;
                dbOperator.setString(paraIndex, channelInfo.getUserName().toLowerCase());
                if (channelInfo.getUserLevel() == 0 && channelInfo.getUserRole() == 0) {
                    paraIndex++;
                    dbOperator.setString(paraIndex, channelInfo.getUserName().toLowerCase());
                }
            }

            // paraIndex holds the last bound position here, so paging is bound after all filter
            // values.
            bindFilterParams(paraIndex, channelInfo.getPageStart(), channelInfo.getPageSize(), dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            PayPerMinuteRecord obj = null;
            while (rs.next()) {
                obj = new PayPerMinuteRecord();
                obj.setTransactionId(rs.getString("transaction_id"));
                // The room id is read as a number and handed on as text.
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
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get pay per minutes room data list error: " + e, 2));
            // A failure mid-read leaves no partial records behind.
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    /**
     * Returns null both when no room matches and on any failure, including a room id that is not a
     * number.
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
                room = this.readRoom(dbOperator, rs);
            }
        } catch (Exception e) {
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room error: " + e, 2));
            // The finally block still closes the operator after this early return.
            return null;
        } finally {
            dbOperator.close();
        }
        return room;
    }

    /**
     * Returns 0 when no room has this uuid and also on any failure, so 0 cannot tell the two
     * apart.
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
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room id error: " + e, 2));
            return roomId;
        } finally {
            dbOperator.close();
        }
        return roomId;
    }

    /**
     * Returns this chat group's rooms keyed by room key. The map is empty on a query failure.
     */
    public final ConcurrentHashMap getAllRooms() {
        ConcurrentHashMap rooms = new ConcurrentHashMap<>();
        ChatGroupDao thisGroup = this;
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);

        try {
            String sql = "select room_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,loaded,load_time,user_numbers,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,auto_publish,creator,room_type,agreement,room_level,logo,enable_room_pay,enable_av_pay,pay_type,credits,award_commission_user_name,commission_credits,enable_virtual_gifts,audio_video_mode,xml_data,enter_room_when_room_master_offline from room where chat_group_id=? order by sequence";
            dbOperator.prepare(sql);
            dbOperator.setLong(1, Long.parseLong(this.getChatGroup().getChatGroupId()));
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                // A row that fails to read is logged and skipped, so the other rooms still load.
                try {
                    ChatRoom room = this.readRoom(dbOperator, rs);
                    if (room != null) {
                        String key = room.getRoomKey();
                        // A ConcurrentHashMap keeps no order, so the sequence order from the query
                        // is lost here. A second row with the same room key replaces the first.
                        rooms.put(key, room);
                    }
                } catch (Exception e) {
                    LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room error: " + e, 2));
                }
            }
        } catch (Exception e) {
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room list error: " + e, 2));
            // A failure in the query itself empties the map, so callers get either every readable
            // room or none.
            rooms.clear();
        } finally {
            dbOperator.close();
        }
        return rooms;
    }

    /**
     * Only user_count and date_time reach the result. The list is empty on failure.
     */
    public final List getRoomTrafficDaily(ChannelInfo info) {
        List list = new ArrayList();
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            // BETWEEN includes both ends. Unlike the log queries, start and end are always bound,
            // so a 0 is used as a real bound and not skipped. Rows come back in id order, not date
            // order.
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
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room traffic daily error: " + e, 2));
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    public final List getRoomTrafficMonthly(ChannelInfo info) {
        List list = new ArrayList();
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            // BETWEEN includes both ends, and 0 bounds are bound as given. The result is ordered
            // by the monthly id.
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
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room traffic monthly error: " + e, 2));
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    public final List getRoomTrafficWeekly(ChannelInfo info) {
        List list = new ArrayList();
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            // BETWEEN includes both ends, and 0 bounds are bound as given. The result is ordered
            // by the weekly id.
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
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room traffic weekly error: " + e, 2));
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    public final List getRoomTrafficYearly(ChannelInfo info) {
        List list = new ArrayList();
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        try {
            // BETWEEN includes both ends, and 0 bounds are bound as given. The result is ordered
            // by the yearly id.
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
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room traffic yearly error: " + e, 2));
            list.clear();
        } finally {
            dbOperator.close();
        }
        return list;
    }

    /**
     * Counts users in this chat group. Ascending options match the sort key with LIKE, and the
     * others match the filter exactly. Null options count every user in the group.
     */
    public final int countSearchUserProfiles(QueryOptions queryOptions) {
        int count = 0;
        ChatGroupDao thisGroup = this;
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
            // These checks must repeat the ones that built the SQL, so that a placeholder is bound
            // exactly when it was appended.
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
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get search user profile count error: " + e, 2));
            return 0;
        } finally {
            dbOperator.close();
        }
        return count;
    }

    public final int countSendGiftData(ChatSession2 channelInfo) {
        ChatGroupDao thisGroup = this;
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        int count = 0;
        try {
            StringBuffer sql = new StringBuffer();
            int paraIndex = 0;
            sql.append("select count(send_gift_log_id) from send_gift_log where chat_group_id=?");
            // A start or end of 0 adds no date condition, so the range can be open on either side.
            if (channelInfo.getStartDateTime() > 0) {
                sql.append(" and date_time>=?");
            }
            if (channelInfo.getEndDateTime() > 0) {
                sql.append(" and date_time<=?");
            }
            if (channelInfo.getRoomId() > 0) {
                sql.append(" and room_id=?");
            }
            // An empty user name means no user condition. A non-empty one lowers the name before
            // binding, so stored names are expected in lower case.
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
            // With role 0 the statement holds two level and name pairs, sender first. With role 1
            // or 2 it holds one. The first pair is therefore bound whenever a name is given, and
            // the second only for role 0.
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
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get send gift data count error: " + e, 2));
            return 0;
        } finally {
            dbOperator.close();
        }
        return count;
    }

    /**
     * Counts distinct names among senders, receivers or both, by role. With role 0 the UNION drops
     * duplicates, so a user who both sent and received a gift counts once.
     */
    public final int countSendGiftDataDistinctByUserName(ChatSession2 channelInfo) {
        ChatGroupDao thisGroup = this;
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
                // The keyword goes to LIKE as given, apart from lowercasing, and no wildcards are
                // added. A keyword without any matches only the exact name.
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
            // This block binds whichever subquery comes first: the sender one for roles 0 and 1,
            // the receiver one for role 2. Its order must match both.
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
            // Only role 0 builds the second, receiver subquery after UNION, so only role 0 binds a
            // second set of values.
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
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get send gift data distinct by user name count error: " + e, 2));
            return 0;
        } finally {
            dbOperator.close();
        }
        return count;
    }

    public final ArrayList getSendGiftDataDistinctByUserNames(ChatSession2 channelInfo) {
        ChatGroupDao thisGroup = this;
        AbstractDbOperator dbOperator = new AbstractDbOperator(this.chatGroup);
        int paraIndex = 0;
        ArrayList userNames = new ArrayList();
        try {
            // The binds follow the placeholder order of getRoomField7. The first block binds the
            // first subquery, and the block for role 0 binds a second one with the same values.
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

            // The paging values follow the last filter value, so paraIndex must count every bind
            // above.
            bindFilterParams(paraIndex, channelInfo.getPageStart(), channelInfo.getPageSize(), dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                userNames.add(rs.getString(1));
            }
        } catch (Exception e) {
            LogTaskExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get send gift data distinct by username list error: " + e, 2));
            userNames.clear();
        } finally {
            dbOperator.close();
        }
        return userNames;
    }
}
