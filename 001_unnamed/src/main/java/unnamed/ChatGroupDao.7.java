package unnamed;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * Reads users, gift sends, membership upgrades, social logins and XML configuration of one chat
 * group. Every query binds the group id parsed from getRoom().getStatus() as its first parameter.
 * A status that is not a number makes Long.parseLong throw, and the method then returns its
 * failure value: an empty list, 0 or null. Each call opens its own AbstractDbOperator on the pool
 * given to setDatabase and closes it in finally, also on early returns.
 */
public class ChatGroupDao extends RoomHandlerBase {
    private static Logger logger = Logger.getLogger(ChatGroupDao.class);

    private ProxoolConnectionPool chatGroup;

    private final CopyOnWriteArrayList items = new CopyOnWriteArrayList();

    public final ArrayList getGiftSendList(UserInfo userInfo1) {
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        ArrayList arrayList = new ArrayList<>();
        try {
            ResultSet resultSet;
            int i2 = 0;
            // The binding order below must follow the placeholder order in the text from
            // buildGiftSendQuery exactly. i2 counts positions from 1, so a skipped filter shifts
            // every later index. For example, take a start time, no end time, no minimum credits
            // and a name of type 0: the indexes are group 1, start 2, level 3, name 4, level 5,
            // name 6.
            abstractDbOperator.prepare(buildGiftSendQuery(userInfo1));
            i2++;
            abstractDbOperator.setLong(i2, Long.parseLong(getRoom().getStatus()));
            // A value of 0 or less turns this filter off, so a start time of 0 means no lower
            // bound.
            if (userInfo1.getStartTime() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getStartTime());
            }
            if (userInfo1.getEndTime() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getEndTime());
            }
            if (userInfo1.getMinCredits() > 0L) {
                i2++;
                abstractDbOperator.setLong(i2, userInfo1.getMinCredits());
            }
            // An empty name drops the name filter entirely. The same level and lowercased name are
            // bound once for user types 1 and 2, and twice for type 0, which matches on both
            // sender and receiver.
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
            // adjustCount gets the last used index together with the page number and size, and it
            // runs only after every filter is bound.
            adjustCount(i2, userInfo1.getPageNumber(), userInfo1.getPageSize(), abstractDbOperator);
            resultSet = abstractDbOperator.executeQuery();
            while (resultSet.next()) {
                GiftCategory giftCategory = new GiftCategory();
                giftCategory.setId(resultSet.getString("gift_category_id"));
                giftCategory.setName(resultSet.getString("gift_category_name"));
                Gift gift = new Gift();
                gift.setId(resultSet.getString("gift_id"));
                gift.setName(resultSet.getString("gift_name"));
                gift.setCredits(resultSet.getLong("credits"));
                gift.setCommissionCredits(resultSet.getLong("to_user_commission_credits"));
                gift.setThumbnailUrl(resultSet.getString("thumbnail_url"));
                gift.setUrl(resultSet.getString("url"));
                gift.setDescription(resultSet.getString("description"));
                gift.setDuration(resultSet.getInt("duration"));
                GiftTransaction transaction = new GiftTransaction();
                transaction.setTransactionId(resultSet.getString("transaction_id"));
                // room_id is read as a number and turned into text, so a SQL NULL becomes "0".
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
            // Any failure, including a parse or column error, is logged through the asynchronous
            // logger. The partly filled list is then cleared, so callers get either all rows or
            // none.
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get send gift data list error: " + exception, 2));
            arrayList.clear();
            return arrayList;
        } finally {
            abstractDbOperator.close();
        }
        return arrayList;
    }

    /**
     * Loads the profile of the session's user. When no row exists, the returned quota keeps the
     * action "register" and its default fields. On an error, a new RequestQuota on which setAction
     * was never called is returned instead.
     */
    public final RequestQuota getUserProfile(UserSession userSession1) {
        RequestQuota quotaDetail;
        (quotaDetail = new RequestQuota(userSession1)).setAction("register");
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            ResultSet resultSet = null;
            abstractDbOperator.prepare("select email,birth,location,sex,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,favorite_game_list,avatar,custom_avatars,video_effects,credits,user_group,user_group_end_date_time,total_credits_get,total_credits_consume,kick_end_date,mute_end_date,remain_kick_times,remain_mute_times from users where chat_group_id=? and user_name=?");
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getStatus()));
            // User names are looked up lowercased, while setNickname below keeps the session's
            // original casing.
            abstractDbOperator.setString(2, userSession1.getUserName().toLowerCase());
            if ((resultSet = abstractDbOperator.executeQuery()).next()) {
                String string3;
                // Text columns that can be NULL become empty strings, but msg_color and
                // msg_font_face are passed on as read and can stay null. Numeric and boolean
                // columns read as 0 or false for SQL NULL.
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
                // The list is comma separated, and entries are trimmed with blanks skipped, so "
                // a, ,b," adds "a" and "b".
                if (string7 != null && string7.length() > 0) {
                    String[] arr = string7.split(",");
                    String[] arrF = arr;
                    String[] array1 = arr;
                    int len = arr.length;
                    for (int j1 = 0; j1 < len; j1++) {
                        String string2 = arrF[j1];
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
                quotaDetail.applyGroupChange(getRoom(), "register", string11, long7);
                quotaDetail.setNickname(userSession1.getUserName());
                quotaDetail.setCreditsGet(long2);
                quotaDetail.setCreditsSent(long3);
                quotaDetail.setEnterCount(int3);
                quotaDetail.setExpiry(long4);
                quotaDetail.setSlots(int4);
                quotaDetail.setLastReset(long5);
            }
        } catch (Exception exception) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get user profile error: " + exception, 2));
            return new RequestQuota(userSession1);
        } finally {
            abstractDbOperator.close();
        }
        return quotaDetail;
    }

    /**
     * Returns the parsed server configuration of this group, or null when there is no row, when
     * xml_data is empty, or on any error, so callers must handle null. Only the first row is used.
     */
    @Override
    public final ServerConfig getServerConfiguration() {
        ServerConfig serverConfig = null;
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            abstractDbOperator.prepare("select xml_data from server_configuration where chat_group_id=?");
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getStatus()));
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
     * Works like getServerConfiguration but is keyed by skin name, which is bound unchanged rather
     * than lowercased.
     */
    @Override
    public final ServerConfig getSkinConfiguration(String string) {
        ServerConfig serverConfig = null;
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            abstractDbOperator.prepare("select xml_data from skin_configuration where chat_group_id=? and skin_name=?");
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getStatus()));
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
     * Lists the social login accounts linked to a user name, lowercased for the lookup.
     */
    public final ArrayList getSocialDataList(String string) {
        ArrayList arrayList = new ArrayList<>();
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            abstractDbOperator.prepare("select social_type,social_user_id,social_user_name,social_profile_body,social_access_token,social_access_secret from social_data where chat_group_id=? and user_name=?");
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getStatus()));
            abstractDbOperator.setString(2, string.toLowerCase());
            ResultSet resultSet = abstractDbOperator.executeQuery();
            while (resultSet.next()) {
                LoginAction socialAccount;
                ResourceEntry serviceEntry;
                // The row's social_type picks the login action, and that action's name selects the
                // service entry the OAuth service is built from.
                ResourceEntry serviceEntryF = serviceEntry = getRoom().getServiceRegistry().lookup((socialAccount = LoginActionFactory.create(1, resultSet.getString("social_type"))).getName());
                OAuthService service;
                // Rows whose OAuth service cannot be built are skipped rather than failing the
                // whole list.
                if ((service = OAuthServiceFactory.buildOAuthService(serviceEntry, 1, null)) != null) {
                    socialAccount.setService(service);
                    socialAccount.setVerifier(resultSet.getString("social_user_id"));
                    socialAccount.setCode(resultSet.getString("social_user_name"));
                    socialAccount.setState(resultSet.getString("social_profile_body"));
                    // The stored access token and secret are wrapped as a scribe Token and set as
                    // the request token.
                    socialAccount.setRequestToken(new Token(resultSet.getString("social_access_token"), resultSet.getString("social_access_secret")));
                    arrayList.add(socialAccount);
                }
            }
        } catch (Exception exception) {
            // A failure on one row discards every row already read.
            arrayList.clear();
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get social data list error: " + exception, 2));
            return arrayList;
        } finally {
            abstractDbOperator.close();
        }
        return arrayList;
    }

    /**
     * Counts upgrade log rows. The filters are bound in the same order as in
     * getUpgradeMembershipList, and 0 and negative times are ignored as there.
     */
    public final int countUpgradeMemberships(UserInfo userInfo1) {
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        int i2 = 0;
        try {
            ResultSet resultSet;
            int i = 0;
            UserInfo accountInfo1 = userInfo1;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("select count(upgrade_member_ship_log_id) from upgrade_member_ship_log where chat_group_id=?");
            if (accountInfo1.getStartTime() > 0L) {
                stringBuffer.append(" and date_time>=?");
            }
            if (accountInfo1.getEndTime() > 0L) {
                stringBuffer.append(" and date_time<=?");
            }
            // With a name, type 0 matches it as sender or receiver, type 1 only as sender, type 2
            // only as receiver. The level is part of each match.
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
            // Bindings follow the clause order appended above. For types 1 and 2 the single level
            // and name pair fills whichever side was appended.
            i++;
            abstractDbOperator.setLong(i, Long.parseLong(getRoom().getStatus()));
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
            // A count query without grouping yields one row. The 0 is kept if none comes back, and
            // 0 is also returned on error.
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
     * Counts distinct user names in the upgrade log: senders for type 1, receivers for type 2,
     * both for type 0. UNION drops duplicates, so a name seen both as sender and as receiver
     * counts once.
     */
    public final int countUpgradeMembershipsByUsername(UserInfo userInfo1) {
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        int i2 = 0;
        try {
            ResultSet resultSet;
            int i = 0;
            UserInfo accountInfo1 = userInfo1;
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
                // The level filter applies even without a keyword. The keyword is matched with
                // LIKE, so any wildcards come with it from the caller; without them it matches
                // only the exact lowercased name.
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
            // This first set fills whichever subquery was appended first, which is the to_user one
            // for type 2 since only that one exists then.
            i++;
            abstractDbOperator.setLong(i, Long.parseLong(getRoom().getStatus()));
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
            // Type 0 needs a complete second set for the to_user subquery, repeating group, times,
            // level and keyword in the same order as the first.
            if (userInfo1.getUserType() == 0) {
                i++;
                abstractDbOperator.setLong(i, Long.parseLong(getRoom().getStatus()));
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
     * Returns one page of the distinct names that countUpgradeMembershipsByUsername counts. The
     * bindings must match the placeholders of buildUpgradeMembershipUsernameQuery in the same
     * order as in that method.
     */
    public final ArrayList getUpgradeMembershipUsernames(UserInfo userInfo1) {
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        ArrayList arrayList = new ArrayList<>();
        try {
            ResultSet resultSet;
            int i2 = 0;
            abstractDbOperator.prepare(buildUpgradeMembershipUsernameQuery(userInfo1));
            i2++;
            abstractDbOperator.setLong(i2, Long.parseLong(getRoom().getStatus()));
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
                abstractDbOperator.setLong(i2, Long.parseLong(getRoom().getStatus()));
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
                // Each row carries one name in its first column.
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
     * Returns one page of upgrade log rows, with the filters bound in the same order as in
     * countUpgradeMemberships.
     */
    public final ArrayList getUpgradeMembershipList(UserInfo userInfo1) {
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        ArrayList arrayList = new ArrayList<>();
        try {
            ResultSet resultSet;
            int i2 = 0;
            abstractDbOperator.prepare(buildUpgradeMembershipQuery(userInfo1));
            i2++;
            abstractDbOperator.setLong(i2, Long.parseLong(getRoom().getStatus()));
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
     * Lists the group's accounts, filtered by LIKE on the lowercased argument. A null or empty
     * argument returns every account of the group.
     */
    public final ArrayList searchUserAccounts(String string1) {
        ArrayList arrayList = new ArrayList<>();
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            StringBuffer stringBuffer;
            (stringBuffer = new StringBuffer()).append("select user_name,password,email from users where chat_group_id=?");
            if (string1 != null && string1.length() > 0) {
                stringBuffer.append(" and user_name like ?");
            }
            abstractDbOperator.prepare(stringBuffer.toString());
            abstractDbOperator.setLong(1, Long.parseLong(getRoom().getStatus()));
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
                // The password column goes to setAddress and email to setComment, and NULL values
                // become empty strings.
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
     * Searches the group's profiles using the text from buildUserProfileSearchQuery. Null options
     * bind only the group id and apply no paging.
     */
    public final ArrayList searchUserProfiles(QueryOptions queryOptions1) {
        ArrayList arrayList1 = new ArrayList<>();
        ChatGroupDao dao = this;
        AbstractDbOperator abstractDbOperator = new AbstractDbOperator(chatGroup);
        try {
            int i2 = 0;
            abstractDbOperator.prepare(buildUserProfileSearchQuery(queryOptions1));
            abstractDbOperator.setLong(++i2, Long.parseLong(getRoom().getStatus()));
            if (queryOptions1 != null) {
                // In ascending mode the lowercased sort key, if any, goes to index 2, followed by
                // paging. Otherwise the lowercased filter is bound at index 2 and no paging is
                // applied.
                if (queryOptions1.isAscending()) {
                    if (queryOptions1.getSortKey() != null && queryOptions1.getSortKey().length() > 0) {
                        abstractDbOperator.setString(++i2, queryOptions1.getSortKey().toLowerCase());
                    }
                    adjustCount(i2, queryOptions1.getPageNumber(), queryOptions1.getPageSize(), abstractDbOperator);
                } else if (queryOptions1.getFilter() != null && queryOptions1.getFilter().length() > 0) {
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
                UserProfile userProfile;
                (userProfile = new UserProfile()).setNickname(name);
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
                    String[] arrF = arr;
                    String[] array = arr;
                    int len = arr.length;
                    for (int i3 = 0; i3 < len; i3++) {
                        String string2 = arrF[i3];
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
                    // Inserting at 0 puts later exact matches ahead of earlier ones. A null filter
                    // never matches, since equalsIgnoreCase(null) is false.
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
     * Must be set before any query, since every method opens its operator on this pool.
     */
    public final void setDatabase(ProxoolConnectionPool proxoolConnectionPool1) {
        this.chatGroup = proxoolConnectionPool1;
    }
}
