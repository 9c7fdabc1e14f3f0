/*
 * Builds the SQL text for report queries over payment_log, pay_per_minutes_av_log,
 * pay_per_minutes_room_log, send_gift_log and upgrade_member_ship_log, plus a users listing, each
 * scoped by chat_group_id=? and narrowed by optional fields of the search criteria. Even-numbered
 * getRoomField methods return log rows newest first; odd-numbered ones return distinct user names,
 * joining sender and receiver selects with UNION. Each optional clause adds its own ?
 * placeholders, so whoever binds values must test the same criteria in the same order. Every
 * getRoomField query ends in LIMIT ?,?, a pair that adjustCount binds as offset and page size.
 */
package unnamed;

import java.sql.SQLException;

public class ChatLogQuery extends ChatGroupDao
{

	public ChatLogQuery( ProxoolConnectionPool p1 )
	{
		super(p1);
	}

	@Override
	protected final void bindUserParams( final int index, UserProfile3 u, AbstractDbOperator ps3 ) throws SQLException
	{
		if( u.getEmail() != null && u.getEmail().length() != 0 )
		{
			ps3.setString(index, u.getEmail());
		}
		else
		{
			ps3.setNull(index, 0);
		}
	}

	@Override
	protected final int adjustCount( int i, int _pos, int e, AbstractDbOperator _ps )
			throws SQLException
	{
		// i is the last index already bound; the offset and the page size go to the next two.
		// Example: i 5, page 2, size 20 binds 40 at 6 and 20 at 7 and returns 7.
		int _count = i;
		_ps.setInt(++_count, _pos * e);
		_ps.setInt(++_count, e);
		return _count;
	}
	
	@Override
	protected final String getRoomField2( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		_sql.append("select user_name,user_level,transaction_id,order_id,credits_amount,cash_amount,operator_type,operator_name,date_time,verfied_date_time,refund_date_time,status from payment_log where chat_group_id=?");
		// Start and end times of 0 or less mean no bound; each positive one adds a placeholder.
		if( _filter.getStartTime() > 0 )
		{
			_sql.append(" and date_time>=?");
		}
		if( _filter.getEndTime() > 0 )
		{
			_sql.append(" and date_time<=?");
		}
		// Operator type 2 and status 3 leave their columns unfiltered; any other value filters on
		// it.
		if( _filter.getOperatorType() != 2 )
		{
			_sql.append(" and operator_type=?");
		}
		if( _filter.getStatus() != 3 )
		{
			_sql.append(" and status=?");
		}
		// A user name adds two placeholders, level then name.
		if( _filter.getUserName().length() > 0 )
		{
			_sql.append(" and user_level=?");
			_sql.append(" and user_name=?");
		}
		_sql.append(" order by date_time desc");
		// The paging placeholders come last, after every filter value.
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}

	/**
	 * Placeholder order is group id, start, end, room, then the sender pair and the receiver name.
	 * Direction 0 matches either side, 1 only the sender and 2 only the receiver. The receiver
	 * side is added only when user level is 0.
	 */
	@Override
	protected final String getRoomField4( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		_sql.append("select transaction_id,room_id,pay_type,credits,to_user_commission_credits,user_name,user_level,credits_amount,to_user_name,to_user_commission_credits_amount,start_date_time,end_date_time from pay_per_minutes_av_log where chat_group_id=?");
		if( _filter.getStartTime() > 0 )
		{
			_sql.append(" and start_date_time>=?");
		}
		if( _filter.getEndTime() > 0 )
		{
			_sql.append(" and start_date_time<=?");
		}
		// Room ids of 0 or less skip the room filter.
		if( _filter.getRoomId() > 0 )
		{
			_sql.append(" and room_id=?");
		}
		if( _filter.getUserName().length() > 0 )
		{
			// Example: direction 0 with user level 0 gives " and ((user_level=? and user_name=?)
			// or (to_user_name=?))"; direction 1 gives only the first pair; direction 2 with level
			// 0 gives only (to_user_name=?).
			_sql.append(" and (");
			if( _filter.getDirection() == 0 || _filter.getDirection() == 1 )
			{
				_sql.append("(user_level=? and user_name=?)");
			}
			if( _filter.getUserLevel() == 0 )
			{
				if( _filter.getDirection() == 0 )
				{
					_sql.append(" or ");
				}
				if( _filter.getDirection() == 0 || _filter.getDirection() == 2 )
				{
					_sql.append("(to_user_name=?)");
				}
			}
			_sql.append(")");
		}
		_sql.append(" order by start_date_time desc");
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}

