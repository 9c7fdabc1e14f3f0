/*
 * Supplies the SQL text and paging bindings for the report and user listings that the ChatGroupDao
 * base class runs. Each report query reads one log table and appends a ? filter only when the
 * matching criterion is set. It then wraps the query in ROW_NUMBER() so that the outer select
 * keeps one page by rownum. Callers must bind values in the same order the clauses are appended,
 * ending with the two rownum bounds that adjustCount sets. readBytes returns text columns as UTF-8
 * bytes.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * Builds the paged queries used for generating reports
 * 
 */
public final class ReportQueryBuilder extends ChatGroupDao {
	public ReportQueryBuilder(ProxoolConnectionPool connectionPool) {
		super(connectionPool);
	}

	@Override
	protected final byte[] readBytes(ResultSet resultSet, String name) throws UnsupportedEncodingException,
			SQLException {
		// Re-encodes the column's string as UTF-8 bytes for the base class.
		return resultSet.getString(name).getBytes("UTF-8");
	}

	@Override
	protected final int adjustCount(int count, int pageSize, int resultsLimit, AbstractDbOperator dbOperator)
			throws SQLException {
		// count is the index of the last parameter already bound, and pre-increment puts the page
		// bounds right after the filters. For example, pageSize 2 and resultsLimit 20 bind 41 and
		// 60, which is rows 41 to 60. The new count is returned so that later bindings continue
		// from it.
		dbOperator.setInt(++count, (pageSize * resultsLimit) + 1);
		dbOperator.setInt(++count, (pageSize * resultsLimit) + resultsLimit);
		return count;
	}

	/**
	 * Lists payment_log rows, newest first. An operator type of 2 or a status of 3 adds no clause
	 * for that column. A non-empty user name binds user_level and then user_name.
	 */
	@Override
	protected final String getRoomField2(ReportSearchCriteria session) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (");
		// ROW_NUMBER() OVER() has no ordering of its own, so page boundaries depend on the order
		// in which the inner query yields rows.
		sb.append("select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		sb.append(
				"select user_name,user_level,transaction_id,order_id,credits_amount,cash_amount,operator_type,operator_name,date_time,verfied_date_time,refund_date_time,status from payment_log where chat_group_id=?");
		if (session.getStartTime() > 0) {
			sb.append(" and date_time>=?");
		}
		if (session.getEndTime() > 0) {
			sb.append(" and date_time<=?");
		}
		if (session.getOperatorType() != 2) {
			sb.append(" and operator_type=?");
		}
		if (session.getStatus() != 3) {
			sb.append(" and status=?");
		}
		if (session.getUserName().length() > 0) {
			sb.append(" and user_level=?");
			sb.append(" and user_name=?");
		}

		sb.append(" order by date_time desc");
		sb.append(") as temp");
		sb.append(") as tmp where rownum>=? and rownum<=?");
		return sb.toString();
	}

	/**
	 * get query statement
	 */
	@Override
	protected final String getRoomField4(ReportSearchCriteria session) {
		// Lists pay_per_minutes_av_log rows, newest first. Direction 0 matches the user as sender
		// or receiver, 1 only as sender and 2 only as receiver, and a targetMode other than 0
		// drops the receiver side. For example, direction 0 with targetMode 0 appends " and
		// ((user_level=? and user_name=?) or (to_user_name=?))", which needs three values.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (");
		sb.append("select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		sb.append(
				"select transaction_id,room_id,pay_type,credits,to_user_commission_credits,user_name,user_level,credits_amount,to_user_name,to_user_commission_credits_amount,start_date_time,end_date_time from pay_per_minutes_av_log where chat_group_id=?");

		// Both time bounds test start_date_time, so a session is in range by when it started.
		if (session.getStartTime() > 0) {
			sb.append(" and start_date_time>=?");
		}

		if (session.getEndTime() > 0) {
			sb.append(" and start_date_time<=?");
		}

		if (session.getRoomId() > 0) {
			sb.append(" and room_id=?");
		}

		// The sender side needs level and name, while this table's receiver side matches the name
		// alone.
		if (session.getUserName().length() > 0) {
			sb.append(" and (");
			if (session.getDirection() == 0 || session.getDirection() == 1) {
				sb.append("(user_level=? and user_name=?)");

			}

			if (session.getTargetMode() == 0) {
				if (session.getDirection() == 0) {
					sb.append(" or ");
				}
				if (session.getDirection() == 0 || session.getDirection() == 2) {
					sb.append("(to_user_name=?)");
				}
			}

			sb.append(")");
		}

		sb.append(" order by start_date_time desc");
		sb.append(") as temp");
		sb.append(") as tmp where rownum>=? and rownum<=?");

		return sb.toString();
	}

