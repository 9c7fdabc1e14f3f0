package unnamed;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Read-only queries over payment_log, pay_per_minutes_av_log and pay_per_minutes_room_log, each
 * limited to one chat group whose id is parsed from getRoom().getStatus(). Every method builds its
 * SQL first and binds parameters in a second pass. The two passes must add placeholders and bind
 * values in the same order, or values land on the wrong column. Failures are logged, not thrown:
 * counts return 0 and lists return empty.
 */
public class ChatGroupDao extends RoomHandlerBase {
    private static Logger logger = Logger.getLogger(ChatGroupDao.class);
    /**
     * Each query opens its own AbstractDbOperator over this pool and closes it in finally, so no
     * operator is held between calls.
     */
    private ProxoolConnectionPool chatGroup;
    private final CopyOnWriteArrayList items = new CopyOnWriteArrayList();

    /**
     * Counts payment_log rows for the current chat group. User level and exact user name are
     * filtered only when a user name is given; an empty name means no per-user filter.
     */
    public final int countPaymentLogs(ChatSession2 filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        int result = 0;
        try {
            int index = 0;
            StringBuffer sb = new StringBuffer();
            sb.append(
                "select count(payment_log_id) from payment_log where chat_group_id=?");

            // Both time bounds are inclusive; a value of 0 or less leaves that side unbounded.
            if (filter.getStartTime() > 0)
                sb.append(" and date_time>=?");
            if (filter.getEndTime() > 0)
                sb.append(" and date_time<=?");
            // An operator type of 2 or a status of 3 drops that filter; any other value is matched
            // exactly.
            if (filter.getOperatorType() != 2)
                sb.append(" and operator_type=?");
            if (filter.getStatus() != 3)
                sb.append(" and status=?");
            // Level and name are added as a pair, and the binding pass below must bind them in
            // this same order.
            if (filter.getUserName().length() > 0) {
                sb.append(" and user_level=?");
                sb.append(" and user_name=?");
            }

            dbOperator.prepare(sb.toString());

            // index is the 1-based JDBC parameter position. It is bumped before each set, so it
            // always equals the last position bound.
            ++index;
            // A status that is not a numeric string throws NumberFormatException here; it is
            // caught below, so the count is 0.
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getStatus()));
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
                // The name is lowercased before binding, so the stored value is compared against
                // the lowercased form.
                dbOperator.setString(index, filter.getUserName()
                    .toLowerCase());
            }

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception e) {
            // Any exception above, including a null filter or null user name, ends here with
            // result still 0. Callers cannot tell an error from an empty match.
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
        return result;
    }

    /**
     * Counts distinct user names. Unlike countPaymentLogs, user_level is always filtered, and the
     * name filter is a LIKE on getUserNamePattern instead of an exact name. No wildcards are added
     * here; the pattern is used as given, lowercased.
     */
    public final int countDistinctPaymentUsers(ChatSession2 filter) {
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
            // Added unconditionally, so the level is also bound unconditionally in the second
            // pass.
            sb.append(" and user_level=?");
            if (filter.getUserNamePattern().length() > 0)
                sb.append(" and user_name like ?");

            dbOperator.prepare(sb.toString());

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getStatus()));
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
     * Returns one page of distinct user names. The SQL comes from getRoomField1, but the bindings
     * follow the same order as countDistinctPaymentUsers, so that statement must lay out its
     * placeholders the same way.
     */
    public final ArrayList listDistinctPaymentUserNames(ChatSession2 filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        ArrayList result = new ArrayList();
        try {
            int index = 0;

            dbOperator.prepare(getRoomField1(filter));
            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getStatus()));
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

            // Must stay after the last filter binding: it receives index as the last position
            // already used, together with offset and limit.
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
            // Drops rows read before the failure, so callers never get a partial page.
            result.clear();
        } finally {
            dbOperator.close();
        }
        return result;
    }

    /**
     * Lists payment rows a page at a time using getRoomField2. The bindings mirror
     * countPaymentLogs, with level and exact name bound only when a name is given, so count and
     * list agree for the same filter.
     */
    public final ArrayList listPaymentLogs(ChatSession2 filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        ArrayList result = new ArrayList();
        try {
            int index = 0;
            dbOperator.prepare(getRoomField2(filter));
            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getStatus()));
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
                // Columns are read by name, so the statement from getRoomField2 must select each
                // of them. A missing column throws, and the whole list comes back empty.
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
     * Counts per-minute AV log rows; the time filters apply to start_date_time. With a user name,
     * the user is matched as payer (user_level and user_name), as recipient (to_user_name), or as
     * either, depending on getUserType and getUserLevel.
     */
    public final int countPayPerMinutesAv(ChatSession2 filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        int result = 0;
        try {
            int index = 0;
            StringBuffer sb = new StringBuffer();
            sb.append(
                "select count(pay_per_minutes_av_log_id) from pay_per_minutes_av_log where chat_group_id=?");

            if (filter.getStartTime() > 0)
                sb.append(" and start_date_time>=?");
            if (filter.getEndTime() > 0)
                sb.append(" and start_date_time<=?");
            if (filter.getRoomId() > 0)
                sb.append(" and room_id=?");

            // Example: userType 0, userLevel 0 and userName "Bob" give " and ((user_level=? and
            // user_name=?) or (to_user_name=?))", bound to 0, "bob", "bob". userType 1 adds only
            // the payer pair. The recipient part is added only when userLevel is 0.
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
                Long.parseLong(getRoom().getStatus()));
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
                ++index;
                dbOperator.setInt(index, filter.getUserLevel());

                ++index;
                dbOperator.setString(index, filter.getUserName()
                    .toLowerCase());
                // The third binding exists only for the " or (to_user_name=?)" form, which is
                // built when level and type are both 0.
                if (filter.getUserLevel() == 0 &&
                    filter.getUserType() == 0) {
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
     * Counts distinct names across the payer and recipient columns. With userType 0 and userLevel
     * 0, the two SELECTs are joined by UNION, which removes duplicates, so a name seen as both
     * payer and recipient counts once.
     */
    public final int countDistinctPayPerMinutesAvUsers(ChatSession2 filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        int result = 0;
        try {
            int index = 0;
            StringBuffer sb = new StringBuffer();
            sb.append("select count(*) from (");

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
                // The level filter belongs only to the payer SELECT; the recipient SELECT does not
                // filter on level.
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

            // The derived table needs an alias before count(*) can select from it.
            sb.append(") as temp");

            dbOperator.prepare(sb.toString());

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getStatus()));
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
            ++index;
            dbOperator.setInt(index, filter.getUserLevel());
            if (filter.getUserNamePattern().length() > 0) {
                ++index;
                dbOperator.setString(index, filter.getUserNamePattern()
                    .toLowerCase());
            }

            // The second set of values feeds the recipient SELECT after UNION. It repeats chat
            // group, times, room and pattern in that SELECT's clause order, with no level.
            if (filter.getUserLevel() == 0 &&
                filter.getUserType() == 0) {
                ++index;
                dbOperator.setLong(index,
                    Long.parseLong(getRoom().getStatus()));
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
     * Paged list of distinct names from getRoomField3. The bindings follow
     * countDistinctPayPerMinutesAvUsers, including the second set for the UNION branch when level
     * and type are both 0, so that statement must share the same placeholder layout.
     */
    public final ArrayList listDistinctPayPerMinutesAvUsernames(
        ChatSession2 filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        ArrayList result = new ArrayList();
        try {
            int index = 0;

            dbOperator.prepare(getRoomField3(filter));
            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getStatus()));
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
            ++index;
            dbOperator.setInt(index, filter.getUserLevel());
            if (filter.getUserNamePattern().length() > 0) {
                ++index;
                dbOperator.setString(index, filter.getUserNamePattern()
                    .toLowerCase());
            }

            if (filter.getUserLevel() == 0 &&
                filter.getUserType() == 0) {
                ++index;
                dbOperator.setLong(index,
                    Long.parseLong(getRoom().getStatus()));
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

            // Comes after both binding sets, so index here is the last position of the second set
            // when it is bound.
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
     * including the extra recipient name when level and type are both 0.
     */
    public final ArrayList listPayPerMinutesAv(ChatSession2 filter) {
        AbstractDbOperator dbOperator = new AbstractDbOperator(chatGroup);
        ArrayList result = new ArrayList();
        try {
            int index = 0;
            dbOperator.prepare(getRoomField4(filter));

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getStatus()));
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
                ++index;
                dbOperator.setInt(index, filter.getUserLevel());

                ++index;
                dbOperator.setString(index, filter.getUserName()
                    .toLowerCase());
                if (filter.getUserLevel() == 0 &&
                    filter.getUserType() == 0) {
                    ++index;
                    dbOperator.setString(index, filter.getUserName()
                        .toLowerCase());
                }
            }

            adjustCount(index, filter.getOffset(), filter.getLimit(),
                dbOperator);

            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                BasicRoomHandler data = new BasicRoomHandler();
                data.setTransactionId(rs.getString("transaction_id"));
                // room_id is read as a number and stored as its decimal string.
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
     * Same rules as countPayPerMinutesAv, applied to pay_per_minutes_room_log.
     */
    public final int countPayPerMinutesRoom(ChatSession2 filter) {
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
                Long.parseLong(getRoom().getStatus()));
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
                ++index;
                dbOperator.setInt(index, filter.getUserLevel());

                ++index;
                dbOperator.setString(index, filter.getUserName()
                    .toLowerCase());
                if (filter.getUserLevel() == 0 &&
                    filter.getUserType() == 0) {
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
     * Same as countDistinctPayPerMinutesAvUsers but over pay_per_minutes_room_log, with one
     * difference. Without a name pattern, the recipient SELECT adds to_user_name!=? bound to "",
     * so rows with an empty recipient name are not counted.
     */
    public final int countDistinctPayPerMinutesRoomUsers(ChatSession2 filter) {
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
                        sb.append(" and to_user_name!=?");
                    }
                }
            }

            sb.append(") as temp");

            dbOperator.prepare(sb.toString());

            ++index;
            dbOperator.setLong(index,
                Long.parseLong(getRoom().getStatus()));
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
            ++index;
            dbOperator.setInt(index, filter.getUserLevel());
            if (filter.getUserNamePattern().length() > 0) {
                ++index;
                dbOperator.setString(index, filter.getUserNamePattern()
                    .toLowerCase());
            } else {
                if (filter.getUserType() == 2) {
                    ++index;
                    dbOperator.setString(index, "");
                }
            }

            if (filter.getUserLevel() == 0 &&
                filter.getUserType() == 0) {
                ++index;
                dbOperator.setLong(index,
                    Long.parseLong(getRoom().getStatus()));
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
                    // Without a pattern, this binds the "" for to_user_name!=?; with a pattern,
                    // the pattern fills that slot. Either way the second set ends with exactly one
                    // string.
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

}