	@Override
	protected final String getRoomField6( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		// Same clauses and placeholder order as getRoomField4, applied to
		// pay_per_minutes_room_log.
		_sql.append("select transaction_id,room_id,pay_type,credits,to_user_commission_credits,user_name,user_level,credits_amount,to_user_name,to_user_commission_credits_amount,start_date_time,end_date_time from pay_per_minutes_room_log where chat_group_id=?");
		if( _filter.getStartTime() > 0 )
		{
			_sql.append(" and start_date_time>=?");
		}
		if( _filter.getEndTime() > 0 )
		{
			_sql.append(" and start_date_time<=?");
		}
		if( _filter.getRoomId() > 0 )
		{
			_sql.append(" and room_id=?");
		}
		if( _filter.getUserName().length() > 0 )
		{
			_sql.append(" and (");
			if( _filter.getDirection() == 0 || _filter.getDirection() == 1 )
			{
				_sql.append("(user_level=? and user_name=?)");
			}
			if( _filter.getUserLevel() == 0 )
			{
				if( _filter.getDirection() == 0 )
				{
					_sql.append(" or ");
				}
				if( _filter.getDirection() == 0 || _filter.getDirection() == 2 )
				{
					_sql.append("(to_user_name=?)");
				}
			}
			_sql.append(")");
		}
		_sql.append(" order by start_date_time desc");
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}

	/**
	 * Unlike the per-minute logs, user level does not gate the receiver side. It also matches on
	 * to_user_level, so it takes two placeholders instead of one.
	 */
	@Override
	protected final String getRoomField8( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		_sql.append("select transaction_id,room_id,gift_category_id,gift_category_name,gift_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,gifts_amount,user_name,user_level,credits_amount,to_user_name,to_user_level,to_user_commission_credits_amount,date_time from send_gift_log where chat_group_id=?");
		if( _filter.getStartTime() > 0 )
		{
			_sql.append(" and date_time>=?");
		}
		if( _filter.getEndTime() > 0 )
		{
			_sql.append(" and date_time<=?");
		}
		if( _filter.getRoomId() > 0 )
		{
			_sql.append(" and room_id=?");
		}
		if( _filter.getUserName().length() > 0 )
		{
			// Example: direction 2 gives " and ((to_user_level=? and to_user_name=?))", two
			// placeholders after the room id.
			_sql.append(" and (");
			if( _filter.getDirection() == 0 || _filter.getDirection() == 1 )
			{
				_sql.append("(user_level=? and user_name=?)");
			}
			if( _filter.getDirection() == 0 )
			{
				_sql.append(" or ");
			}
			if( _filter.getDirection() == 0 || _filter.getDirection() == 2 )
			{
				_sql.append("(to_user_level=? and to_user_name=?)");
			}
			_sql.append(")");
		}
		_sql.append(" order by date_time desc");
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}

	@Override
	protected final String getRoomField1( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		// Unlike the row query, user_level is always filtered, so its placeholder is bound even
		// without a name; the search name is a LIKE pattern and no ordering is added.
		_sql.append("select distinct(user_name) from payment_log where chat_group_id=?");
		if( _filter.getStartTime() > 0 )
		{
			_sql.append(" and date_time>=?");
		}
		if( _filter.getEndTime() > 0 )
		{
			_sql.append(" and date_time<=?");
		}
		if( _filter.getOperatorType() != 2 )
		{
			_sql.append(" and operator_type=?");
		}
		if( _filter.getStatus() != 3 )
		{
			_sql.append(" and status=?");
		}
		_sql.append(" and user_level=?");
		if( _filter.getSearchName().length() > 0 )
		{
			_sql.append(" and user_name like ?");
		}
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}