	/**
	 * get query statement
	 */
	@Override
	protected final String getRoomField6(ReportSearchCriteria session) {
		// Same clause layout and binding order as getRoomField4, applied to
		// pay_per_minutes_room_log.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (");
		sb.append("select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		sb.append(
				"select transaction_id,room_id,pay_type,credits,to_user_commission_credits,user_name,user_level,credits_amount,to_user_name,to_user_commission_credits_amount,start_date_time,end_date_time from pay_per_minutes_room_log where chat_group_id=?");

		if (session.getStartTime() > 0) {
			sb.append(" and start_date_time>=?");
		}

		if (session.getEndTime() > 0) {
			sb.append(" and start_date_time<=?");
		}

		if (session.getRoomId() > 0) {
			sb.append(" and room_id=?");
		}

		if (session.getUserName().length() > 0) {
			sb.append(" and (");
			if (session.getDirection() == 0 || session.getDirection() == 1) {
				sb.append("(user_level=? and user_name=?)");
			}

			if (session.getTargetMode() == 0) {
				if (session.getDirection() == 0) {
					sb.append(" or ");
				}

				if (session.getDirection() == 0 || session.getDirection() == 2) {
					sb.append("(to_user_name=?)");
				}
			}

			sb.append(")");
		}

		sb.append(" order by start_date_time desc");
		sb.append(") as temp");
		sb.append(") as tmp where rownum>=? and rownum<=?");

		return sb.toString();
	}

	/**
	 * get query statement
	 */
	@Override
	protected final String getRoomField8(ReportSearchCriteria session) {
		// Lists send_gift_log rows, newest first. Here the receiver side is matched on
		// to_user_level and to_user_name, and targetMode is not consulted. Direction 0 therefore
		// needs four user values: the sender's level and name, then the receiver's level and name.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (");
		sb.append("select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		sb.append(
				"select transaction_id,room_id,gift_category_id,gift_category_name,gift_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,gifts_amount,user_name,user_level,credits_amount,to_user_name,to_user_level,to_user_commission_credits_amount,date_time from send_gift_log where chat_group_id=?");
		if (session.getStartTime() > 0) {
			sb.append(" and date_time>=?");
		}
		if (session.getEndTime() > 0) {
			sb.append(" and date_time<=?");
		}
		if (session.getRoomId() > 0) {
			sb.append(" and room_id=?");
		}

		if (session.getUserName().length() > 0) {
			sb.append(" and (");
			if (session.getDirection() == 0 || session.getDirection() == 1) {
				sb.append("(user_level=? and user_name=?)");
			}

			if (session.getDirection() == 0) {
				sb.append(" or ");
			}
			if (session.getDirection() == 0 || session.getDirection() == 2) {
				sb.append("(to_user_level=? and to_user_name=?)");
			}

			sb.append(")");
		}

		sb.append(" order by date_time desc");
		sb.append(") as temp");
		sb.append(") as tmp where rownum>=? and rownum<=?");
		return sb.toString();
	}

	/**
	 * get query statement
	 */
	@Override
	protected final String getRoomField1(ReportSearchCriteria session) {
		// Pages the distinct user names in payment_log. user_level is bound in every case, and a
		// name pattern adds a like filter. There is no order by, so the numbering follows the
		// database's row order.
		StringBuffer sb = new StringBuffer();
		sb.append(
				"select * from (select temp.*,ROW_NUMBER() OVER() AS rownum from (select distinct(user_name) from payment_log where chat_group_id=?");
		if (session.getStartTime() > 0) {
			sb.append(" and date_time>=?");
		}
		if (session.getEndTime() > 0) {
			sb.append(" and date_time<=?");
		}

		if (session.getOperatorType() != 2) {
			sb.append(" and operator_type=?");
		}

		if (session.getStatus() != 3) {
			sb.append(" and status=?");
		}

		sb.append(" and user_level=?");

		if (session.getUserNamePattern().length() > 0) {
			sb.append(" and user_name like ?");
		}

		sb.append(") as temp) as tmp where rownum>=? and rownum<=?");
		return sb.toString();
	}

