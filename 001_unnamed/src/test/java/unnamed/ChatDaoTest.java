package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alsara.jchat.ServerBootstrap2;
import com.alsara.jchat.metadata.GroupLog;

/**
 * The database layer as the server start and a group use it: the server pool over the HSQLDB
 * configuration, the schema from hsqldb_script.xml, and a group's users, bans and logs through its
 * storage (ChatRouter over the HSQLDB ChatGroupDao).
 */
class ChatDaoTest {

    private static final String URL = "jdbc:hsqldb:mem:chatdao";

    private static ProxoolConnectionPool pool;
    private static ChatDao dao;

    @BeforeAll
    static void createSchema() {
        // the server JVM runs with --add-opens java.base/java.lang (README) for Proxool's proxies
        ByteBuddyAgent.install().redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(ChatDaoTest.class.getModule())), Set.of(), Map.of());
        // the server's DefaultDB.xml, pointing at an in-memory database of this JVM
        ConfigBus bus = mock(ConfigBus.class);
        doReturn(ServiceContainer.getInstance().getRegistry().parse(("<database><jdbc-driver>org.hsqldb.jdbc.JDBCDriver</jdbc-driver>"
                + "<jdbc-url>" + URL + "</jdbc-url><database-user>SA</database-user><database-password/></database>")
                .getBytes(StandardCharsets.UTF_8))).when(bus).getHsqldbDbConfiguration();
        pool = ChatServer.createDatabasePool("Default", bus);
        ServerBootstrap2.setServerHandler(pool);
        dao = RequestFactory.create(pool);
        assertTrue(dao.updateDatabaseStructure());
    }

    @AfterAll
    static void close() {
        pool.closePool();
    }

    private static List<String> query(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static ChatGroup defaultGroup() {
        UserProfile2 profile = new UserProfile2();
        profile.setRank(5);
        profile.setSessionId(10);
        return new ChatGroup(profile, "1", "default");
    }

    @Test
    void theStructureIsCreatedOnceFromTheScript() throws Exception {
        Message2 script = com.alsara.jchat.metadata.DatabaseScript.getDatabaseScript("hsqldb");
        List<String> tables = query("select lower(table_name) from information_schema.tables where table_schema='PUBLIC'");
        for (Message2 table : script.getChildren()) {
            assertTrue(tables.contains(table.getName()), table.getName() + " in " + tables);
        }
        assertEquals(List.of("1|default|TRUE"), query("select chat_group_id,group_name,enable from chat_group"));
        // a second start changes nothing
        assertTrue(dao.updateDatabaseStructure());
        assertEquals(1, query("select group_name from chat_group").size());
    }

    @Test
    void usersRoundTripThroughTheGroupStorage() throws Exception {
        ChatRouter storage = defaultGroup().getStorage();
        UserRecord record = new UserRecord();
        record.setName("Alice");
        record.setAddress("secret");
        UserProfile3 profile = new UserProfile3();
        assertTrue(storage.createUser(record, profile).isFlag());
        assertFalse(storage.createUser(record, profile).isFlag());
        List<UserRecord> accounts = storage.listChannelMembers(null);
        assertEquals(1, accounts.size());
        assertEquals("alice", accounts.get(0).getName());
        assertEquals("secret", accounts.get(0).getAddress());

        record.setAddress("changed");
        assertTrue(storage.updateUser(record, profile).isFlag());
        assertEquals(List.of("1|alice|changed"), query("select chat_group_id,user_name,password from users"));
        assertTrue(storage.deleteUser("ALICE"));
        assertEquals(0, storage.listChannelMembers(null).size());
    }

    @Test
    void bansAndGroupLogsPersist() throws Exception {
        ChatGroup group = defaultGroup();
        BanReason ban = new BanReason();
        ban.setUserName("bob");
        ban.setReason("spam & <flood>");
        ban.setStartTime(System.currentTimeMillis());
        ban.setDuration(3_600_000L);
        assertEquals(0, group.getSessionManager().addBan(new RangeEntry("bob", null, null), ban));
        ChatGroup reloaded = defaultGroup();
        assertTrue(reloaded.getSessionManager().isBlocked(new RangeEntry("bob", null, null)));
        assertEquals("spam & <flood>", reloaded.getSessionManager().getBans()[0].getReason());
        assertEquals(0, reloaded.getSessionManager().unban(new RangeEntry("bob", null, null)));
        assertFalse(defaultGroup().getSessionManager().isBlocked(new RangeEntry("bob", null, null)));

        group.sendSystemMessage("Reject the connection -- test");
        group.sendSystemMessage("another line");
        assertTrue(group.getStorage().flushGroupLogs());
        TransferStats stats = new TransferStats();
        stats.setLabel("reject%");
        List<GroupLog> logs = group.getStorage().getGroupLogList(stats);
        assertEquals(1, logs.size());
        assertEquals("Reject the connection -- test", logs.get(0).getMessage());
        assertEquals(2, group.getStorage().getGroupLogList(new TransferStats()).size());
    }

    @Test
    void payPerMinuteLogsAreCountedAndListedForTheReceiverOrThePayer() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
            s.executeUpdate("insert into pay_per_minutes_av_log(chat_group_id,user_name,user_level,to_user_name,start_date_time) values(1,'carl',2,'dora',1)");
            s.executeUpdate("insert into pay_per_minutes_room_log(chat_group_id,user_name,user_level,to_user_name) values(1,'carl',2,'dora')");
        }
        ChatRouter storage = defaultGroup().getStorage();
        // dora as the receiver (user name type 2)
        ReportSearchCriteria receiver = new ReportSearchCriteria();
        receiver.setUserName("Dora");
        receiver.setUserNameType(2);
        receiver.setLimit(10);
        assertEquals(1, storage.countPayPerMinutesAv(receiver));
        assertEquals(1, storage.countPayPerMinutesRoom(receiver));
        assertEquals(1, storage.countDistinctPayPerMinutesAvUsers(receiver));
        assertEquals(1, storage.countDistinctPayPerMinutesRoomUsers(receiver));
        assertEquals(1, storage.listPayPerMinutesAv(receiver).size());
        // carl of user level 2, as the payer (user name type 1)
        ReportSearchCriteria payer = new ReportSearchCriteria();
        payer.setUserName("carl");
        payer.setUserLevel(2);
        payer.setUserNameType(1);
        payer.setLimit(10);
        assertEquals(1, storage.countPayPerMinutesAv(payer));
        assertEquals(1, storage.listPayPerMinutesAv(payer).size());
    }
}
