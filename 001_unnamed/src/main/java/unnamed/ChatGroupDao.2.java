package unnamed;

import java.sql.ResultSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Writes chat-group records through a ParameterBinder: rooms, traffic counts, logs and
 * configuration. Each method opens its own binder on connectionAdapter and closes it in finally.
 * Each reports failure as false after posting a LogEvent, rather than throwing to the caller.
 */
public class ChatGroupDao extends AppContext {

    private static Logger logger = Logger.getLogger(ChatGroupDao.class);
    private ConnectionAdapterBase connectionAdapter;

    private final CopyOnWriteArrayList entries = new CopyOnWriteArrayList();

    private final CopyOnWriteArrayList items = new CopyOnWriteArrayList();

    /**
     * Inserts one room row and returns true only if the insert reports at least one affected row.
     * Returns false on any exception. That includes a non-numeric chat group id or room key, and a
     * null returned by any of the chained getters such as getVideoChat() or
     * getBroadcast().getMaster().
     */
    public final boolean addRoom(Room room) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            StringBuffer sb = new StringBuffer();
            // A null or empty room key selects the statement without room_id, which has 43
            // placeholders. Otherwise room_id is bound first and every later value moves one
            // position along, for 44 placeholders. A key that is not a decimal long makes
            // parseLong throw, and the method returns false.
            if (room.getRoomKey() == null || room.getRoomKey().length() == 0) {
                sb.append("insert into room(chat_group_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,load_time,loaded,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,auto_publish,creator,room_type,agreement,room_level,logo,enable_room_pay,enable_av_pay,pay_type,credits,award_commission_user_name,commission_credits,enable_virtual_gifts,audio_video_mode,xml_data,enter_room_when_room_master_offline) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                binder.prepare(sb.toString());
            } else {
                sb.append("insert into room(room_id,chat_group_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,load_time,loaded,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,auto_publish,creator,room_type,agreement,room_level,logo,enable_room_pay,enable_av_pay,pay_type,credits,award_commission_user_name,commission_credits,enable_virtual_gifts,audio_video_mode,xml_data,enter_room_when_room_master_offline) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                binder.prepare(sb.toString());

                binder.setLong(++key, Long.parseLong(room.getRoomKey()));
            }

            // Placeholders are positional. Each ++key must follow the column order of whichever
            // statement was prepared, so adding, removing or reordering a setter shifts every
            // later value into the next column.
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            String roomName = room.getRoomName();
            binder.setString(++key, roomName);

            int maxUser = room.getMaxUsers();
            binder.setInt(++key, maxUser);

            String description = room.getDescription();
            binder.setString(++key, description);

            String owner = room.getOwner();
            binder.setString(++key, owner);

            String speaker = room.getSpeaker();
            binder.setString(++key, speaker);

            String password = room.getPassword();
            binder.setString(++key, password);

            boolean memberOnly = room.isMemberOnly();
            binder.setBoolean(++key, memberOnly);

            boolean passAllMessage = room.isPassAllMessage();
            binder.setBoolean(++key, passAllMessage);

            boolean videoChat = room.getVideoChat().getEnabled();
            binder.setBoolean(++key, videoChat);

            String mode = room.getVideoChat().getMode();
            binder.setString(++key, mode);

            boolean enabled = room.isEnabled();
            binder.setBoolean(++key, enabled);

            String roomType = room.getRoomType();
            binder.setString(++key, roomType);

            String roomNotice = room.getRoomNotice();
            binder.setString(++key, roomNotice);

            String url = room.getMediaConfig().getStream().getUrl();
            binder.setString(++key, url);

            String name = room.getMediaConfig().getStream().getName();
            binder.setString(++key, name);

            boolean whiteboardEnabled = room.isWhiteboardEnabled();
            binder.setBoolean(++key, whiteboardEnabled);

            long sequence = room.getSequence();
            binder.setLong(++key, sequence);

            String title = room.getRoomLabel().getTitle();
            binder.setString(++key, title);

            long startTime = room.getStartTime();
            binder.setLong(++key, startTime);

            boolean locked = room.isLocked();
            binder.setBoolean(++key, locked);

            long heartbeat = room.getHeartbeat();
            binder.setLong(++key, heartbeat);

            String ticker = room.getTicker();
            binder.setString(++key, ticker);

            String admins = room.getGroupManager().getAdmins();
            binder.setString(++key, admins);

            String channel = room.getLiveShow().getChannel();
            binder.setString(++key, channel);

            String talkMode = room.getLiveShow().getMode();
            binder.setString(++key, talkMode);

            String acsUrl = room.getAcsUrl();
            binder.setString(++key, acsUrl);

            boolean autoPublish = room.isAutoPublish();
            binder.setBoolean(++key, autoPublish);

            String creatorName = room.getCreatorName();
            binder.setString(++key, creatorName);

            String rtpCode = room.getRtpCode();
            binder.setString(++key, rtpCode);

            String agreement = room.getAgreement();
            binder.setString(++key, agreement);

            String rateLevel = room.getRateLevel();
            binder.setString(++key, rateLevel);

            String rateLimitGroup = room.getRateLimitGroup();
            binder.setString(++key, rateLimitGroup);

            String masterName = room.getBroadcast().getMaster().getName();
            binder.setString(++key, masterName);

            String level = room.getBroadcast().getMaster().getLevel();
            binder.setString(++key, level);

            String masterId = room.getBroadcast().getMaster().getId();
            binder.setString(++key, masterId);

            String time = room.getBroadcast().getMaster().getTime();
            binder.setString(++key, time);

            String date = room.getBroadcast().getMaster().getDate();
            binder.setString(++key, date);

            String tag = room.getBroadcast().getMaster().getTag();
            binder.setString(++key, tag);

            String scheduleName = room.getBroadcast().getSchedule().getName();
            binder.setString(++key, scheduleName);

            String streamId = room.getMediaConfig().getStream().getId();
            binder.setString(++key, streamId);

            String xmlData = room.getXmlData().toString();
            binder.setString(++key, xmlData);

            String code = room.getBroadcast().getMaster().getCode();
            binder.setString(++key, code);

            int rows = binder.executeUpdate();
            flag = rows > 0;
        } catch (Exception ex) {
            String message = "add room error: " + ex;
            LogEvent event = new LogEvent(new LogCategory(ChatGroupDao.logger), message, 2);
            EventBus.getInstance().post(event);
            flag = false;
        } finally {
            // close runs on both paths, so the binder is released even when binding fails
            // part-way.
            binder.close();
        }

        return flag;
    }