	@Override
	protected final String getRoomField3( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		// Sender names come from user_name with a user_level filter; receiver names come from
		// to_user_name, which has no level filter here.
		if( _filter.getDirection() == 0 || _filter.getDirection() == 1 )
		{
			_sql.append("select distinct(user_name) from pay_per_minutes_av_log where chat_group_id=?");
			if( _filter.getStartTime() > 0 )
			{
				_sql.append(" and start_date_time>=?");
			}
			if( _filter.getEndTime() > 0 )
			{
				_sql.append(" and start_date_time<=?");
			}
			if( _filter.getRoomId() > 0 )
			{
				_sql.append(" and room_id=?");
			}
			_sql.append(" and user_level=?");
			if( _filter.getSearchName().length() > 0 )
			{
				_sql.append(" and user_name like ?");
			}
		}
		// The receiver select is added only when user level is 0; with direction 0 it is joined by
		// UNION, which also collapses a name found on both sides into one row.
		if( _filter.getUserLevel() == 0 )
		{
			if( _filter.getDirection() == 0 )
			{
				_sql.append(" UNION ");
			}
			if( _filter.getDirection() == 0 || _filter.getDirection() == 2 )
			{
				_sql.append("select distinct(to_user_name) from pay_per_minutes_av_log where chat_group_id=?");
				if( _filter.getStartTime() > 0 )
				{
					_sql.append(" and start_date_time>=?");
				}
				if( _filter.getEndTime() > 0 )
				{
					_sql.append(" and start_date_time<=?");
				}
				if( _filter.getRoomId() > 0 )
				{
					_sql.append(" and room_id=?");
				}
				if( _filter.getSearchName().length() > 0 )
				{
					_sql.append(" and to_user_name like ?");
				}
			}
		}
		// One LIMIT follows the whole statement, after the placeholders of both selects.
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}

	@Override
	protected final String getRoomField5( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		if( _filter.getDirection() == 0 || _filter.getDirection() == 1 )
		{
			_sql.append("select distinct(user_name) from pay_per_minutes_room_log where chat_group_id=?");
			if( _filter.getStartTime() > 0 )
			{
				_sql.append(" and start_date_time>=?");
			}
			if( _filter.getEndTime() > 0 )
			{
				_sql.append(" and start_date_time<=?");
			}
			if( _filter.getRoomId() > 0 )
			{
				_sql.append(" and room_id=?");
			}
			_sql.append(" and user_level=?");
			if( _filter.getSearchName().length() > 0 )
			{
				_sql.append(" and user_name like ?");
			}
		}
		if( _filter.getUserLevel() == 0 )
		{
			if( _filter.getDirection() == 0 )
			{
				_sql.append(" UNION ");
			}
			if( _filter.getDirection() == 0 || _filter.getDirection() == 2 )
			{
				_sql.append("select distinct(to_user_name) from pay_per_minutes_room_log where chat_group_id=?");
				if( _filter.getStartTime() > 0 )
				{
					_sql.append(" and start_date_time>=?");
				}
				if( _filter.getEndTime() > 0 )
				{
					_sql.append(" and start_date_time<=?");
				}
				if( _filter.getRoomId() > 0 )
				{
					_sql.append(" and room_id=?");
				}
				if( _filter.getSearchName().length() > 0 )
				{
					_sql.append(" and to_user_name like ?");
				}
				else
				{
					// Without a search name the receiver select still takes one placeholder, for
					// to_user_name!=?, so its placeholder count does not depend on the search
					// name, unlike getRoomField3.
					_sql.append(" and to_user_name!=?");
				}
			}
		}
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}

	/**
	 * Sender and receiver names from the gift log. Both sides filter on their own level column,
	 * so user level does not gate the receiver side.
	 */
	@Override
	protected final String getRoomField7( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		if( _filter.getDirection() == 0 || _filter.getDirection() == 1 )
		{
			_sql.append("select distinct(user_name) from send_gift_log where chat_group_id=?");
			if( _filter.getStartTime() > 0 )
			{
				_sql.append(" and date_time>=?");
			}
			if( _filter.getEndTime() > 0 )
			{
				_sql.append(" and date_time<=?");
			}
			if( _filter.getRoomId() > 0 )
			{
				_sql.append(" and room_id=?");
			}
			_sql.append(" and user_level=?");
			if( _filter.getSearchName().length() > 0 )
			{
				_sql.append(" and user_name like ?");
			}
		}
		// Direction 0 joins the two selects with UNION; direction 1 or 2 keeps only one of them.
		if( _filter.getDirection() == 0 )
		{
			_sql.append(" UNION ");
		}
		if( _filter.getDirection() == 0 || _filter.getDirection() == 2 )
		{
			_sql.append("select distinct(to_user_name) from send_gift_log where chat_group_id=?");
			if( _filter.getStartTime() > 0 )
			{
				_sql.append(" and date_time>=?");
			}
			if( _filter.getEndTime() > 0 )
			{
				_sql.append(" and date_time<=?");
			}
			if( _filter.getRoomId() > 0 )
			{
				_sql.append(" and room_id=?");
			}
			// The receiver select filters on to_user_level, so with direction 0 each select needs
			// its own level placeholder.
			_sql.append(" and to_user_level=?");
			if( _filter.getSearchName().length() > 0 )
			{
				_sql.append(" and to_user_name like ?");
			}
		}
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}