	/**
	 * get query statement
	 */
	@Override
	protected final String getRoomField3(ReportSearchCriteria session) {
		// Pages the distinct sender and/or receiver names from pay_per_minutes_av_log. With
		// direction 0 and targetMode 0, two selects are joined by UNION, and each side repeats its
		// own chat_group_id, time and room placeholders, so those values must be bound once per
		// side. UNION drops duplicates, so a name found as both sender and receiver appears once.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		if (session.getDirection() == 0 || session.getDirection() == 1) {
			sb.append(
					"select distinct(user_name) from pay_per_minutes_av_log where chat_group_id=?");
			if (session.getStartTime() > 0) {
				sb.append(" and start_date_time>=?");
			}
			if (session.getEndTime() > 0) {
				sb.append(" and start_date_time<=?");
			}

			if (session.getRoomId() > 0) {
				sb.append(" and room_id=?");
			}

			sb.append(" and user_level=?");

			if (session.getUserNamePattern().length() > 0) {
				sb.append(" and user_name like ?");
			}
		}

		// The receiver select has no to_user_level filter, unlike the sender select.
		if (session.getTargetMode() == 0) {
			if (session.getDirection() == 0) {
				sb.append(" UNION ");
			}

			if (session.getDirection() == 0 || session.getDirection() == 2) {
				sb.append(
						"select distinct(to_user_name) from pay_per_minutes_av_log where chat_group_id=?");

				if (session.getStartTime() > 0) {
					sb.append(" and start_date_time>=?");
				}
				if (session.getEndTime() > 0) {
					sb.append(" and start_date_time<=?");
				}

				if (session.getRoomId() > 0) {
					sb.append(" and room_id=?");
				}

				if (session.getUserNamePattern().length() > 0) {
					sb.append(" and to_user_name like ?");
				}
			}
		}

		sb.append(") as temp) as tmp where rownum>=? and rownum<=?");