    /**
     * Appends one ban-list row for the given room. roomId must be a decimal long; null or
     * non-numeric input makes parseLong throw, and the method returns false.
     */
    public final boolean addRoomBanListLog(String roomId, MuteReason muteReason) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            binder.prepare("insert into room_ban_list(chat_group_id,room_id,user_name,nick_name,user_ip,uuid,start_time,duration,reason,operator,operator_ip) values(?,?,?,?,?,?,?,?,?,?,?)");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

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
     * Inserts one master broadcast row. The request's room id must parse as a long, otherwise the
     * method returns false.
     */
    public final boolean addMasterBroadcastLog(BroadcastRequest request) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            String sql = "insert into master_broadcast_log(chat_group_id,transaction_id,room_id,master_name,start_date_time,end_date_time) values(?,?,?,?,?,?)";
            binder.prepare("insert into master_broadcast_log(chat_group_id,transaction_id,room_id,master_name,start_date_time,end_date_time) values(?,?,?,?,?,?)");
            long sessionId = request.getSessionId();
            binder.setLong(++key, sessionId);

            String transactionId = request.getTransactionId();
            binder.setString(++key, transactionId);

            long rId = Long.parseLong(request.getRoomId());
            binder.setLong(++key, rId);

            String masterName = request.getMasterName();
            binder.setString(++key, masterName);

