package unnamed;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.BitSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Reads and writes users, friend list, room and configuration rows. Every statement is scoped to
 * the chat group's numeric id.
 */
public class ChatGroupDao extends RoomHandlerBase
{
	private static Logger logger = Logger.getLogger( ChatGroupDao.class );
	private DbConnectionPool chatGroup;
	private final CopyOnWriteArrayList items = new CopyOnWriteArrayList();

	
	public final FlagTextHolder updateUser( UserRecord user, UserProfile3 profile3 )
	{
		FlagTextHolder ft = new FlagTextHolder();

		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		try
		{
			int index = 0;
			BitSet bitSet = new BitSet();
			StringBuffer sb = new StringBuffer();
			sb.append( "update users set " );

			// The password column is included only when getAddress is non-null and non-empty; the
			// bit keeps that choice for the bind step, so the SQL and the binds agree.
			if( user.getAddress() != null && user.getAddress().length() > 0 )
			{
				bitSet.set( 0, true );
				sb.append( "password=?," );
			}

			// The placeholder count must match the binds below. Example: with the password and the
			// long form, password=1, email=2, birth=3, location=4, sex=5, the ten message and
			// avatar values 6 to 15, chat_group_id=16 and user_name=17. Without the password and
			// with the short form, email=1 through user_name=6.
			if( profile3 instanceof RequestQuota )
				sb.append( "email=?,birth=?,location=?,sex=?,msg_b=?,msg_u=?,msg_i=?,msg_color=?,msg_font_size=?,msg_font_face=?,favorite_game_list=?,avatar=?,custom_avatars=?,video_effects=? where chat_group_id=? and user_name=?" );
			else
				sb.append( "email=?,birth=?,location=?,sex=? where chat_group_id=? and user_name=?" );

			operator.prepare( sb.toString() );

			if( bitSet.get( 0 ) )
				operator.setString( ++index, user.getAddress() );

			// bindUserParams gets a copy of index, so the caller moves index past exactly one slot
			// here. Any override that binds more than one value leaves the later birth, location
			// and sex binds on the wrong placeholders.
			bindUserParams( ++index, profile3, operator );

			operator.setLong( ++index, profile3.getBirthTime() );
			operator.setString( ++index, profile3.getLocation() );
			operator.setInt( ++index, profile3.getGender() );

			// Ten values, in the same order as the ten columns after sex in the long form above.
			if( profile3 instanceof RequestQuota )
			{
				operator.setBoolean( ++index, profile3.isBlocked() );
				operator.setBoolean( ++index, profile3.isUnlocked() );
				operator.setBoolean( ++index, profile3.isIdle() );
				operator.setString( ++index, profile3.getCountry() );
				operator.setInt( ++index, profile3.getFontSize() );
				operator.setString( ++index, profile3.getFontFamily() );
				operator.setString( ++index, profile3.getGroupsText() );
				operator.setString( ++index, profile3.getAvatar() );
				operator.setString( ++index, profile3.getCustomAvatar() );
				operator.setString( ++index, profile3.getDefaultCs() );
			}

			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			// User names are matched in lowercase, the same form used by every statement in this
			// class.
			operator.setString( ++index, user.getName().toLowerCase() );

			ft.setFlag( operator.executeUpdate() > 0 );

			// Visits are reset only after at least one row was updated.
			if( ft.isFlag() )
				profile3.setVisits( 0 );
		}
		catch( Exception ste )
		{
			ft.setFlag( false );
			ft.setText( ste.toString() );

			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update user error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			// Closed in every case, since this method created the operator.
			operator.close();
		}

		return ft;
	}

	/**
	 * All three amounts are added to the stored values in the database, not written over them, so
	 * concurrent calls add up and a negative delta lowers the balance. Returns false when no row
	 * matches or on any error.
	 */
	public final boolean updateUserCredits( String userName, long deltaCredits, long totalCreditsGet, long totalCreditsConsume )
	{
		int index = 0;

		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		try
		{
			// A group id that is not numeric makes parseLong throw; that is caught below and the
			// method returns false.
			operator.prepare( "update users set credits=credits+?,total_credits_get=total_credits_get+?,total_credits_consume=total_credits_consume+? where chat_group_id=? and user_name=?" );

			operator.setLong( ++index, deltaCredits );
			operator.setLong( ++index, totalCreditsGet );
			operator.setLong( ++index, totalCreditsConsume );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );

			return operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update user credits error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			operator.close();
		}

