/*
 * Moves chat data from the given source database type into the database the server is configured
 * for, as a one-shot process run through start2. The export phase starts a local server for a
 * derby or hsqldb source, builds a pool and DAO over it, installs them in ServerBootstrap2, and
 * loads the groups. The import phase replaces the event bus, loads the server configuration and
 * the target database, and then writes each group through a ChatRouter: rooms, bans, accounts and
 * profiles, plus whichever optional data is enabled. The process then exits with status 1.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public final class DataMigrator extends ChatServer {
	
	/**
	 * The source database type; a null or empty value skips the transfer.
	 */
	private final String databaseType;
	
	public DataMigrator(String databaseType) {
		this.databaseType = databaseType;
	}
	
	@Override
	public final void start2() {
		try {
			// Without a type the whole body is skipped, but the exit at the end still runs.
			if (this.databaseType != null && this.databaseType.length() > 0) {
				System.out.println("Data transfer is starting  ...");
				System.out.println("Preparing data export ...");
				
				ServerBootstrap2.configureLogging();
				
				ServerBootstrap2.loadServerUuid();
				
				ServerBootstrap2.printEditionStatus();
				
				ServerBootstrap2.selectProtocolHandler();

				ServerBootstrap2.initSessionStore();

				ServerBootstrap2.configureLogging();
				
				// Only derby and hsqldb get a local server, on the loopback address with the port
				// given here; any other type starts no server here.
				if (this.databaseType.equalsIgnoreCase("derby")) {
					this.startDatabaseServer(this.databaseType, "127.0.0.1", 10702);
				} else if (this.databaseType.equalsIgnoreCase("hsqldb")) {
					this.startDatabaseServer(this.databaseType, "127.0.0.1", 9001);
				}

				initSettings();
				
				ConfigBus e = new ConfigBus();
				e.setConfigStore(new ConfigStore());
				
				// The pool is built from the export bus e. The DAO over it updates the database
				// structure before it is attached to the bus.
				ProxoolConnectionPool pool = createDatabasePool(this.databaseType, e);
				
				ChatDao dao = RequestFactory.create(pool);
				dao.updateDatabaseStructure();
				
				e.setDao(dao);
				
				// The pool and the bus are installed in ServerBootstrap2 before initStartupEntries
				// and initGroups run.
				ServerBootstrap2.setServerHandler(pool);
				
				ServerBootstrap2.setEventBus(e);
				
				System.out.println(new StringBuilder("Exporting data from ").append(this.databaseType).append(" ...").toString());
				
				initStartupEntries();
				initGroups();
	
				// Each loaded group is initialized with the protocol handler. compactHsqldb later
				// reads ChatGroup.allGroups() again and writes each group out.
				ChatGroup[] groups = ChatGroup.allGroups();
				for (int i = 0; i < groups.length; i++) {
					ChatGroup group = groups[i];
					ServerBootstrap2.getProtocolHandler().initGroup(group);
				}
			
				System.out.println("Preparing data import ...");
				
				// A fresh bus replaces the export bus before the server configuration for the
				// target is loaded.
				ServerBootstrap2.setEventBus(new ConfigBus());
				
				ServerBootstrap2.registerBootHandler();
				
				ServerBootstrap2.loadServerConfiguration();
				
				// The target server is started only when the configuration enables it, using its
				// configured mode, address and port.
				if (ServerBootstrap2.databaseEnabled) {
					this.startDatabaseServer(ServerBootstrap2.getDatabaseMode(), ServerBootstrap2.databaseIp, ServerBootstrap2.databasePort);
				}
				
				this.initDatabase();
				initTimers();
				// The per-group import runs only after initDatabase and initTimers have finished.
				this.compactHsqldb();
				// On derby only, the identity columns of the group and room tables are moved past
				// the imported ids.
				if (ServerBootstrap2.getDatabaseMode().equalsIgnoreCase("derby")) {
					DataMigrator.restartIdentities("chat_group", "chat_group_id", "room", "room_id");
				}
				
				System.out.println("Data transfer is completed!");
			}
		} catch (Exception e) {
			System.out.println(new StringBuilder("Data transfer error: ").append(e).toString());
		}
		// Reached alike after success, failure or a skipped transfer, with exit status 1 in every
		// case.
		System.exit(1);
	}
	
	/**
	 * For each group, makes sure the target event bus has the group and then imports in a fixed
	 * order. Profiles come after accounts because they update the rows the account step created.
	 * The profile list they return feeds the friend and social steps.
	 */
	private void compactHsqldb() {
		System.out.println(new StringBuilder("Importing data to ").append(ServerBootstrap2.getDatabaseMode()).append(" ...").toString());
		
		ChatGroup[] groups = ChatGroup.allGroups();
		for (int i = 0; i < groups.length; i++) {
			ChatGroup group = groups[i];
			// Creates a new router for each group over the pool now held by ServerBootstrap2; its
			// first argument is null.
			ChatRouter rs = new ChatRouter(null, group, ServerBootstrap2.getServerHandler());
			
			if (!ServerBootstrap2.getEventBus().hasGroup(group.getClientId(), group.getGroupName(), true)) {
				ServerBootstrap2.getEventBus().addGroup(group, true);
			}
			
			DataMigrator.importRoomData(group, rs);
			DataMigrator.importBanData(group, rs);
			DataMigrator.importUserAccounts(group, rs);
			
			ArrayList profileList = DataMigrator.importUserProfiles(group, rs);
			
			importFriendLists(group, rs, profileList);

			importSocialLists(group, rs, profileList);

			importPayments(group, rs);

			importPayPerMinuteRooms(group, rs);

			importPayPerMinuteAv(group, rs);

			importSendGifts(group, rs);

			importUpgradeMemberships(group, rs);
		}
	}
	
	/**
	 * Derby's identity columns do not move past the ids the import wrote itself, as HSQLDB's and
	 * MySQL's do: each given table and id column restarts after its highest id. Derby takes no
	 * parameter in this statement; the value is the long read here.
	 */
	private static void restartIdentities(String... tablesAndColumns) throws SQLException {
		// Arguments come in table and column pairs. An odd count makes the last table's i + 1
		// index go past the end of the array and throw.
		for (int i = 0; i < tablesAndColumns.length; i += 2) {
			AbstractDbOperator dbOperator = new AbstractDbOperator(ServerBootstrap2.getServerHandler());
			try {
				// The table and column names are concatenated into the SQL text rather than bound
				// as parameters.
				dbOperator.prepare("select max(" + tablesAndColumns[i + 1] + ") from " + tablesAndColumns[i]);
				ResultSet rs = dbOperator.executeQuery();
				rs.next();
				// Example: a max id of 41 restarts the column at 42. An empty table yields SQL
				// NULL, which getLong reads as 0, so the column restarts at 1.
				dbOperator.prepare("alter table " + tablesAndColumns[i] + " alter column " + tablesAndColumns[i + 1] + " restart with " + (rs.getLong(1) + 1));
				dbOperator.executeUpdate();
			} finally {
				// Each pair uses its own operator, which is closed even when a statement throws.
				dbOperator.close();
			}
		}
	}

	private static void importRoomData(ChatGroup server, ChatRouter rs) {
		System.out.println(new StringBuilder("Importing room data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		ChatRoom[] rooms = server.getRooms();
		for (int i = 0; i < rooms.length; i++) {
			ChatRoom room = rooms[i];
			// addRoom runs only when updateRoom returns false. The printed total counts every
			// room, whether it was updated or added.
			if (!rs.updateRoom(room)) {
				rs.addRoom(room);
			}
		}
		System.out.println(new StringBuilder("Importing room data of ").append(server.getGroupName()).append(" group is completed, totally imported ").append(rooms.length).append(" records!").toString());
	}

	private static void importBanData(ChatGroup server, ChatRouter rs) {
		System.out.println(new StringBuilder("Importing ban list data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		// The whole ban array is written in one call, and the count for the message is read from
		// the session manager again.
		rs.updateBanList(server.getSessionManager().getBans());
		System.out.println(new StringBuilder("Importing ban list data of ").append(server.getGroupName()).append(" group is completed, totally imported ").append(server.getSessionManager().getBans().length).append(" records!").toString());
	}

	private static void importUserAccounts(ChatGroup server, ChatRouter rs) {
		System.out.println(new StringBuilder("Importing user account data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		UserRecord role;
		UserProfile3 settings;
		// Lists members with a null argument. Each member gets a profile holding only its
		// nickname, and the row is updated when the update succeeds and created otherwise.
		ArrayList roles = server.getStorage().listChannelMembers(null);
		for (Iterator iterator = roles.iterator(); iterator.hasNext();) {
			role = (UserRecord) iterator.next();
			settings = new UserProfile3();
			settings.setNickname(role.getName());
			if (!rs.updateUser(role, settings).isFlag()) {
				rs.createUser(role, settings);
			}
		}
		System.out.println(new StringBuilder("Importing user account data of ").append(server.getGroupName()).append(" group is completed, totally imported ").append(roles.size()).append(" records!").toString());
	}

	/**
	 * Like importUserAccounts, this updates the row when it exists and adds it otherwise. Credits are
	 * written only when nonzero, and the user group only when its edit time is nonzero. Returns
	 * the profile list for the friend and social steps.
	 */
	private static ArrayList importUserProfiles(ChatGroup server, ChatRouter rs) {
		System.out.println(new StringBuilder("Importing user profile data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		UserProfile3 settings;
		UserRecord role;
		ArrayList results = server.getStorage().listMessagesByType(null);
		for (Iterator iterator = results.iterator(); iterator.hasNext();) {
			settings = (UserProfile3) iterator.next();
			role = new UserRecord();
			// The record carries only the nickname as its name.
			role.setName(settings.getNickname());
			// the account step has inserted the row: fill its profile (the password stays)
			if (!rs.updateUser(role, settings).isFlag()) {
				rs.createUser(role, settings);
			}
			if (settings.getCredits() != 0) {
				// Credits are written with both of the other amounts set to 0.
				rs.updateUserCredits(role.getName(), settings.getCredits(), 0L, 0L);
			}
			if (settings.getGroupEditTime() != 0) {
				rs.updateUserGroup(role.getName(), settings.getUserGroup(), settings.getGroupEditTime());
			}
		}
		System.out.println(new StringBuilder("Importing user profile data of ").append(server.getGroupName()).append(" group is completed, totally imported ").append(results.size()).append(" records!").toString());
		return results;
	}
	
	private void importFriendLists(ChatGroup server, ChatRouter rs, ArrayList profileList) {
		// Skipped when the session store is enabled, or when neither the dispatcher nor the driver
		// is enabled. importFriend checks the same condition again.
		if (server.getSessionStore().isEnabled() || (!server.getDispatcher().isEnabled() && !server.getDriver().isEnabled())) {
			return;
		}
		System.out.println(new StringBuilder("Importing friend list data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		UserProfile3 profile;
		ChatSession session;
		Iterator iterator = profileList.iterator();
		while (iterator.hasNext()) {
			profile = (UserProfile3) iterator.next();
			// Each profile gets a throwaway ChatSession whose two identity strings are one random
			// UUID, and a channel carrying the nickname twice.
			String fakeAttachmentId = UUID.randomUUID().toString();
			session = new ChatSession(fakeAttachmentId, fakeAttachmentId, server);
			session.setChannel(new UserSession(server, profile.getNickname(), profile.getNickname()));
			importFriend(server, rs, session);
		}
		// Admins go through the same path, with their username and password as the channel's two
		// strings.
		UserAccount[] accounts = server.getAdmins();
		UserAccount account;
		for (int i = 0; i < accounts.length; i++) {
			account = accounts[i];
			String fakeAttachmentId = UUID.randomUUID().toString();
			session = new ChatSession(fakeAttachmentId, fakeAttachmentId, server);
			session.setChannel(new UserSession(server, account.getUsername(), account.getPassword()));
			importFriend(server, rs, session);
		}
		System.out.println(new StringBuilder("Importing friend list data of ").append(server.getGroupName()).append(" group is completed!").toString());
	}
	
	private void importFriend(ChatGroup server, ChatRouter rs, ClientSession channelMember) {
		if (server.getSessionStore().isEnabled() || (!server.getDispatcher().isEnabled() && !server.getDriver().isEnabled())) {
			return;
		}
		// The loader is built from this migrator, the session, the member's user name and the
		// router, and is passed to requestAuthUrl with that user name.
		FriendListLoader sq = new FriendListLoader(this, channelMember, channelMember.getContext().getUserName(), "", false, rs);
		server.getStorage().requestAuthUrl(channelMember.getContext().getUserName(), sq);
	}
	
	private void importSocialLists(ChatGroup server, ChatRouter rs, ArrayList profileList) {
		// Runs only when the room builder is enabled.
		if (!server.getRoomBuilder().isEnabled()) {
			return;
		}
		System.out.println(new StringBuilder("Importing social data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		UserProfile3 profile;
		ArrayList entries;
		Iterator iterator = profileList.iterator();
		while (iterator.hasNext()) {
			profile = (UserProfile3) iterator.next();
			// Social entries are listed by each profile's nickname and then added under that owner
			// name.
			entries = server.getStorage().listMessagesByKey(profile.getNickname());
			DataMigrator.importSocialEntries(rs, profile.getNickname(), entries);
		}
		System.out.println(new StringBuilder("Importing social list data of ").append(server.getGroupName()).append(" group is completed!").toString());
	}
	
	private static void importSocialEntries(ChatRouter rs, String ownerUserName, ArrayList entries) {
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			SocialAccount entry;
			rs.addSocialData(ownerUserName, entry = (SocialAccount) iterator.next());
		}
	}

	private static void importPayments(ChatGroup server, ChatRouter rs) {
		if (!server.getSyncer().getVirtualCurrency().isEnabled()) {
			return;
		}
		System.out.println(new StringBuilder("Importing payment data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		PaymentRecord record;
		ReportSearchCriteria searchCondition = new ReportSearchCriteria();
		// The limit is set to Integer.MAX_VALUE, so the search is not capped below that; the other
		// log imports use the same setting.
		searchCondition.setLimit(Integer.MAX_VALUE);
		ArrayList results = server.getStorage().listPaymentLogs(searchCondition);
		Iterator iterator = results.iterator();
		while (iterator.hasNext()) {
			record = (PaymentRecord) iterator.next();
			rs.addPaymentLog(record);
		}
		System.out.println(new StringBuilder("Importing payment data of ").append(server.getGroupName()).append(" group is completed, totally imported ").append(results.size()).append(" records!").toString());
	}

	private static void importPayPerMinuteAv(ChatGroup server, ChatRouter rs) {
		// Follows the same pattern as importPayments, but is gated by pay per minute.
		// compactHsqldb runs the room variant before this one.
		if (!server.getSyncer().getPayPerMinute().isEnabled()) {
			return;
		}
		System.out.println(new StringBuilder("Importing pay per minutes av data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		BasicRoomHandler call;
		ReportSearchCriteria searchCondition = new ReportSearchCriteria();
		searchCondition.setLimit(Integer.MAX_VALUE);
		ArrayList results = server.getStorage().listPayPerMinutesAv(searchCondition);
		Iterator iterator = results.iterator();
		while (iterator.hasNext()) {
			call = (BasicRoomHandler) iterator.next();
			rs.addPayPerMinutesAvLog(call);
		}
		System.out.println(new StringBuilder("Importing pay per minutes av data of ").append(server.getGroupName()).append(" group is completed, totally imported ").append(results.size()).append(" records!").toString());
	}
	
	private static void importPayPerMinuteRooms(ChatGroup server, ChatRouter rs) {
		if (!server.getSyncer().getPayPerMinute().isEnabled()) {
			return;
		}
		System.out.println(new StringBuilder("Importing pay per minutes room data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		ConnectionStats room;
		ReportSearchCriteria searchCondition = new ReportSearchCriteria();
		searchCondition.setLimit(Integer.MAX_VALUE);
		ArrayList results = server.getStorage().getPayPerMinuteRecords(searchCondition);
		Iterator iterator = results.iterator();
		while (iterator.hasNext()) {
			room = (ConnectionStats) iterator.next();
			rs.addPayPerMinutesRoomLog(room);
		}
		System.out.println(new StringBuilder("Importing pay per minutes room data of ").append(server.getGroupName()).append(" group is completed, totally imported ").append(results.size()).append(" records!").toString());
	}
	
	private static void importSendGifts(ChatGroup server, ChatRouter rs) {
		// Gated by virtual gifts, this copies each gift send record through addSendGiftLog.
		if (!server.getSyncer().getVirtualGifts().isEnabled()) {
			return;
		}
		System.out.println(new StringBuilder("Importing send gift data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		RequestState gift;
		ReportSearchCriteria searchCondition = new ReportSearchCriteria();
		searchCondition.setLimit(Integer.MAX_VALUE);
		ArrayList results = server.getStorage().getGiftSendList(searchCondition);
		Iterator iterator = results.iterator();
		while (iterator.hasNext()) {
			gift = (RequestState) iterator.next();
			rs.addSendGiftLog(gift);
		}
		System.out.println(new StringBuilder("Importing send gift data of ").append(server.getGroupName()).append(" group is completed, totally imported ").append(results.size()).append(" records!").toString());
	}
	
	private static void importUpgradeMemberships(ChatGroup server, ChatRouter rs) {
		// Runs only when both virtual currency and membership are enabled.
		if (!server.getSyncer().getVirtualCurrency().isEnabled() || !server.getSyncer().getMembership().isEnabled()) {
			return;
		}
		System.out.println(new StringBuilder("Importing upgrade membership data of ").append(server.getGroupName()).append(" group is starting ...").toString());
		Membership membership;
		ReportSearchCriteria searchCondition = new ReportSearchCriteria();
		searchCondition.setLimit(Integer.MAX_VALUE);
		ArrayList results = server.getStorage().getUpgradeMembershipList(searchCondition);
		Iterator iterator = results.iterator();
		while (iterator.hasNext()) {
			membership = (Membership) iterator.next();
			rs.addUpgradeMemberShipLog(membership);
		}
		System.out.println(new StringBuilder("Importing upgrade membership data of ").append(server.getGroupName()).append(" group is completed, totally imported ").append(results.size()).append(" records!").toString());
	}
	
}
