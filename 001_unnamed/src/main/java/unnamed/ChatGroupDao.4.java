package unnamed;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Read-only queries for one chat group, all scoped by the group id. Every method opens its own
 * DbQuery on the chatGroup pool and closes it in finally. Any exception, including a non-numeric
 * group id, is logged and turned into an empty or null result instead of being thrown.
 */
public class ChatGroupDao extends AppContext {

	private static Logger logger = Logger.getLogger(ChatGroupDao.class);

	private ProxoolConnectionPool chatGroup;

	private final CopyOnWriteArrayList items = new CopyOnWriteArrayList<>();

	public final CopyOnWriteArrayList getBanList() {
		CopyOnWriteArrayList banList = new CopyOnWriteArrayList<>();
		DbQuery st = new DbQuery(chatGroup);

		try {
			st.prepare("select xml_data from ban_list where chat_group_id=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			ResultSet rs = st.executeQuery();
			// Only the first matching row is read. An empty blob yields an empty list.
			if (rs.next()) {
				byte[] bytes = readBytes(rs, "xml_data");

				if (bytes.length > 0) {
					Message2 root = ServiceContainer.getInstance().getRegistry().parse(bytes);

					for (Message2 node : (List<Message2>) root.getChildren()) {
						BanReason reason = BanReason.fromNode(node);

						// Nodes that BanReason.fromNode cannot turn into a reason are dropped
						// rather than failing the list.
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
			// Entries added before the failure are discarded, so callers never get a partial list.
			banList.clear();
			return banList;
		} finally {
			st.close();
		}
	}

	public final void loadFriendList(String client, ResponseCallback callback) {
		// A null client throws inside the try and ends up as an empty map.
		BuddyList buddyList = new BuddyList();
		HashMap map = new HashMap<>();
		DbQuery st = new DbQuery(chatGroup);
		ConnectionInfo info = null;

		try {
			String groupId = null, userId = null;
			String userNickname = null;
			boolean blocked = false;
			st.prepare("select fg.friend_group_name,fl.friend_user_name,fl.friend_custom_name,fl.blocked from friend_list fl, friend_group fg where fl.friend_group_id=fg.friend_group_id and fl.chat_group_id=? and fl.user_name=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setString(2, client.toLowerCase());
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				groupId = rs.getString("friend_group_name");
				userId = rs.getString("friend_user_name");
				userNickname = rs.getString("friend_custom_name");
				blocked = rs.getBoolean("blocked");
				info = new ConnectionInfo(groupId, userId, userNickname, blocked, 0);
				// Keyed by the lowercased url, so a later row with the same key replaces an
				// earlier one.
				map.put(info.getUrl().toLowerCase(), info);
			}
			// Status is set only when the query completes. On failure it keeps its initial value.
			buddyList.setStatus(0);
		} catch (Exception exception) {

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get friend list error: " + exception, 2));

			map.clear();
		} finally {
			st.close();
		}
		buddyList.setBuddyMap(map);
		// The callback runs exactly once on every path, with the map, which is empty after an
		// error.
		callback.onError(buddyList, null);
	}

	@Override
	public final Message2 getClientConfiguration() {
		Message2 root = null;
		DbQuery st = new DbQuery(chatGroup);

		try {
			st.prepare("select xml_data from client_configuration where chat_group_id=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			ResultSet rs = st.executeQuery();
			// Returns null when there is no row, when the blob is empty, or on error. Callers
			// cannot tell these apart.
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

	@Override
	public final Message2 getColorConfiguration(String name) {
		Message2 root = null;
		DbQuery st = new DbQuery(chatGroup);

		try {
			st.prepare("select xml_data from color_configuration where chat_group_id=? and color_name=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setString(2, name);
			ResultSet rs = st.executeQuery();
			// Same null-on-missing, null-on-empty and null-on-error contract as the client
			// configuration.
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

	@Override
	public final Message2 getCommonDbConfiguration() {
		DbQuery st = new DbQuery(chatGroup);

		// Each database configuration getter passes its own selector to loadDatabaseConfig.
		// Reusing one value in two getters would make them return the same configuration.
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
	 * Returns the pool field itself, the same instance every query here uses.
	 */
	public final ProxoolConnectionPool getDbConfig() {
		return chatGroup;
	}

	@Override
	public final Message2 getDerbyDbConfiguration() {
		DbQuery st = new DbQuery(chatGroup);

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

	public final GiftCategoryList getGiftCategoryList() {
		GiftCategoryList categories = new GiftCategoryList();
		DbQuery st = new DbQuery(chatGroup);
		GiftCategory category = null;
		Gift gift = null;

		try {
			st.prepare("select gift_category_id,gift_category_name from gift_category where chat_group_id=?");

			st.setLong(1, Long.parseLong(getGroup().getId()));

			ResultSet rs = st.executeQuery();

			while (rs.next()) {
				category = new GiftCategory();

				category.setToken(rs.getString("gift_category_id"));
				category.setSecret(rs.getString("gift_category_name"));

				categories.addCategory(category);
			}

			// the same query object is reused for the gift list
			st.prepare("select gift_id,gift_category_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,enable from gift where chat_group_id=?");

			st.setLong(1, Long.parseLong(getGroup().getId()));

			rs = st.executeQuery();

			while (rs.next()) {
				category = categories.findCategory(rs.getString("gift_category_id"));

				if (category != null) {
					gift = new Gift();

					gift.setName(rs.getString("gift_id"));
					gift.setTitle(rs.getString("gift_name"));
					// Credits go into createdAt and commission credits into updatedAt. The check
					// below compares these two.
					gift.setCreatedAt(rs.getLong("credits"));
					gift.setUpdatedAt(rs.getLong("to_user_commission_credits"));
					gift.setHost(rs.getString("thumbnail_url"));
					gift.setIp(rs.getString("url"));
					gift.setUserAgent(rs.getString("description"));
					gift.setStatus(rs.getInt("duration"));
					gift.setOnline(rs.getBoolean("enable"));

					// Equal values are accepted. A single gift with commission above credits
					// aborts the load, and the caller gets an empty list rather than a partial
					// one.
					if (gift.getCreatedAt() >= gift.getUpdatedAt()) {
						category.getExtras().add(gift);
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

			return new GiftCategoryList();
		} finally {
			st.close();
		}
	}

	public final String getGroupLicense() {
		DbQuery st = new DbQuery(chatGroup);
		StringBuffer sb = new StringBuffer();

		try {
			st.prepare("select user_name,email,domain,register_date,duration,license_key from group_license where chat_group_id=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				// Six fields joined by ";" in this fixed order, giving five separators. A null
				// string column is appended as the text "null".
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
			// Anything appended before the failure is thrown away, so errors yield "".
			sb = new StringBuffer();
		} finally {
			st.close();
		}

		return sb.toString();
	}

	public final ArrayList getGroupLogList(TransferStats stats) {
		DbQuery st = new DbQuery(chatGroup);
		ArrayList groupLogList = new ArrayList<>();

		try {
			int p = 0;
			long dateTime = 0L;
			String message = null;
			// remembers which optional filters were added, to bind them in the same order
			BitSet bitSet = new BitSet();
			StringBuffer sb = new StringBuffer();

			sb.append("select date_time,message from group_log where chat_group_id=?");

			// The bytes-in and bytes-out values act as date_time bounds here. A value of zero or
			// less adds no bound.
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
				// The label is bound as given with no wildcards added, so without its own pattern
				// characters it matches only a whole message, ignoring case.
				sb.append(" and lower(message) like lower(?)");
			}
			st.prepare(sb.toString());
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
				groupLogList.add(new GroupLogEntry(getGroup().getId(), getGroup().getName(), dateTime,
						message, getGroup().getServerName()));
			}
			return groupLogList;
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get group log list error: " + exception, 2));

			groupLogList.clear();
			return groupLogList;
		} finally {
			st.close();
		}
	}

	public final StatsCounter getGroupReachLicenseLimitLog() {
		DbQuery st = new DbQuery(chatGroup);
		StatsCounter logInfo = null;

		try {
			st.prepare("select reach_license_limit_times,last_reach_license_limit_date_time,last_send_mail_date_time from alsara_fc_group_reach_license_limit_log where chat_group_id=? and license_limit=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			// The row is chosen by the current license limit, so a different limit reads a
			// different row.
			st.setInt(2, getGroup().getLicense().getLimit().getValue());
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				logInfo = new StatsCounter();
				int counter = rs.getInt("reach_license_limit_times");
				// last_reach_license_limit_date_time becomes firstTime and
				// last_send_mail_date_time becomes lastTime.
				long firstTime = rs.getLong("last_reach_license_limit_date_time");
				long lastTime = rs.getLong("last_send_mail_date_time");

				logInfo.setCounter(counter);
				logInfo.setFirstTime(firstTime);
				logInfo.setLastTime(lastTime);
			}
			// Null both when no row exists and on error.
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

	public final List getGroupTrafficDaily(RoomTrafficRange timerange) {
		DbQuery st = new DbQuery(chatGroup);
		List groupTrafficDailyList = new ArrayList<>();

		try {
			// BETWEEN includes both ends, so a row stamped exactly at start or end is returned.
			// Rows come back in id order, not date_time order.
			st.prepare("SELECT server_id,user_count,date_time,group_traffic_daily_id FROM group_traffic_daily WHERE chat_group_id = ? AND date_time BETWEEN ? AND ? ORDER BY group_traffic_daily_id");

			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setLong(2, timerange.getStart());
			st.setLong(3, timerange.getEnd());

			for (ResultSet rs = st.executeQuery(); rs.next();) {
				StringValue item = new StringValue();

				item.setValue(rs.getString("server_id"));
				item.setUserCount(rs.getInt("user_count"));
				item.setDateTime(rs.getLong("date_time"));
				// The id is read but not stored on the item.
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

	public final List getGroupTrafficMonthly(RoomTrafficRange timerange) {
		DbQuery st = new DbQuery(chatGroup);
		List groupTrafficMonthlyList = new ArrayList<>();

		try {
			// Inclusive on both ends, ordered by id, with the id column discarded, like the daily
			// query.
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

	public final List getGroupTrafficWeekly(RoomTrafficRange timerange) {
		DbQuery st = new DbQuery(chatGroup);
		List groupTrafficWeeklyList = new ArrayList<>();

		try {
			// Inclusive on both ends, ordered by id, with the id column discarded, like the daily
			// query.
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

	public final List getGroupTrafficYearly(RoomTrafficRange timerange) {
		DbQuery st = new DbQuery(chatGroup);
		List groupTrafficYearlyList = new ArrayList<>();

		try {
			// Inclusive on both ends, ordered by id, with the id column discarded, like the daily
			// query.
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

	@Override
	public final Message2 getHsqldbDbConfiguration() {
		DbQuery st = new DbQuery(chatGroup);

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

	@Override
	public final Message2 getLanguageConfiguration(String name) {
		Message2 root = null;
		DbQuery st = new DbQuery(chatGroup);

		try {
			st.prepare("select xml_data from language_configuration where chat_group_id=? and language_name=?");
			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setString(2, name);
			ResultSet rs = st.executeQuery();

			// Same null-on-missing, null-on-empty and null-on-error contract as the client
			// configuration.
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

	public final ArrayList getMessageLogList(RecordInfo logInfo) {
		DbQuery st = new DbQuery(chatGroup);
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

				// One message_type placeholder is added per item. Three items give
				// "(message_type=? or message_type=? or message_type=?)".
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
				// A title that is not a number throws here, and the whole call returns an empty
				// list.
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
					// Each item must parse as an int. One bad item empties the whole result.
					st.setInt(++p, Integer.parseInt(type));
				}
			}

			// Same value twice: it matches either the user name or the nickname.
			if (bitSet.get(4)) {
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

				messageLogList.add(new MessageLogEntry(getGroup().getId(), getGroup().getName(), null,
						String.valueOf(roomId), messageType, dateTime, fromUserName, fromUserNickName, fromUserIp,
						toUserName, toUserNickName, toUserIp, message, getGroup().getServerName()));
			}

			return messageLogList;
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get message log list error: " + exception, 2));

			messageLogList.clear();
			return messageLogList;
		} finally {
			st.close();
		}
	}

	@Override
	public final Message2 getMysqlDbConfiguration() {
		DbQuery st = new DbQuery(chatGroup);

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

	@Override
	public final Message2 getOdbcDbConfiguration() {
		DbQuery st = new DbQuery(chatGroup);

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

	@Override
	public final Message2 getOracleDbConfiguration() {
		DbQuery st = new DbQuery(chatGroup);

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

	public final PaymentRecord getPaymentLog(String orderId, double cashAmount) {
		DbQuery st = new DbQuery(chatGroup);
		PaymentRecord paymentLog = null;

		try {
			st.prepare("select chat_group_id,user_name,user_level,transaction_id,order_id,credits_amount,cash_amount,operator_type,operator_name,date_time,verfied_date_time,refund_date_time,status from payment_log where chat_group_id=? and order_id=? and cash_amount=?");

			st.setLong(1, Long.parseLong(getGroup().getId()));
			st.setString(2, orderId);
			// cash_amount must equal the double exactly. An amount that differs in any digit finds
			// no row.
			st.setDouble(3, cashAmount);
			ResultSet rs = st.executeQuery();

			if (rs.next()) {
				paymentLog = new PaymentRecord();

				// The group id is read and converted but not stored on the record.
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
			// Null both when no row matches and on error.
			paymentLog = null;

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get payment data error: " + exception, 2));

			return paymentLog;
		} finally {
			st.close();
		}

		return paymentLog;
	}

}