		return sb.toString();
	}

	/**
	 * get query statement
	 */
	@Override
	protected final String getRoomField5(ReportSearchCriteria session) {
		// Same shape as getRoomField3 but over pay_per_minutes_room_log.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		if (session.getDirection() == 0 || session.getDirection() == 1) {
			sb.append(
					"select distinct(user_name) from pay_per_minutes_room_log where chat_group_id=?");
			if (session.getStartTime() > 0) {
				sb.append(" and start_date_time>=?");
			}
			if (session.getEndTime() > 0) {
				sb.append(" and start_date_time<=?");
			}

			if (session.getRoomId() > 0) {
				sb.append(" and room_id=?");
			}

			sb.append(" and user_level=?");

			if (session.getUserNamePattern().length() > 0) {
				sb.append(" and user_name like ?");
			}
		}

		if (session.getTargetMode() == 0) {
			if (session.getDirection() == 0) {
				sb.append(" UNION ");
			}

			if (session.getDirection() == 0 || session.getDirection() == 2) {
				sb.append(
						"select distinct(to_user_name) from pay_per_minutes_room_log where chat_group_id=?");

				if (session.getStartTime() > 0) {
					sb.append(" and start_date_time>=?");
				}
				if (session.getEndTime() > 0) {
					sb.append(" and start_date_time<=?");
				}

				if (session.getRoomId() > 0) {
					sb.append(" and room_id=?");
				}

				// Without a pattern, the receiver side binds a name to exclude, so this side needs
				// exactly one name value either way. For example, with direction 0, targetMode 0
				// and no time, room or pattern, six values are bound: chat_group_id, user_level,
				// chat_group_id, the excluded name and the two rownum bounds.
				if (session.getUserNamePattern().length() > 0) {
					sb.append(" and to_user_name like ?");
				} else {
					sb.append(" and to_user_name!=?");
				}
			}
		}

		sb.append(") as temp) as tmp where rownum>=? and rownum<=?");

		return sb.toString();
	}

	/**
	 * get query statement
	 */
	@Override
	protected final String getRoomField7(ReportSearchCriteria session) {
		// Pages the distinct sender and/or receiver names from send_gift_log. Unlike
		// getRoomField3, targetMode is ignored and the receiver select also binds to_user_level.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		if (session.getDirection() == 0 || session.getDirection() == 1) {
			sb.append(
					"select distinct(user_name) from send_gift_log where chat_group_id=?");
			if (session.getStartTime() > 0) {
				sb.append(" and date_time>=?");
			}
			if (session.getEndTime() > 0) {
				sb.append(" and date_time<=?");
			}

			if (session.getRoomId() > 0) {
				sb.append(" and room_id=?");
			}

			sb.append(" and user_level=?");

			if (session.getUserNamePattern().length() > 0) {
				sb.append(" and user_name like ?");
			}
		}

		if (session.getDirection() == 0) {
			sb.append(" UNION ");
		}

		if (session.getDirection() == 0 || session.getDirection() == 2) {
			sb.append(
					"select distinct(to_user_name) from send_gift_log where chat_group_id=?");

			if (session.getStartTime() > 0) {
				sb.append(" and date_time>=?");
			}
			if (session.getEndTime() > 0) {
				sb.append(" and date_time<=?");
			}

			if (session.getRoomId() > 0) {
				sb.append(" and room_id=?");
			}

			sb.append(" and to_user_level=?");

			if (session.getUserNamePattern().length() > 0) {
				sb.append(" and to_user_name like ?");
			}
		}

		sb.append(") as temp) as tmp where rownum>=? and rownum<=?");

		return sb.toString();
	}

	/**
	 * Builds the users query. Null options give an unpaged query with only the chat_group_id
	 * value. Ascending options wrap it for paging and add a like filter when a sort key is set.
	 * Other options stay unpaged and add an exact user_name filter when a filter is set.
	 */
	@Override
	protected final String getUserField1(QueryOptions queryOptions) {
		StringBuffer sb = new StringBuffer();
		if (queryOptions != null && queryOptions.isAscending()) {
			sb.append("select * from (");
			sb.append("select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		}
		sb.append(
				"select user_name,email,birth,location,sex,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,favorite_game_list,avatar,custom_avatars,video_effects,credits,user_group,user_group_end_date_time from users where chat_group_id=?");

		if (queryOptions != null) {
			if (queryOptions.isAscending()) {
				if (queryOptions.getSortKey() != null && queryOptions.getSortKey().length() > 0) {
					sb.append(" and user_name like ?");
				}
				sb.append(") as temp");
				sb.append(") as tmp where rownum>=? and rownum<=?");
			} else {
				if (queryOptions.getFilter() != null && queryOptions.getFilter().length() > 0) {
					sb.append(" and user_name = ?");
				}
			}
		}

		return sb.toString();
	}

	/**
	 * get query statement to upgrade member ship log
	 */
	@Override
	protected final String getRoomField10(ReportSearchCriteria session) {
		// Lists upgrade_member_ship_log rows, newest first, with the same direction handling as
		// getRoomField8 and no room filter.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (");
		sb.append("select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		sb.append(
				"select transaction_id,user_group_name,credits,duration,user_name,user_level,credits_amount,to_user_name,to_user_level,date_time from upgrade_member_ship_log where chat_group_id=?");
		if (session.getStartTime() > 0) {
			sb.append(" and date_time>=?");
		}
		if (session.getEndTime() > 0) {
			sb.append(" and date_time<=?");
		}

		if (session.getUserName().length() > 0) {
			sb.append(" and (");
			if (session.getDirection() == 0 || session.getDirection() == 1) {
				sb.append("(user_level=? and user_name=?)");
			}

			if (session.getDirection() == 0) {
				sb.append(" or ");
			}
			if (session.getDirection() == 0 || session.getDirection() == 2) {
				sb.append("(to_user_level=? and to_user_name=?)");
			}

			sb.append(")");
		}

		sb.append(" order by date_time desc");
		sb.append(") as temp");
		sb.append(") as tmp where rownum>=? and rownum<=?");
		return sb.toString();
	}

	/**
	 * get query statement
	 */
	@Override
	protected final String getRoomField9(ReportSearchCriteria session) {
		// Pages the distinct sender and/or receiver names from upgrade_member_ship_log. It mirrors
		// getRoomField7 without a room filter.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (select temp.*,ROW_NUMBER() OVER() AS rownum from (");
		if (session.getDirection() == 0 || session.getDirection() == 1) {
			sb.append(
					"select distinct(user_name) from upgrade_member_ship_log where chat_group_id=?");
			if (session.getStartTime() > 0) {
				sb.append(" and date_time>=?");
			}
			if (session.getEndTime() > 0) {
				sb.append(" and date_time<=?");
			}

			sb.append(" and user_level=?");

			if (session.getUserNamePattern().length() > 0) {
				sb.append(" and user_name like ?");
			}
		}

		if (session.getDirection() == 0) {
			sb.append(" UNION ");
		}

		if (session.getDirection() == 0 || session.getDirection() == 2) {
			sb.append(
					"select distinct(to_user_name) from upgrade_member_ship_log where chat_group_id=?");

			if (session.getStartTime() > 0) {
				sb.append(" and date_time>=?");
			}
			if (session.getEndTime() > 0) {
				sb.append(" and date_time<=?");
			}

			sb.append(" and to_user_level=?");

			if (session.getUserNamePattern().length() > 0) {
				sb.append(" and to_user_name like ?");
			}
		}

		sb.append(") as temp) as tmp where rownum>=? and rownum<=?");

		return sb.toString();
	}
}