		return false;
	}

	/**
	 * Credits are added to the stored value, while the group and its end time are written over the
	 * old ones.
	 */
	public final boolean updateUserCreditsAndGroup( String userName, long deltaCredits, String userGroup, long userGroupEndDateTime )
	{
		int index = 0;

		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		try
		{
			operator.prepare( "update users set credits=credits+?,user_group=?,user_group_end_date_time=? where chat_group_id=? and user_name=?" );

			operator.setLong( ++index, deltaCredits );
			operator.setString( ++index, userGroup );
			operator.setLong( ++index, userGroupEndDateTime );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );

			return operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update user credits and user group error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			operator.close();
		}

		return false;
	}

	public final boolean updateUserGroup( String userName, String userGroup, long userGroupEndDateTime )
	{
		int index = 0;

		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		try
		{
			operator.prepare( "update users set user_group=?,user_group_end_date_time=? where chat_group_id=? and user_name=?" );

			operator.setString( ++index, userGroup );
			operator.setLong( ++index, userGroupEndDateTime );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );

			return operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update user group error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			operator.close();
		}

		return false;
	}

	/**
	 * Uses the caller's operator and does not close it. The friend name and custom name are stored
	 * lowercased, and any error, null fields included, is logged and gives false.
	 */
	private boolean addFriend( String userName, BuddyGroup buddyGroup, FriendEntry connectionInfo, AbstractDbOperator operator )
	{
		int index = 0;

		boolean added = false;

		try
		{
			operator.prepare( "insert into friend_list(friend_group_id,chat_group_id,user_name,friend_user_name,friend_custom_name,blocked) values(?,?,?,?,?,?)" );

			operator.setLong( ++index, Long.parseLong( buddyGroup.getId() ) );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );
			operator.setString( ++index, connectionInfo.getUrl().toLowerCase() );
			operator.setString( ++index, connectionInfo.getDescription().toLowerCase() );
			operator.setBoolean( ++index, connectionInfo.isEnabled() );

			added = operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "add friend error: " ).append( ste ).toString(), 2 ) );
		}

		return added;
	}
	
	private void sendOrReply( String userName, ChatGroup chatGroup, ClientSession clientSession, ResponseCallback responseCallback, ConnectionInfo connectionInfo )
	{
		// Only database type 8 is routed; any other type goes straight to onError with a null
		// second argument.
		if( getChatGroup().getDatabaseType() != 8 )
		{
			responseCallback.onError( connectionInfo, null );
			return;
		}

		getChatGroup().getRouter().route( userName, chatGroup, clientSession, true, responseCallback );
	}

	private void sendRoomMessage( ConnectionInfo connectionInfo, String roomId, String userName, boolean emote, ChatGroup chatGroup, ChatRoom chatRoom,
			ClientSession clientSession, boolean colored, ResponseCallback responseCallback, int messageType )
	{
		// The message type is stored on connectionInfo before the check, so the error callback
		// also sees it.
		connectionInfo.setPort( messageType );

		if( getChatGroup().getDatabaseType() != 8 )
		{
			responseCallback.onError( connectionInfo, null );
			return;
		}

		getChatGroup().getRouter().route( connectionInfo, roomId, userName, emote, chatGroup, chatRoom, clientSession, colored, true, responseCallback );
	}

	/**
	 * Uses the caller's operator without closing it. Names are matched lowercased, the same form
	 * addFriend stores.
	 */
	private boolean deleteFriend( String nodeId, FriendEntry connectionInfo, AbstractDbOperator operator )
	{
		int index = 0;

		boolean removed = false;

		try
		{
			operator.prepare( "delete from friend_list where chat_group_id=? and user_name=? and friend_user_name=?" );

			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, nodeId.toLowerCase() );
			operator.setString( ++index, connectionInfo.getUrl().toLowerCase() );

			removed = operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "delete friend error: " ).append( ste ).toString(), 2 ) );
		}

		return removed;
	}

	/**
	 * Hook for reading binary columns; the base version returns the JDBC bytes as they are.
	 */
	protected byte[] readBytes( ResultSet rs, String columnName ) throws UnsupportedEncodingException, SQLException
	{
		return rs.getBytes( columnName );
	}

	/**
	 * Returns null when no row matches or xml_data is empty; only the first matching row is read.
	 * SQL errors propagate to the caller.
	 */
	private Message2 loadDatabaseConfig( AbstractDbOperator operator, int databaseType ) throws UnsupportedEncodingException, SQLException
	{
		Message2 config = null;

		operator.prepare( "select xml_data from database_configuration where chat_group_id=? and database_type=?" );
		operator.setLong( 1, Long.parseLong( getChatGroup().getGroupId() ) );
		operator.setInt( 2, databaseType );

		ResultSet rs;
		byte[] b;

		if( ( rs = operator.executeQuery() ).next() && ( b = readBytes( rs, "xml_data" ) ).length > 0 )
			config = ( ServiceContainer.getInstance().getRegistry() ).parse( b );

		return config;
	}

	protected String getRoomField1( ChatSession2 chatSession2 )
	{
		return null;
	}

	protected String getRoomField2( ChatSession2 chatSession2 )
	{
		return null;
	}

	protected String getRoomField3( ChatSession2 chatSession2 )
	{
		return null;
	}

	protected String getRoomField4( ChatSession2 chatSession2 )
	{
		return null;
	}

	protected String getRoomField5( ChatSession2 chatSession2 )
	{
		return null;
	}

	protected String getRoomField6( ChatSession2 chatSession2 )
	{
		return null;
	}

	private ChatRoom readRoom( AbstractDbOperator operator, ResultSet rs )
	{
		try
		{
			String roomId = String.valueOf( rs.getLong( "room_id" ) );

			String roomName;
			// A null name aborts reading this room; most other text columns fall back to "".
			if( ( roomName = rs.getString( "name" ) ) == null )
				throw new Exception();

			int maxUsers = rs.getInt( "max_user" );

			String roomDescription;
			if( ( roomDescription = rs.getString( "des" ) ) == null )
				roomDescription = "";

			String owner;
			if( ( owner = rs.getString( "owner" ) ) == null )
				owner = "";

			String moderators;
			if( ( moderators = rs.getString( "speaker" ) ) == null )
				moderators = "";

			String roomPassword;
			if( ( roomPassword = rs.getString( "password" ) ) == null )
				roomPassword = "";

			boolean enabled = rs.getBoolean( "enable" );
			boolean memberOnly = rs.getBoolean( "member_only" );
			boolean passAllMessages = rs.getBoolean( "pass_all_message" );

			boolean media = rs.getBoolean( "enable_audio" );
			boolean videoCapturing = rs.getBoolean( "enable_video" );

			boolean whiteboard = rs.getBoolean( "enable_white_board" );

			int showType = rs.getInt( "show_type" );

			String welcomeMessage;
			if( ( welcomeMessage = rs.getString( "welcome_message" ) ) == null )
				welcomeMessage = "";

			boolean enableVisualAvatarChat = rs.getBoolean( "enable_visual_avatar_chat" );

			String backgroundImageUri;
			if( ( backgroundImageUri = rs.getString( "visual_avatar_chat_background" ) ) == null )
				backgroundImageUri = "";

			long messageId = rs.getLong( "sequence" );

			String roomLabelId = rs.getString( "server_id" );

			boolean isLocked = rs.getBoolean( "loaded" );
			long startTime = rs.getLong( "load_time" );

			int userCount = rs.getInt( "user_numbers" );
			long heartbeat = rs.getLong( "create_time" );

			String ticker = rs.getString( "uuid" );

			boolean gameEnabled = rs.getBoolean( "enable_game" );

			boolean liveShowEnabled = rs.getBoolean( "enable_live_show" );
			String noSpeakersUpToType = rs.getString( "live_show_talk_permission" );

			String acsUrl;
			if( ( acsUrl = rs.getString( "access_url" ) ) == null )
				acsUrl = "";

			boolean autoPublish = rs.getBoolean( "auto_publish" );

			String creatorUserName;
			if( ( creatorUserName = rs.getString( "creator" ) ) == null )
				creatorUserName = "";

			int rtpCode = rs.getInt( "room_type" );

			String agreement;
			if( ( agreement = rs.getString( "agreement" ) ) == null )
				agreement = "";

			int roomLevel = rs.getInt( "room_level" );

			String rateLimitGroup;
			if( ( rateLimitGroup = rs.getString( "logo" ) ) == null )
				rateLimitGroup = "";

			boolean roomPayEnabled = rs.getBoolean( "enable_room_pay" );
			boolean avPayEnabled = rs.getBoolean( "enable_av_pay" );
			boolean enterWhenRoomMasterOffline = rs.getBoolean( "enter_room_when_room_master_offline" );
			int payType = rs.getInt( "pay_type" );
			long credits = rs.getLong( "credits" );
			String awardCommissionUserName;
			if( ( awardCommissionUserName = rs.getString( "award_commission_user_name" ) ) == null )
				awardCommissionUserName = "";

			long commissionCredits = rs.getLong( "commission_credits" );
			boolean virtualGiftsEnabled = rs.getBoolean( "enable_virtual_gifts" );

			String avMode;
			if( ( avMode = rs.getString( "audio_video_mode" ) ) == null )
				avMode = "";
			else
				avMode = avMode.trim();

			// A non-empty mode that checkModeAllowed rejects is cleared to "", so the room still
			// loads with no audio/video mode.
			try
			{
				if( avMode.length() > 0 )
					CallModeManager.checkModeAllowed( getChatGroup(), avMode );
			}
			catch( Exception ste )
			{
				avMode = "";
			}

			byte[] b = readBytes( rs, "xml_data" );

			// Every column of rs, xml_data included, has been read before this call, which
			// prepares a new statement on the same operator.
			CopyOnWriteArrayList<BanReason> banList = loadRoomBanList( operator, roomId );

			ChatRoom chatRoom;
			( chatRoom = HandlerFactory2.create( getChatGroup() ) ).setRoomId( roomId );
			chatRoom.setRoomName( roomName );
			chatRoom.setDescription( roomDescription );
			chatRoom.setMaxUsers( maxUsers );
			chatRoom.setOwner( owner );
			chatRoom.setModerators( moderators );
			chatRoom.setPassword( roomPassword );
			chatRoom.setEnabled( enabled );
			chatRoom.setRoomType( showType );
			chatRoom.setAnnouncement( welcomeMessage );
			chatRoom.setMemberOnly( memberOnly );
			chatRoom.setPassAllMessage( passAllMessages );
			chatRoom.getMediaConfig().getAudioSettings().setEnabled( media );
			chatRoom.getMediaConfig().getAudioSettings().setVideoEnabled( videoCapturing );
			chatRoom.getMediaConfig().getAudioSettings().setAudioVideoMode( avMode );
			chatRoom.setWhiteboardEnabled( whiteboard );
			chatRoom.setSequence( messageId );
			chatRoom.setLocked( isLocked );
			chatRoom.setStartTime( startTime );
			chatRoom.setUserCount( userCount );
			chatRoom.setHeartbeat( heartbeat );
			chatRoom.setTicker( ticker );
			chatRoom.getGroupManager().setGameEnabled( gameEnabled );
			chatRoom.getLiveShow().setEnabled( liveShowEnabled );
			chatRoom.getLiveShow().setTalkPermission( noSpeakersUpToType );
			chatRoom.setAcsUrl( acsUrl );
			chatRoom.setAutoPublish( autoPublish );
			chatRoom.setCreatorName( creatorUserName );
			chatRoom.setRtpCode( rtpCode );
			chatRoom.setAgreement( agreement );
			chatRoom.setRoomLevel( roomLevel );
			chatRoom.setRateLimitGroup( rateLimitGroup );

			ServerSettings server;

			// The server is set only when server_id is non-empty and the store finds it; otherwise
			// the room keeps whatever server it already had.
			if( roomLabelId != null && roomLabelId.length() > 0 && ( server = com.alsara.jchat.ServerContext.getSessionStore().findServer( roomLabelId ) ) != null )
				chatRoom.setServer( server );

			chatRoom.getVideoChat().setEnabled( enableVisualAvatarChat );
			chatRoom.getVideoChat().setBackground( backgroundImageUri );

			chatRoom.getBroadcast().getPaySettings().setRoomPayEnabled( roomPayEnabled );
			chatRoom.getBroadcast().getPaySettings().setAvPayEnabled( avPayEnabled );
			chatRoom.getBroadcast().getPaySettings().setPayType( payType );
			chatRoom.getBroadcast().getPaySettings().setCredits( credits );
			chatRoom.getBroadcast().getPaySettings().setAwardCommissionUserName( awardCommissionUserName );
			chatRoom.getBroadcast().getPaySettings().setCommissionCredits( commissionCredits );
			chatRoom.getBroadcast().getPaySettings().setEnterWhenMasterOffline( enterWhenRoomMasterOffline );
			chatRoom.getBroadcast().getVirtualGifts().setEnabled( virtualGiftsEnabled );

			// Equal values are allowed; a commission above the room's credits rejects the whole
			// row and no room is returned.
			if( chatRoom.getBroadcast().getPaySettings().getCommissionCredits() > chatRoom.getBroadcast().getPaySettings().getCredits() )
				throw new Exception( "room's commission credits great than room's credits" );

			// Each child section is optional and is loaded only if present; an empty xml_data
			// leaves all of them untouched.
			if( b.length > 0 )
			{
				Message2 g = ( ServiceContainer.getInstance().getRegistry() ).parse( b );

				Message2 child;

				if( ( child = g.findChild( "roomOpen" ) ) != null )
					chatRoom.getAvatars().load( child );

				if( ( child = g.findChild( "m" ) ) != null )
					chatRoom.getEmotes().load( child );

				if( ( child = g.findChild( "rm" ) ) != null )
					chatRoom.getSessionSettings().load( child );

				if( ( child = g.findChild( "rlh" ) ) != null )
					chatRoom.setRoomLabel( XmlUtil.fromXml( child ) );

				if( ( child = g.findChild( "mstlst" ) ) != null )
					chatRoom.getBroadcast().getPaySettings().getStatusList().load( child );
			}

			// The filter is loaded last from the list read earlier. If that read failed, the list
			// is empty.
			chatRoom.getFilter().load( banList );

			return chatRoom;
		}
		catch( Throwable ste )
		{
			// Rethrows the original throwable unchecked, so callers get the real cause without
			// this method declaring checked exceptions.
			throw sneakyThrow( ste );
		}
	}

	/**
	 * Never returns null. On any error, rows read so far are dropped and an empty list is
	 * returned.
	 */
	private CopyOnWriteArrayList<BanReason> loadRoomBanList( AbstractDbOperator operator, String roomId )
	{
		CopyOnWriteArrayList<BanReason> banList = new CopyOnWriteArrayList<BanReason>();

		try
		{
			operator.prepare( "select user_name,nick_name,user_ip,uuid,start_time,duration,reason,operator,operator_ip from room_ban_list where chat_group_id=? and room_id=?" );
			operator.setLong( 1, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setLong( 2, Long.parseLong( roomId ) );

			ResultSet rs = operator.executeQuery();

			while( rs.next() )
			{
				String userName = rs.getString( "user_name" );
				String nickName = rs.getString( "nick_name" );
				String userIp = rs.getString( "user_ip" );
				String uuid = rs.getString( "uuid" );
				long startTime = rs.getLong( "start_time" );
				long duration = rs.getLong( "duration" );
				String reason = rs.getString( "reason" );
				String operatorUserName = rs.getString( "operator" );
				String operatorUserIp = rs.getString( "operator_ip" );

				BanReason banReason = new BanReason();
				banReason.setUserName( userName );
				banReason.setNickName( nickName );
				banReason.setUserIp( userIp );
				banReason.setUuid( uuid );
				banReason.setStartTime( startTime );
				banReason.setDuration( duration );
				banReason.setReason( reason );
				banReason.setOperator( operatorUserName );
				banReason.setOperatorIp( operatorUserIp );

				banList.add( banReason );
			}
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "get room ban list error: " ).append( ste ).toString(), 2 ) );

			banList.clear();
		}

		return banList;
	}

	protected String getUserField1( QueryOptions queryOptions )
	{
		return null;
	}

	protected String getRoomField7( ChatSession2 chatSession2 )
	{
		return null;
	}

	protected String getRoomField8( ChatSession2 chatSession2 )
	{
		return null;
	}

	protected String getRoomField9( ChatSession2 chatSession2 )
	{
		return null;
	}

	protected String getRoomField10( ChatSession2 chatSession2 )
	{
		return null;
	}

	/**
	 * Base version returns count unchanged and ignores the other arguments.
	 */
	protected int adjustCount( int count, int increment, int decrement, AbstractDbOperator operator ) throws SQLException
	{
		return count;
	}

	/**
	 * Uses the caller's operator without closing it. The custom name is lowercased here, the same
	 * as in addFriend.
	 */
	private boolean updateFriend( String userName, BuddyGroup buddyGroup, FriendEntry connectionInfo, AbstractDbOperator operator )
	{
		int index = 0;

		boolean updated = false;

		try
		{
			operator.prepare( "update friend_list set friend_group_id=?,friend_custom_name=?,blocked=? where chat_group_id=? and user_name=? and friend_user_name=?" );

			operator.setLong( ++index, Long.parseLong( buddyGroup.getId() ) );
			operator.setString( ++index, connectionInfo.getDescription().toLowerCase() );
			operator.setBoolean( ++index, connectionInfo.isEnabled() );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, userName.toLowerCase() );
			operator.setString( ++index, connectionInfo.getUrl().toLowerCase() );

			updated = operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update friend error: " ).append( ste ).toString(), 2 ) );
		}

		return updated;
	}

	/**
	 * Only updates an existing row; returns false when no row for this group and type exists.
	 * Errors propagate.
	 */
	private boolean saveDatabaseConfig( AbstractDbOperator operator, Message2 config, int databaseType ) throws SQLException
	{
		int index = 0;

		operator.prepare( "update database_configuration set xml_data=? where chat_group_id=? and database_type=?" );
		operator.setString( ++index, config.toString() );
		operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
		operator.setInt( ++index, databaseType );

		return operator.executeUpdate() > 0;
	}

	/**
	 * Binds only email at the given index. The index++ changes the local copy only, so the caller
	 * never sees how many slots were used; overrides must bind exactly one placeholder to stay in
	 * step with updateUser.
	 */
	protected void bindUserParams( int index, UserProfile3 userProfile3, AbstractDbOperator operator ) throws SQLException
	{
		operator.setString( index++, userProfile3.getEmail() );
	}

	/**
	 * The values bind in this order: getExpiry, getLastReset, getEnterCount, getSlots, then group
	 * id and the lowercased user name.
	 */
	public final boolean updateKickMuteLimits( RequestQuota requestQuota )
	{
		AbstractDbOperator operator = new AbstractDbOperator( chatGroup );

		int index = 0;

		String sql = "update users set kick_end_date=?,mute_end_date=?,remain_kick_times=?,remain_mute_times=? where chat_group_id=? and user_name=?";

		try
		{
			operator.prepare( sql );
			operator.setLong( ++index, requestQuota.getExpiry() );
			operator.setLong( ++index, requestQuota.getLastReset() );
			operator.setInt( ++index, requestQuota.getEnterCount() );
			operator.setInt( ++index, requestQuota.getSlots() );
			operator.setLong( ++index, Long.parseLong( getChatGroup().getGroupId() ) );
			operator.setString( ++index, requestQuota.getUserName().toLowerCase() );

			return operator.executeUpdate() > 0;
		}
		catch( Exception ste )
		{
			LoggerExecutor.getInstance().execute( new DelayedLogTask( new LogSource( logger ), new StringBuilder().append( "update kick and mute limits error: " ).append( ste ).toString(), 2 ) );
		}
		finally
		{
			operator.close();
		}

		return false;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		throw (T) thrown;
	}
}