            String startDateTime = request.getStartDateTime();
            binder.setString(++key, startDateTime);

            String endDateTime = request.getEndDateTime();
            binder.setString(++key, endDateTime);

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
     * Records the current user count of one room for dateTime. room.getRoomKey() must parse as a
     * long, otherwise the method returns false.
     */
    public final boolean addRoomTrafficDaily(Room room, long dateTime) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            binder.prepare("INSERT INTO room_traffic_daily (chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            long rID = Long.parseLong(room.getRoomKey());
            binder.setLong(++key, rID);

            int userCount = room.getUserCount();
            binder.setInt(++key, userCount);

            binder.setLong(++key, dateTime);

            // Any failure of this insert falls through to the update, not only an existing row.
            // The update re-prepares the same binder and binds from index 1 in its own order,
            // user_count first and the keys after. If the update also throws, the outer catch logs
            // it and returns false. If it matches no row, false is returned with nothing logged.
            try {
                int rows = binder.executeUpdate();
                flag = rows > 0;
            } catch (Exception ex) {
                // the row already exists: update it instead
                binder.prepare("update room_traffic_daily set user_count=? where chat_group_id=? and room_id=? and date_time=?");
                int userCount2 = room.getUserCount();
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
     * Folds the room_traffic_daily rows of this room in the window before dateTime into one
     * room_traffic_monthly row. Returns false when the window total is not positive.
     */
    public final boolean addRoomTrafficMonthly(Room room, long dateTime) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            int userCount = 0;
            binder.prepare("SELECT sum(user_count) FROM room_traffic_daily WHERE chat_group_id=? AND room_id=? AND date_time>=? AND date_time<?");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            long rID = Long.parseLong(room.getRoomKey());
            binder.setLong(++key, rID);

            // The window covers the 7,200,000 units before dateTime, with dateTime itself
            // excluded. For example, dateTime 10,000,000 reads daily rows with date_time from
            // 2,800,000 up to but not including 10,000,000.
            long fromTime = dateTime - 7200000;
            binder.setLong(++key, fromTime);

            binder.setLong(++key, dateTime);

            ResultSet result = binder.executeQuery();
            // sum() over no matching rows is SQL NULL, which getInt reads as 0, so an empty window
            // gives userCount 0 and nothing is written. Math.ceil makes any positive sum at least
            // 1: a sum of 50 gives 50 / 24.0 = 2.08, stored as 3. The divisor equals the window
            // length divided by 300,000 (7,200,000 / 300,000 = 24), the same ratio the weekly and
            // yearly methods use, so a window change needs a matching divisor change.
            if (result.next()) {
                // average of the daily samples in the preceding period
                userCount = (int) Math.ceil(result.getInt(1) / 24.0);
            }
            // A zero count skips the write and returns false, so false here does not always mean
            // an error was logged.
            if (userCount > 0) {
                binder.prepare("INSERT INTO room_traffic_monthly(chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
                // key restarts at 0 because the binder now holds the insert statement with its own
                // four placeholders. userCount was already read from the query result above.
                key = 0;
                binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

                long rID2 = Long.parseLong(room.getRoomKey());
                binder.setLong(++key, rID2);

                binder.setInt(++key, userCount);

                binder.setLong(++key, dateTime);

                // Same insert-or-update pattern as the daily method. The update binds user_count
                // at index 1 and the three keys at 2 to 4, reusing the count already computed from
                // the window.
                try {
                    int rows = binder.executeUpdate();
                    flag = rows > 0;
                } catch (Exception ex) {
                    // the row already exists: update it instead
                    binder.prepare("update room_traffic_monthly set user_count=? where chat_group_id=? and room_id=? and date_time=?");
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
     * Folds the room_traffic_daily rows of this room in the window before dateTime into one
     * room_traffic_weekly row. Returns false when the window total is not positive.
     */
    public final boolean addRoomTrafficWeekly(Room room, long dateTime) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            int userCount = 0;
            binder.prepare("SELECT sum(user_count) FROM room_traffic_daily WHERE chat_group_id=? AND room_id=? AND date_time>=? AND date_time<?");
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));

            long rID = Long.parseLong(room.getRoomKey());
            binder.setLong(++key, rID);

            // The window covers the 1,800,000 units before dateTime, end excluded; 1,800,000 /
            // 300,000 = 6 is the divisor used below.
            long fromTime = dateTime - 1800000;
            binder.setLong(++key, fromTime);

            binder.setLong(++key, dateTime);

            ResultSet result = binder.executeQuery();
            // An empty window reads as 0 and writes nothing. For example, a sum of 7 gives ceil(7
            // / 6.0) = 2.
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

                // Any insert failure switches to the update. If that throws too, the outer catch
                // logs it and returns false.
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
     * Folds the room_traffic_daily rows of this room in the window before dateTime into one
     * room_traffic_yearly row. Returns false when the window total is not positive.
     */
    public final boolean addRoomTrafficYearly(Room room, long dateTime) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            int userCount = 0;
            binder.prepare("SELECT sum(user_count) FROM room_traffic_daily WHERE chat_group_id=? AND room_id=? AND date_time>=? AND date_time<?");
            long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
            binder.setLong(++key, chatGroupId);

            long rID = Long.parseLong(room.getRoomKey());
            binder.setLong(++key, rID);

            // The window covers the 86,400,000 units before dateTime, end excluded; 86,400,000 /
            // 300,000 = 288 is the divisor used below.
            long fromTime = dateTime - 86400000;
            binder.setLong(++key, fromTime);

            binder.setLong(++key, dateTime);

            ResultSet result = binder.executeQuery();
            // An empty window reads as 0 and writes nothing. For example, a sum of 300 gives
            // ceil(300 / 288.0) = 2.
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

                // Any insert failure switches to the update. If that throws too, the outer catch
                // logs it and returns false.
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
     * Inserts one gift transaction row. An empty room id is stored as 0. A null room id, user name
     * or target user name throws, and the method returns false. Both user names are stored
     * lowercased.
     */
    public final boolean addSendGiftLog(Transaction transaction) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            String sql = "insert into send_gift_log(chat_group_id,transaction_id,room_id,gift_category_id,gift_category_name,gift_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,gifts_amount,user_name,user_level,credits_amount,to_user_name,to_user_level,to_user_commission_credits_amount,date_time) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            binder.prepare("insert into send_gift_log(chat_group_id,transaction_id,room_id,gift_category_id,gift_category_name,gift_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,gifts_amount,user_name,user_level,credits_amount,to_user_name,to_user_level,to_user_commission_credits_amount,date_time) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
            binder.setLong(++key, chatGroupId);

            String transactionId = transaction.getTransactionId();
            binder.setString(++key, transactionId);

            // Only the empty string maps to 0. Whitespace or any other non-digit text still makes
            // parseLong throw.
            long roomId = transaction.getRoomId().length() == 0 ? 0 : Long.parseLong(transaction.getRoomId());
            binder.setLong(++key, roomId);

            long categoryId = transaction.getGiftCategory().getId();
            binder.setLong(++key, categoryId);

            String categoryName = transaction.getGiftCategory().getName();
            binder.setString(++key, categoryName);

            long giftId = transaction.getGift().getId();
            binder.setLong(++key, giftId);

            String giftName = transaction.getGift().getName();
            binder.setString(++key, giftName);

            long credits = transaction.getGift().getCredits();
            binder.setLong(++key, credits);

            long commissionCredits = transaction.getGift().getCommissionCredits();
            binder.setLong(++key, commissionCredits);

            String thumbnailUrl = transaction.getGift().getThumbnailUrl();
            binder.setString(++key, thumbnailUrl);

            String url = transaction.getGift().getUrl();
            binder.setString(++key, url);

            String description = transaction.getGift().getDescription();
            binder.setString(++key, description);

            long duration = transaction.getGift().getDuration();
            binder.setLong(++key, duration);

            long giftsAmount = transaction.getGiftsAmount();
            binder.setLong(++key, giftsAmount);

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

            long commissionCreditsAmount = transaction.getCommissionCreditsAmount();
            binder.setLong(++key, commissionCreditsAmount);

            String dateTime = transaction.getDateTime();
            binder.setString(++key, dateTime);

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
     * Each call inserts a new row, with the XML stored as its toString form. Unlike the traffic
     * methods there is no update fallback, so a rejected insert simply returns false.
     */
    @Override
    public final boolean addServerConfiguration(XmlNode xmlNode) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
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
     * Each call inserts a new row for skinName. There is no update fallback, so a rejected insert
     * returns false.
     */
    @Override
    public final boolean addSkinConfiguration(String skinName, XmlNode xmlNode) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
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
     * Stores one social login for user. The user name and provider name are lowercased before
     * storing, so readers must compare lowercased values. A null for either throws, and the method
     * returns false.
     */
    public final boolean addSocialData(String user, EventListener2 social) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            StringBuffer sb = new StringBuffer();
            sb.append("insert into social_data(chat_group_id,user_name,social_type,social_user_id,social_user_name,social_profile_body,social_access_token,social_access_secret) values(?,?,?,?,?,?,?,?)");
            binder.prepare(sb.toString());
            binder.setLong(++key, Long.parseLong(this.chatGroup().getChatGroupId()));
            String lowerCase = user.toLowerCase();
            binder.setString(++key, lowerCase);
            String providerName = social.getProviderName().toLowerCase();
            binder.setString(++key, providerName);
            String userId = social.getUserId();
            binder.setString(++key, userId);
            String name = social.getName();
            binder.setString(++key, name);
            String profileBody = social.getProfileBody();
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
     * Inserts one credit change row. The room id is bound as text and the user name is stored as
     * given, not lowercased as in the gift and membership logs.
     */
    public final boolean addUpdateUserCreditsLog(CreditTransaction creditTransaction) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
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

            String roomId = creditTransaction.getRoomId();
            binder.setString(++key, roomId);

            String userName = creditTransaction.getUserName();
            binder.setString(++key, userName);

            long creditsAmount = creditTransaction.getCreditsAmount();
            binder.setLong(++key, creditsAmount);

            String dateTime = creditTransaction.getDateTime();
            binder.setString(++key, dateTime);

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
     * Inserts one membership upgrade row. The room id is bound as text, and both user names are
     * lowercased. A null name throws, and the method returns false.
     */
    public final boolean addUpgradeMemberShipLog(Membership membership) {
        ChatGroupDao dao = this;
        boolean flag = false;
        ParameterBinder binder = new ParameterBinder(dao.connectionAdapter);
        try {
            int key = 0;
            String sql = "insert into upgrade_member_ship_log(chat_group_id,transaction_id,room_id,user_group_name,credits,duration,user_name,user_level,credits_amount,to_user_name,to_user_level,date_time) values(?,?,?,?,?,?,?,?,?,?,?,?)";
            binder.prepare("insert into upgrade_member_ship_log(chat_group_id,transaction_id,room_id,user_group_name,credits,duration,user_name,user_level,credits_amount,to_user_name,to_user_level,date_time) values(?,?,?,?,?,?,?,?,?,?,?,?)");
            long chatGroupId = Long.parseLong(this.chatGroup().getChatGroupId());
            binder.setLong(++key, chatGroupId);

            String transactionId = membership.getTransactionId();
            binder.setString(++key, transactionId);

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

            String dateTime = membership.getDateTime();
            binder.setString(++key, dateTime);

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

}
