package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.alsara.jchat.metadata.DatabaseScript;

import unnamed.Message2;

/**
 * "FCServer hsqldb" and "FCServer derby": the data of the embedded database (data/flashchat,
 * served on 127.0.0.1:9001 or :10702 as the migrator starts it) is copied into the database that
 * fcserver.xml selects, whose server the import starts (its database kept under data/ too).
 */
class DataMigratorTest {

    private static List<String> query(String url, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    int type = rs.getMetaData().getColumnType(i);
                    // the same text for both engines' booleans and doubles
                    row.append(i > 1 ? "|" : "").append(type == Types.BOOLEAN || type == Types.DOUBLE ? rs.getObject(i) : rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Fills a database with the server's schema and a room, an account, a ban and logs of the default group. */
    static void seed(Connection c, String type) throws Exception {
        try (Statement s = c.createStatement()) {
            for (Message2 table : DatabaseScript.getDatabaseScript(type).getChildren()) {
                for (Message2 sql : table.findChild("sql-list").getChildren()) {
                    for (Message2 statement : sql.getChildren()) {
                        s.execute(statement.getType());
                    }
                }
            }
            s.execute("insert into users(chat_group_id,user_name,password,email,credits) values(1,'alice','secret','a@b.c',25)");
            s.execute("insert into room(chat_group_id,name,max_user,des,owner,password,member_only,welcome_message,enable,uuid,sequence,create_time,room_type,xml_data)"
                    + " values(1,'Lobby',50,'main room','amy','pw',true,'hi all',true,'0b5c7a4e-1',1,1,0,'')");
            s.execute("insert into payment_log(chat_group_id,user_name,user_level,transaction_id,order_id,credits_amount,cash_amount,operator_type,operator_name,date_time,verfied_date_time,refund_date_time,status)"
                    + " values(1,'alice',0,'t-1','o-1',100,9.5,0,'paypal',1000,2000,0,1)");
            s.execute("insert into send_gift_log(chat_group_id,transaction_id,room_id,gift_category_id,gift_category_name,gift_id,gift_name,credits,"
                    + "to_user_commission_credits,thumbnail_url,url,description,duration,gifts_amount,user_name,user_level,credits_amount,to_user_name,"
                    + "to_user_level,to_user_commission_credits_amount,date_time) values(1,'t-2',1,'c1','flowers','g1','rose',5,1,'t.png','r.swf','red',3,2,"
                    + "'alice',0,10,'bob',0,2,3000)");
            s.execute("insert into upgrade_member_ship_log(chat_group_id,transaction_id,room_id,user_group_name,credits,duration,user_name,user_level,"
                    + "credits_amount,to_user_name,to_user_level,date_time) values(1,'t-3','1','vip',50,30,'alice',0,50,'alice',0,4000)");
            s.execute("insert into ban_list(chat_group_id,xml_data) values(1,'<bl><b un=\"bob\" st=\"1\" d=\"0\" mt=\"0\"/></bl>')");
        }
    }

    /** Runs "FCServer source" over a seeded source database and checks what reached the target. */
    private static void migrate(String source, String targetMode, ServerProcess.Setup setup, String... target) throws Exception {
        try (ServerProcess migrator = new ServerProcess(server -> {
            System.setProperty("derby.stream.error.file", server.dir.resolve("derby.log").toString());
            server.replace("etc/fcserver.xml", "<database-mode>Default</database-mode>", "<database-mode>" + targetMode + "</database-mode>");
            server.replace("etc/groups/default/server.xml", "<virtual-currency enable=\"Off\"", "<virtual-currency enable=\"On\"",
                    "<virtual-gifts enable=\"Off\"", "<virtual-gifts enable=\"On\"", "<upgrade-membership enable=\"Off\"",
                    "<upgrade-membership enable=\"On\"");
            setup.prepare(server);
        }, FreeEditionFCServer.class.getName(), source)) {
            assertTrue(migrator.process().waitFor(180, TimeUnit.SECONDS), migrator.console());
            String console = migrator.console();
            assertTrue(console.contains("Data transfer is completed!"), console);
            assertEquals(List.of("alice|secret|a@b.c|25"),
                    query(target[0], "select user_name,password,email,credits from users where chat_group_id=1"), console);
            assertEquals(List.of("default"), query(target[0], "select group_name from chat_group"), console);
            assertEquals(List.of("Lobby|50|main room|amy|pw|true|true"),
                    query(target[0], "select name,max_user,des,owner,password,member_only,enable from room where chat_group_id=1"), console);
            assertEquals(List.of("alice|t-1|o-1|100|9.5|paypal|1000|2000|1"), query(target[0],
                    "select user_name,transaction_id,order_id,credits_amount,cash_amount,operator_name,date_time,verfied_date_time,status from payment_log where chat_group_id=1"), console);
            assertEquals(List.of("t-2|1|c1|flowers|g1|rose|5|1|t.png|r.swf|red|3|2|alice|10|bob|2|3000"), query(target[0], "select transaction_id,room_id,"
                    + "gift_category_id,gift_category_name,gift_id,gift_name,credits,to_user_commission_credits,thumbnail_url,url,description,duration,"
                    + "gifts_amount,user_name,credits_amount,to_user_name,to_user_commission_credits_amount,date_time from send_gift_log"), console);
            assertEquals(List.of("t-3|vip|50|30|alice|50|alice|4000"), query(target[0], "select transaction_id,user_group_name,credits,"
                    + "duration,user_name,credits_amount,to_user_name,date_time from upgrade_member_ship_log"), console);
            List<String> bans = query(target[0], "select xml_data from ban_list where chat_group_id=1");
            assertEquals(1, bans.size(), console);
            assertTrue(bans.get(0).contains("un=\"bob\""), bans.get(0));
        }
    }

    /** Points Derby.xml at the database server port of fcserver.xml. */
    private static void derbyPort(ServerProcess server) throws java.io.IOException {
        Matcher port = Pattern.compile("<database-server enable=\"on\" ip=\"127.0.0.1\" port=\"(\\d+)\"")
                .matcher(Files.readString(server.dir.resolve("etc/fcserver.xml")));
        assertTrue(port.find());
        server.replace("etc/Derby.xml", ":10702/", ":" + port.group(1) + "/");
    }

    /** Seeds the embedded HSQLDB database of the working directory, served where the migrator starts it (9001). */
    private static void hsqldbSource(ServerProcess server) throws java.io.IOException {
        Path etc = server.dir.resolve("etc");
        Files.writeString(etc.resolve("DefaultDB.xml"),
                Files.readString(etc.resolve("DefaultDB.xml")).replaceAll("127\\.0\\.0\\.1:\\d+/", "127.0.0.1:9001/"));
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:file:" + server.dir.resolve("data/flashchat") + ";shutdown=true", "SA", "")) {
            seed(c, "hsqldb");
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    /**
     * Starts the chat server in the given database mode on the transferred data (the setup brings
     * it): the transferred account and a newly registered one log in, and admin "boss" adds a room,
     * whose first try gets the id after the transferred room's, talks in it and finds the talk in
     * the message log list (RMLL) and both accounts in the paged user list (RUI).
     */
    private static void serveAfterTransfer(String mode, ServerProcess.Setup setup) throws Exception {
        try (ServerProcess chat = new ServerProcess(server -> {
            server.replace("etc/fcserver.xml", "<database-mode>Default</database-mode>", "<database-mode>" + mode + "</database-mode>");
            server.replace("etc/groups/default/server.xml", "<admin/>", "<admin><user name=\"boss\" passwd=\"pw\" md5=\"Off\"/></admin>",
                    "<downward-compatibility enable=\"Off\"/>", "<downward-compatibility enable=\"On\"/>",
                    "<public-message enable=\"Off\"", "<public-message enable=\"On\"");
            setup.prepare(server);
        }, FreeEditionFCServer.class.getName())) {
            chat.awaitListening(120_000);
            try (ServerProcess.Client user = chat.connect(); ServerProcess.Client boss = chat.connect()) {
                user.send(ChatServerTest.INIT);
                user.receive("Init");
                user.send("<RGST un=\"newbie\" pwd=\"secret2\"/>");
                assertTrue(user.receive("RGST").contains(" r=\"0\""), chat.console());
                for (String account : new String[] {"newbie\" passwd=\"secret2", "alice\" passwd=\"secret"}) {
                    user.send("<Login userid=\"" + account + "\"/>");
                    String login = user.receive("Login");
                    assertTrue(login.contains(" result=\"0\""), login);
                }
                boss.send("<Init g=\"default\" v=\"7.8.0-0608\" d=\"localhost\" chatmode=\"4\"/>");
                boss.receive("Init");
                boss.send("<Login userid=\"boss\" passwd=\"pw\"/>");
                assertTrue(boss.receive("Login").contains(" result=\"5\""));
                boss.send("<AddRoom name=\"hall\"/>");
                String added = boss.receive("AddRoom");
                assertTrue(added.contains(" result=\"0\"") && added.contains(" id=\"2\""), added + chat.console());
                boss.send("<Enter room=\"2\"/>");
                assertTrue(boss.receive("Enter").contains(" r=\"0\""));
                boss.send("<TalkMsg msg=\"moved talk\"/>");
                String messages = "";
                for (int i = 0; i < 30 && !messages.contains("<ml "); i++) {
                    Thread.sleep(1000);
                    boss.send("<RMLL mkw=\"moved talk\"/>");
                    messages = boss.receive("RMLL");
                }
                assertTrue(messages.contains(" m=\"moved talk\""), messages);
                boss.send("<RUI/>");
                String users = boss.receive("RUI");
                assertTrue(users.contains(" trn=\"2\"") && users.contains(" un=\"alice\"") && users.contains(" un=\"newbie\""), users);
            }
        }
    }

    @Test
    void copiesTheEmbeddedHsqldbDatabaseIntoTheConfiguredOne() throws Exception {
        String[] target = new String[1];
        try {
            migrate("hsqldb", "Derby", server -> {
                derbyPort(server);
                target[0] = "jdbc:derby:" + server.dir.resolve("data/flashchat");
                hsqldbSource(server);
            }, target);
        } finally {
            try {
                DriverManager.getConnection(target[0] + ";shutdown=true");
            } catch (java.sql.SQLException closed) {
                // Derby reports a shut-down database by an exception
            }
        }
        Path data = Path.of(target[0].substring("jdbc:derby:".length())).getParent();
        serveAfterTransfer("Derby", server -> {
            derbyPort(server);
            try (java.util.stream.Stream<Path> files = Files.walk(data)) {
                for (Path from : (Iterable<Path>) files::iterator) {
                    Files.copy(from, server.dir.resolve("data").resolve(data.relativize(from).toString()));
                }
            }
        });
    }

    /** The same into MySQL (database-mode Mysql, etc/Mysql.xml), on the MariaDB server that .ci/run starts. */
    @Test
    void copiesTheEmbeddedHsqldbDatabaseIntoMysql() throws Exception {
        String database = ServerProcess.mariadbDatabase();
        migrate("hsqldb", "Mysql", server -> {
            server.mysql("etc/Mysql.xml", database);
            hsqldbSource(server);
        }, "jdbc:mysql://" + ServerProcess.MARIADB + "/" + database + "?user=chat&password=chat&transformedBitIsBoolean=true");
        serveAfterTransfer("Mysql", server -> server.mysql("etc/Mysql.xml", database));
    }

    @Test
    void copiesTheEmbeddedDerbyDatabaseIntoTheConfiguredOne() throws Exception {
        String[] target = new String[1];
        migrate("derby", "Default", server -> {
            target[0] = "jdbc:hsqldb:file:" + server.dir.resolve("data/flashchat") + ";shutdown=true;user=SA";
            String derby = "jdbc:derby:" + server.dir.resolve("data/flashchat");
            try (Connection c = DriverManager.getConnection(derby + ";create=true")) {
                seed(c, "derby");
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            try {
                DriverManager.getConnection(derby + ";shutdown=true");
            } catch (java.sql.SQLException closed) {
                // shut down, so that the migrator's Derby server can open it
            }
        }, target);
    }
}
