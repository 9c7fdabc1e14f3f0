package unnamed;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Every method follows one pattern. It opens an AbstractDbOperator on the chatGroup pool, closes
 * it in finally, logs any exception and returns true only when at least one row was changed.
 * Callers get no exception, so the boolean is their only failure signal. Rows are always scoped to
 * the current chat group.
 */
public class ChatGroupDao
    extends AppContext
{
    private static Logger logger = Logger.getLogger(ChatGroupDao.class);

    /**
     * Every method builds its own AbstractDbOperator on this pool and closes it before returning.
     * No operator outlives a call.
     */
    private ProxoolConnectionPool chatGroup;

    private final CopyOnWriteArrayList entries = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList items = new CopyOnWriteArrayList();

    public final boolean updateBanList(BanReason[] bzs)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            Message2 g = new Message2("bl");

            // An empty array stores an element with no children. A null array throws, the error is
            // logged, and false is returned.
            for(BanReason bz : bzs)
            {
                g.addChild(bz.toNode("b"));
            }

            db.prepare("update ban_list set xml_data=? where chat_group_id=?");
            db.setString(1, g.toString());
            // The group id must parse as a long. A NumberFormatException is caught like any other
            // error and the method returns false.
            db.setLong(2, Long.parseLong(this.getChatGroup().getGroupId()));

            // A zero row count means no ban_list row exists for this group, so addBanList is tried
            // instead. The method still returns false in that case, whatever addBanList does.
            isOk = db.executeUpdate() > 0;

            if(!isOk)
            {
                addBanList(bzs);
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

    public final void updateFriendList(ServerRegistry fw1,ResponseCallback r)
    {
        UpdateResult updateResult = new UpdateResult();

        // isOk is overwritten by each write, so the reported status reflects only the last pending
        // connection. If no connection has a pending change, it stays false and the status is 3.
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(this.chatGroup);

        try
        {
            // Only connections whose counter is 1, 2 or 3 are written. Any other value, including
            // 0, is skipped. A connection whose write fails keeps its counter and is written again
            // on the next call. An exception stops the loop and leaves every counter not yet
            // reached unchanged.
            for (BuddyGroup s : fw1.getAll())
            {
                for (ConnectionInfo y : s.getConnections())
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
            // Ensures that an exception thrown after a successful write still reports status 3.
            isOk = false;

            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),"update friend list error: " + e,2));
        }
        finally
        {
            db.close();
        }

        // Status is 0 when isOk is true and 3 otherwise.
        updateResult.setStatus(isOk ? 0 : 3);

        // The callback runs exactly once, after the operator is closed, on success, failure and
        // exception alike.
        r.respond(updateResult, null);
    }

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

    public final boolean updateGift(ConnectRequest p1,UserInfo fg1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            // Positional binding: gift_id, the tenth placeholder, gets fg1.getName(), and
            // gift_category_id gets p1.getToken(). Keep setter order in step with the column list.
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

    public final boolean updateGroupOnlineUsers(int i, int i1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            // One row per server and group. server_id is taken from the server configuration's
            // default mode, so another server's counts are never touched.
            db.prepare("update group_online_users set connection_numbers=?,login_numbers=? where server_id=? and chat_group_id=?");

            db.setInt(1, i);
            db.setInt(2, i1);
            db.setString(3, ServerBootstrap2.getServerConfig().getDefaultMode());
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
     * Writes the license limit and reach counters as currently held on the chat group. Only an
     * existing row is updated; with no row for this group it returns false.
     */
    public final boolean updateGroupReachLicenseLimitLog()
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            db.prepare("update alsara_fc_group_reach_license_limit_log set license_limit=?,reach_license_limit_times=?,last_reach_license_limit_date_time=?," +
                       "last_send_mail_date_time=? where chat_group_id=?");

            db.setInt(1, this.getChatGroup().getLicenseInfo().getLicense().getLimit());
            db.setInt(2, this.getChatGroup().getReachInfo().getTimes());
            db.setString(3, this.getChatGroup().getReachInfo().getLastReachDate());
            db.setString(4, this.getChatGroup().getReachInfo().getLastMailDate());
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
     * The row is found by group and order id. A non-existent order returns false and nothing is
     * inserted.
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
            db.setDouble(2,n.getCreditsAmount());
            db.setDouble(3,n.getCashAmount());
            db.setString(4, n.getVerifiedDate());
            db.setString(5, n.getRefundDate());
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
     * The row is found by transaction id within this group. The amounts are bound as doubles, so
     * fractional credits are kept as given.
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
            db.setDouble(2,bv1.getCommission());
            db.setString(3,bv1.getEndDateTime());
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

    public final boolean updatePayPerMinutesRoomData(ConnectionStats fz1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            String s = "update pay_per_minutes_room_log set credits_amount=?,to_user_commission_credits_amount=?,end_date_time=? where transaction_id=? and chat_group_id=?";

            db.prepare(s);
            db.setDouble(1,fz1.getCreditsAmount());
            db.setDouble(2,fz1.getCommission());
            db.setString(3,fz1.getEndDateTime());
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
     * Unlike updateSocialData, this method finds the row by social_user_id, taken from
     * e.getVerifier(), and does not change that id. social_type is matched in lowercase.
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

    public final boolean updateRoom(ChatRoom fv1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            // index is pre-incremented, so the first bind goes to position 1, as JDBC parameter
            // numbering requires.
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

            // Binding is positional: the nth setter fills the nth placeholder in s1, whichever
            // getter it calls. s1 has 38 placeholders, 36 columns plus room_id and chat_group_id,
            // and there are 38 setters. Adding or removing a column needs a setter added or
            // removed at the same position.
            db.prepare(s1);
            db.setString(++index,fv1.getRoomName());
            db.setInt(++index,fv1.getMaxUsers());
            db.setString(++index,fv1.getDescription());
            db.setString(++index,fv1.getOwner());
            db.setString(++index,fv1.getSpeaker());
            db.setString(++index,fv1.getPassword());
            db.setBoolean(++index,fv1.isMemberOnly());
            db.setBoolean(++index,fv1.isPassAllMessage());
            db.setBoolean(++index,fv1.getVideoChat().getEnableVisualAvatarChat());
            db.setString(++index,fv1.getVideoChat().getVisualBackground());
            db.setBoolean(++index,fv1.isEnabled());
            db.setInt(++index,fv1.getRoomType());
            db.setString(++index,fv1.getRoomNotice());
            db.setInt(++index,fv1.getMediaConfig().getShowType().getValue());
            db.setString(++index,fv1.getMediaConfig().getShowType().getName());
            db.setBoolean(++index,fv1.isWhiteboardEnabled());
            db.setLong(++index,fv1.getSequence());
            db.setString(++index,fv1.getGroupManager().getName());
            db.setString(++index,fv1.getLiveShow().getName());
            db.setString(++index,fv1.getLiveShow().getValue());
            db.setString(++index,fv1.getAcsUrl());
            db.setBoolean(++index,fv1.isAutoPublish());
            db.setInt(++index,fv1.getRtpCode());
            db.setString(++index,fv1.getAgreement());
            db.setInt(++index,fv1.getRateLevel());
            db.setString(++index,fv1.getRateLimitGroup());
            db.setString(++index,fv1.getBroadcast().getSettings().getLogo());
            db.setString(++index,fv1.getBroadcast().getSettings().getLogoLink());
            db.setBoolean(++index,fv1.getBroadcast().getSettings().getRoomPay());
            db.setBoolean(++index,fv1.getBroadcast().getSettings().getAvPay());
            db.setInt(++index,fv1.getBroadcast().getSettings().getPayType());
            db.setInt(++index,fv1.getBroadcast().getSettings().getCredits());
            db.setString(++index,fv1.getBroadcast().getCommissionUserName().getName());
            db.setInt(++index,fv1.getMediaConfig().getShowType().getLevel());
            db.setString(++index, fv1.getRoomXml().toString());
            db.setString(++index,fv1.getBroadcast().getSettings().getXmlData());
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
     * Builds an update whose SQL text and parameter positions both depend on which optional
     * arguments are null. A null g leaves xml_data untouched, a null s2 updates every room of this
     * group whose loaded flag equals z1, and a null s3 drops the server_id filter. Returns true if
     * at least one row changed.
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

            db.prepare(buffer.toString());

            // Each optional value must be bound in the same order in which its clause was
            // appended. With g and s3 null but s2 set, the positions are 1-6 for the set columns,
            // 7 for the group id, 8 for loaded and 9 for room_id. With all three set, they are 7
            // for xml_data, 8 for the group id, 9 for loaded, 10 for room_id and 11 for server_id.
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

            // z1 is matched against the current loaded value, while z at position 5 is the new
            // value, so one call can move rooms from one loaded state to the other.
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

    public final boolean updateRoomMasterBroadcastData(BroadcastRequest lw1)
    {
        boolean isOk = false;

        AbstractDbOperator db = new AbstractDbOperator(chatGroup);

        try
        {
            // The third placeholder, chat_group_id, is bound from lw1.getSessionId() rather than
            // from the chat group, unlike the other methods here.
            String s = "update master_broadcast_log set end_date_time=? where transaction_id=? and chat_group_id=?";

            db.prepare(s);

            db.setString(1,lw1.getEndDateTime());
            db.setString(2,lw1.getTransactionId());
            db.setString(3,lw1.getSessionId());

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
     * The row is found by group, lowercased user name and lowercased social type. Rows stored with
     * other casing are not matched. s and e.getName() must not be null, or the call fails and
     * returns false.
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
}