	@Override
	protected final String getUserField1( QueryOptions f )
	{
		StringBuffer _sql = new StringBuffer();
		_sql.append("select user_name,email,birth,location,sex,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,favorite_game_list,avatar,custom_avatars,video_effects,credits,user_group,user_group_end_date_time from users where chat_group_id=?");
		// With null options only the group placeholder appears and there is no LIMIT. Ascending
		// options add a LIKE on the sort key when it is non-empty, then a LIMIT; otherwise an
		// exact match on the filter when it is non-empty, and no LIMIT.
		if( f != null )
		{
			if( f.isAscending() )
			{
				if( f.getSortKey() != null && f.getSortKey().length() > 0 )
				{
					_sql.append(" and user_name like ?");
				}
				_sql.append(" LIMIT ?,?");
			}
			else
			{
				if( f.getFilter() != null && f.getFilter().length() > 0 )
				{
					_sql.append(" and user_name = ?");
				}
			}
		}
		return _sql.toString();
	}

	@Override
	protected final String getRoomField10( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		// Same direction rules as getRoomField8, on upgrade_member_ship_log with no room filter;
		// each side binds a level and a name.
		_sql.append("select transaction_id,user_group_name,credits,duration,user_name,user_level,credits_amount,to_user_name,to_user_level,date_time from upgrade_member_ship_log where chat_group_id=?");
		if( _filter.getStartTime() > 0 )
		{
			_sql.append(" and date_time>=?");
		}
		if( _filter.getEndTime() > 0 )
		{
			_sql.append(" and date_time<=?");
		}
		if( _filter.getUserName().length() > 0 )
		{
			_sql.append(" and (");
			if( _filter.getDirection() == 0 || _filter.getDirection() == 1 )
			{
				_sql.append("(user_level=? and user_name=?)");
			}
			if( _filter.getDirection() == 0 )
			{
				_sql.append(" or ");
			}
			if( _filter.getDirection() == 0 || _filter.getDirection() == 2 )
			{
				// With direction 0 the clause is " and ((user_level=? and user_name=?) or
				// (to_user_level=? and to_user_name=?))", four placeholders.
				_sql.append("(to_user_level=? and to_user_name=?)");
			}
			_sql.append(")");
		}
		_sql.append(" order by date_time desc");
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}

	@Override
	protected final String getRoomField9( ReportSearchCriteria _filter )
	{
		StringBuffer _sql = new StringBuffer();
		// Sender and receiver names from the upgrade log; as in getRoomField7 each side has its
		// own level filter, and there is no room filter.
		if( _filter.getDirection() == 0 || _filter.getDirection() == 1 )
		{
			_sql.append("select distinct(user_name) from upgrade_member_ship_log where chat_group_id=?");
			if( _filter.getStartTime() > 0 )
			{
				_sql.append(" and date_time>=?");
			}
			if( _filter.getEndTime() > 0 )
			{
				_sql.append(" and date_time<=?");
			}
			_sql.append(" and user_level=?");
			if( _filter.getSearchName().length() > 0 )
			{
				_sql.append(" and user_name like ?");
			}
		}
		if( _filter.getDirection() == 0 )
		{
			_sql.append(" UNION ");
		}
		if( _filter.getDirection() == 0 || _filter.getDirection() == 2 )
		{
			_sql.append("select distinct(to_user_name) from upgrade_member_ship_log where chat_group_id=?");
			if( _filter.getStartTime() > 0 )
			{
				_sql.append(" and date_time>=?");
			}
			if( _filter.getEndTime() > 0 )
			{
				_sql.append(" and date_time<=?");
			}
			_sql.append(" and to_user_level=?");
			if( _filter.getSearchName().length() > 0 )
			{
				_sql.append(" and to_user_name like ?");
			}
		}
		_sql.append(" LIMIT ?,?");
		return _sql.toString();
	}


}
