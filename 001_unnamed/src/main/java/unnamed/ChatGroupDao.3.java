package unnamed;

import java.sql.ResultSet;
import java.util.BitSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

// Database insert and delete operations for chat group users, rooms, gifts, traffic statistics,
// logs and social data.
public class ChatGroupDao extends RoomHandlerBase {

    private static Logger logger = Logger.getLogger(ChatGroupDao.class);
    private ProxoolConnectionPool chatGroup;

    private final CopyOnWriteArrayList firstList = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList secondList = new CopyOnWriteArrayList();

    public final FlagTextHolder addUser(UserRecord record, UserProfile3 profile) {
        FlagTextHolder result = new FlagTextHolder();
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("insert into users(chat_group_id,user_name,password,email,birth,location,sex,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,favorite_game_list,avatar,custom_avatars,video_effects,credits) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
            db.setParameter(2, record.getName().toLowerCase());
            db.setParameter(3, record.getAddress());
            bindUserParams(4, profile, db);
            db.setParameter(5, profile.getBirthTime());
            db.setParameter(6, profile.getLocation());
            db.setParameter(7, profile.getGender());
            db.setParameter(8, profile.isBlocked());
            db.setParameter(9, profile.isUnlocked());
            db.setParameter(10, profile.isIdle());
            db.setParameter(11, profile.getCountry());
            db.setParameter(12, profile.getFontSize());
            db.setParameter(13, profile.getFontFamily());
            db.setParameter(14, profile.getGroupsText());
            db.setParameter(15, profile.getAvatar());
            db.setParameter(16, profile.getCustomAvatar());
            db.setParameter(17, profile.getDefaultCs());
            db.setParameter(18, profile.getCredits());
            result.setFlag(db.executeUpdate() > 0);
            if (result.isFlag()) {
                profile.setVisits(0);
            }
        } catch (Exception e) {
            result.setFlag(false);
            result.setText(e.toString());
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("add user error: ").append(e).toString(), 2));
        } finally {
            db.close();
        }
        return result;
    }

    public final boolean insertUserCredits(String userName, long credits, long totalCreditsGet, long totalCreditsConsume) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            db.prepare("insert into users(chat_group_id,user_name,credits,total_credits_get,total_credits_consume) values(?,?,?,?,?)");
            db.setParameter(1, Long.parseLong(getRoom().getClientId()));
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
        return false;
    }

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

    public void checkUserExist(String userName, ChatGroup group, ClientSession session, boolean flag, ResponseCallback callback) {
        ConnectionInfo2 info;
        if ((info = buildConnectionInfo(userName, group, session)).getPort() == 12) {
            AbstractDbOperator db = new AbstractDbOperator(chatGroup);
            try {
                db.prepare("select password from users where chat_group_id=? and user_name=?");
                db.setParameter(1, getRoom().getClientId());
                db.setParameter(2, userName.toLowerCase());
                ResultSet set;
                if ((set = db.executeQuery()).next()) {
                    info.setPort(2);
                    callback.onError(info, null);
                } else {
                    info.setPort(3);
                    sendOrReply(userName, group, session, callback, info);
                }
            } catch (Exception e) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("check user exist error: ").append(e).toString(), 2));
                info.setPort(3);
                sendOrReply(userName, group, session, callback, info);
            } finally {
                db.close();
            }
        } else {
            callback.onError(info, null);
        }
    }

    public void checkUserPassword(ConnectionInfo2 info, String userName, String password, boolean flag,
                                  ChatGroup group, ChatRoom room,
                                  ClientSession session, boolean firstOption, boolean secondOption, ResponseCallback callback) {
        if (info == null) {
            info = buildConnectionInfo(userName, password, group, session, null);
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
                sendRoomMessage(info, userName, password, flag, group, room, session, firstOption, callback, 3);
            } finally {
                db.close();
            }
        } else {
            callback.onError(info, null);
        }
    }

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

    public final boolean deleteGroupLog(TransferStats filter) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            int index = 0;
            // Each bit marks an optional filter that was added to the statement
            BitSet optionIndex = new BitSet();
            StringBuffer sql = new StringBuffer();
            sql.append("delete from group_log where chat_group_id=?");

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

    public final boolean deleteMessageLog(RecordInfo filter) {
        AbstractDbOperator db = new AbstractDbOperator(chatGroup);
        try {
            int index = 0;
            // Each bit marks an optional filter that was added to the statement
            BitSet optionIndex = new BitSet();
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
                    db.setParameter(index, Integer.parseInt((String) iterator.next()));
                }
            }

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

    public final boolean deleteRoomBans(String roomId, BanReason... bans) {
        if (bans.length > 0) {
            AbstractDbOperator db = new AbstractDbOperator(chatGroup);
            try {
                db.prepare("delete from room_ban_list where chat_group_id=? and room_id=? and user_name=? and user_ip=? and uuid=?");
                for (BanReason ban : bans) {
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

}
