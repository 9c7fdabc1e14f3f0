package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The HTTP pages, the group and server APIs, the static files, uploads and downloads and the
 * comet path, as a web page, a CMS or the admin tools reach them. The group's API password is
 * "grouppw", the server's "hostpw"; both answer only 127.0.0.1.
 */
class HttpApiTest {

    private static final String GROUP = "?group=default&apipwd=grouppw";

    /** Image bytes holding line ends, a byte over 127 and a "%" that is no escape of a query string. */
    private static final byte[] PNG = "\u0089PNG\r\n\u001a\n%zz line two\r\n\u00ff end".getBytes(StandardCharsets.ISO_8859_1);

    private static ServerProcess server;
    private static Path docRoot;
    private static boolean roomLoaded;

    @BeforeAll
    static void start() throws Exception {
        server = new ServerProcess(s -> {
            // a document root that does not exist yet, as ../client on a clean checkout
            docRoot = s.dir.resolve("htdocs");
            s.replace("etc/fcserver.xml", "documentRoot=\"\"", "documentRoot=\"" + docRoot + "\"",
                    "<file-allow-access/>", "<file-allow-access><ip>127.0.0.1</ip></file-allow-access>", "<super-admin/>",
                    "<super-admin/><allow-access-from password=\"hostpw\"><ip>127.0.0.1</ip></allow-access-from>");
            s.replace("etc/groups/default/server.xml", "<auth-password/>", "<auth-password>grouppw</auth-password>",
                    "<downward-compatibility enable=\"Off\"", "<downward-compatibility enable=\"On\"",
                    "<custom-room-logo enable=\"Off\"", "<custom-room-logo enable=\"On\"",
                    "<video-screenshot enable=\"Off\"", "<video-screenshot enable=\"On\"",
                    "<custom-avatar enable=\"Off\"", "<custom-avatar enable=\"On\"",
                    "<file-transfer enable=\"Off\"", "<file-transfer enable=\"On\"",
                    "<image-transfer enableLobby=\"Off\"", "<image-transfer enableLobby=\"On\"",
                    "<new-post-notifier enable=\"Off\"", "<new-post-notifier enable=\"On\"",
                    "<user-groups/>", "<user-groups></user-groups>");
            s.replace("etc/groups/default/server.xml", "<user-groups>", "<user-groups>" + ServerProcess.userGroup("vip", "Off"));
        }, FreeEditionFCServer.class.getName());
        server.awaitListening(120_000);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** SQL on the server's own database, as a site sharing it would run; the text of a query's first row. */
    private static String sql(String... statements) throws Exception {
        String xml = Files.readString(server.dir.resolve("etc/DefaultDB.xml"));
        Matcher url = Pattern.compile("<jdbc-url>(.*)</jdbc-url>").matcher(xml);
        assertTrue(url.find());
        String row = null;
        try (Connection db = DriverManager.getConnection(url.group(1), "SA", ""); Statement st = db.createStatement()) {
            for (String statement : statements) {
                if (st.execute(statement)) {
                    ResultSet rs = st.getResultSet();
                    row = rs.next() ? rs.getString(1) : null;
                }
            }
        }
        return row;
    }

    /** The room "Lobby" (id 1) stored in the database and loaded by restarting the group. */
    private static synchronized void loadRoom() throws Exception {
        if (!roomLoaded) {
            sql("insert into room(chat_group_id,name,max_user,des,enable,show_type,sequence,member_only,pass_all_message,"
                    + "enable_audio,enable_video,enable_white_board,room_type,create_time,uuid,xml_data,live_show_talk_permission)"
                    + " values(1,'Lobby',20,'first',TRUE,0,1,FALSE,FALSE,FALSE,FALSE,FALSE,0,0,'u1','','')");
            assertEquals("200 0", server.get("/restartgroup.api" + GROUP));
            roomLoaded = true;
        }
    }

    @Test
    void restartAndUpdateRoomReloadRoomsFromTheDatabase() throws Exception {
        assertEquals("404 ", server.get("/restartgroup.api?group=nogroup&apipwd=grouppw"));
        assertEquals("403 ", server.get("/restartgroup.api?group=default&apipwd=wrong"));
        loadRoom();
        String rooms = server.get("/rooms.xml" + GROUP);
        assertTrue(rooms.startsWith("200 <rooms><room id=\"1\" name=\"Lobby\" count=\"0\" max=\"20\" desc=\"first\""), rooms);
        rooms = server.get("/rooms.js" + GROUP);
        assertTrue(rooms.startsWith("200 var rooms=[{") && rooms.contains("\"name\":\"Lobby\""), rooms);

        sql("update room set des='second' where room_id=1");
        assertEquals("403 ", server.get("/updateroom.api?group=default&apipwd=wrong&roomid=1"));
        assertEquals("200 0", server.get("/updateroom.api" + GROUP + "&roomid=1"));
        assertTrue(server.get("/rooms.xml" + GROUP).contains(" desc=\"second\""));
        sql("update room set des='first' where room_id=1");
        assertEquals("200 0", server.get("/updateroom.api" + GROUP + "&roomid=1"));
    }

    @Test
    void pagesOfTheGroupAndOfARoom() throws Exception {
        loadRoom();
        assertEquals("200 <roombroadcasters/>", server.get("/roombroadcasters.xml" + GROUP + "&roomid=1"));
        assertEquals("200 var roombroadcasters=[];", server.get("/roombroadcasters.js" + GROUP + "&roomid=1"));
        assertEquals("404 ", server.get("/roomonlineusers.xml" + GROUP + "&roomid=9"));
        assertEquals("404 ", server.get("/roombroadcasters.js" + GROUP + "&roomid=9"));
        assertEquals("200 <camshow/>", server.get("/camshow.xml" + GROUP));
        assertEquals("200 var camshow=[];", server.get("/camshow.js" + GROUP));
        // cn counts the group's connections, ln the logged-in users (comet sessions of other tests stay until their timeout);
        // a connection of another test that closes meanwhile changes cn, so the count is taken again
        for (int attempt = 1; ; attempt++) {
            Matcher before = Pattern.compile("cn=\"(\\d+)\"").matcher(server.get("/online.xml" + GROUP));
            assertTrue(before.find());
            int channels = Integer.parseInt(before.group(1)) + 1;
            try (ServerProcess.Client client = server.connect()) {
                client.send(ChatServerTest.INIT);
                client.receive("Init");
                String online = server.get("/online.xml" + GROUP);
                String js = server.get("/online.js" + GROUP);
                if (attempt < 5 && !(online.contains(" cn=\"" + channels + "\"") && js.contains("\"cn\":" + channels))) {
                    Thread.sleep(500);
                    continue;
                }
                assertTrue(online.startsWith("200 <online cn=\"" + channels + "\" ln=\"") && online.endsWith(" rn=\"1\"/>"), online);
                assertTrue(js.startsWith("200 var online={") && js.contains("\"cn\":" + channels) && js.contains("\"rn\":1"), js);
                break;
            }
        }
    }

    @Test
    void groupApisRefuseAnUnknownGroupAWrongPasswordAndOtherHosts() throws Exception {
        assertEquals("404 ", server.get("/rooms.xml?group=nogroup&apipwd=grouppw"));
        assertEquals("403 ", server.get("/rooms.xml?group=default&apipwd=wrong"));
        assertEquals("403 ", server.get("/online.js?group=default"));
        assertEquals("403 ", server.get("/broadcast.api?group=default&apipwd=wrong&msg=hi"));
        assertEquals("403 ", server.get("/ban.api?group=default&apipwd=wrong&username=bob"));
        // the right password from an address not in server-api/allow-access-from
        String reply = getFrom("127.0.0.2", "/rooms.xml" + GROUP);
        assertTrue(reply.startsWith("HTTP/1.1 403"), reply);
        reply = getFrom("127.0.0.2", "/superadminlist.js?apipwd=hostpw");
        assertTrue(reply.startsWith("HTTP/1.1 403"), reply);
    }

    @Test
    void broadcastAndSystemMessageReachTheGroupAndCustomMessageNeedsATarget() throws Exception {
        loadRoom();
        try (ServerProcess.Client client = server.connect()) {
            client.send(ChatServerTest.INIT);
            client.receive("Init");
            assertEquals("200 0", server.get("/broadcast.api" + GROUP + "&msg=hello"));
            assertEquals("<Announcement userid=\"admin\" msg=\"hello\"/>", client.receive("Announcement"));
            assertEquals("200 0", server.get("/systemmessage.api" + GROUP + "&msg=notice&b=1&c=0xff0000"));
            assertEquals("<RobotMessage msg=\"notice\" b=\"1\" u=\"0\" i=\"0\" c=\"0xff0000\" s=\"12\"/>", client.receive("RobotMessage"));
        }
        assertEquals("200 0", server.get("/broadcast.api" + GROUP + "&msg=hi&roomid=1"));
        assertEquals("200 1", server.get("/broadcast.api" + GROUP + "&msg=hi&roomid=9"));
        assertEquals("200 0", server.get("/systemmessage.api" + GROUP + "&msg=hi&roomid=1"));
        assertEquals("200 1", server.get("/systemmessage.api" + GROUP + "&msg=hi&roomid=9"));
        assertTrue(server.get("/systemmessage.api" + GROUP).startsWith("404"));
        assertEquals("200 0", server.get("/custommessage.api" + GROUP + "&msg=hi&roomid=1"));
        assertEquals("200 1", server.get("/custommessage.api" + GROUP + "&msg=hi&roomid=9"));
        assertEquals("200 1", server.get("/custommessage.api" + GROUP + "&msg=hi&p=1&destusername=nobody"));
    }

    @Test
    void roomPagesAndCustomMessagesReachAMemberOfTheRoom() throws Exception {
        loadRoom();
        assertEquals("200 <roomonlineusers/>", server.get("/roomonlineusers.xml" + GROUP + "&roomid=1"));
        assertEquals("200 var roomonlineusers=[];", server.get("/roomonlineusers.js" + GROUP + "&roomid=1"));
        try (ServerProcess.Client amy = login("amy")) {
            amy.send("<Enter room=\"1\"/>");
            assertTrue(amy.receive("Enter").contains(" r=\"0\""));
            assertEquals("200 <roomonlineusers><user name=\"amy\" nickname=\"amy\"/></roomonlineusers>",
                    server.get("/roomonlineusers.xml" + GROUP + "&roomid=1"));
            assertEquals("200 var roomonlineusers=[{\"name\":\"amy\",\"nickname\":\"amy\"}];",
                    server.get("/roomonlineusers.js" + GROUP + "&roomid=1"));
            assertTrue(server.get("/rooms.xml" + GROUP).contains(" name=\"Lobby\" count=\"1\""));

            assertEquals("200 0", server.get("/custommessage.api" + GROUP + "&roomid=1&msg=hey&x=1"));
            assertEquals("<CustomMsg roomid=\"1\" owner_uid=\"admin\" owner_nick=\"admin\" dest_uid=\"\" dest_nick=\"\" msg=\"hey\""
                    + " p=\"0\" x=\"1\"/>", amy.receive("CustomMsg"));
            assertEquals("200 0", server.get("/custommessage.api" + GROUP + "&msg=psst&p=1&destusername=amy&username=bot"));
            assertEquals("<CustomMsg roomid=\"1\" owner_uid=\"bot\" owner_nick=\"admin\" dest_uid=\"amy\" dest_nick=\"\" msg=\"psst\""
                    + " p=\"1\"/>", amy.receive("CustomMsg"));
            assertEquals("200 0", server.get("/systemmessage.api" + GROUP + "&msg=room+notice&roomid=1"));
            String robot = amy.receive("RobotMessage");
            assertTrue(robot.contains(" msg=\"room notice\"") && robot.contains(" msrid=\"1\""), robot);
        }
    }

    /** A guest logged in to the default group. */
    private static ServerProcess.Client login(String name) throws IOException {
        ServerProcess.Client client = server.connect();
        client.send(ChatServerTest.INIT);
        client.receive("Init");
        client.send("<Login userid=\"" + name + "\" passwd=\"\"/>");
        String login = client.receive("Login");
        assertTrue(login.contains(" result=\"0\""), login);
        return client;
    }

    @Test
    void banAndChangeUserGroupWriteTheDatabase() throws Exception {
        assertEquals("200 0", server.get("/ban.api" + GROUP + "&username=bob&duration=600000&reason=spam"));
        String bans = sql("select xml_data from ban_list where chat_group_id=1");
        assertTrue(bans.contains("un=\"bob\"") && bans.contains("d=\"600000\"") && bans.contains("rs=\"spam\""), bans);
        assertEquals("200 1", server.get("/ban.api" + GROUP));
        // an online user is disconnected and refused at the next login
        try (ServerProcess.Client dave = login("dave")) {
            assertEquals("200 0", server.get("/ban.api" + GROUP + "&username=dave&duration=600000"));
            assertThrows(IOException.class, () -> dave.receive("NoSuchMessage"));
        }
        try (ServerProcess.Client again = server.connect()) {
            again.send(ChatServerTest.INIT);
            again.receive("Init");
            again.send("<Login userid=\"dave\" passwd=\"\"/>");
            assertTrue(again.receive("Login").contains(" result=\"2\""));
        }

        sql("insert into users(chat_group_id,user_name,password,user_group) values(1,'carol','x','register')");
        assertEquals("200 0", server.get("/changeusergroup.api" + GROUP + "&username=carol&usergroup=vip&expiry=0"));
        assertEquals("vip", sql("select user_group from users where user_name='carol'"));
        assertEquals("200 1", server.get("/changeusergroup.api" + GROUP + "&username=carol&usergroup=nosuch"));
        assertEquals("200 1", server.get("/changeusergroup.api" + GROUP + "&username=nobody&usergroup=vip"));
        assertEquals("vip", sql("select user_group from users where user_name='carol'"));
    }

    @Test
    void superAdminsAreAddedListedEditedAndRemoved() throws Exception {
        assertEquals("200 var superadminlist=[];", server.get("/superadminlist.js?apipwd=hostpw"));
        assertEquals("403 ", server.get("/superadminlist.js?apipwd=wrong"));
        assertEquals("200 1", server.get("/addsuperadmin.api?apipwd=wrong&username=boss&password=pw"));
        assertEquals("200 0", server.get("/addsuperadmin.api?apipwd=hostpw&username=boss&password=pw"));
        assertEquals("200 1", server.get("/addsuperadmin.api?apipwd=hostpw&username=boss&password=other"));
        assertEquals("200 var superadminlist=[{\"name\":\"boss\"}];", server.get("/superadminlist.js?apipwd=hostpw"));
        assertEquals("200 <superadminlist><user name=\"boss\"/></superadminlist>", server.get("/superadminlist.xml?apipwd=hostpw"));

        assertEquals("200 0", server.get("/editsuperadmin.api?apipwd=hostpw&username=boss&password=pw2"));
        // md5 of "pw2"
        assertTrue(Files.readString(server.dir.resolve("etc/fcserver.xml")).contains("passwd=\"6d5779b9b85bd4f11e44c9772e0de602\""));
        assertEquals("200 1", server.get("/editsuperadmin.api?apipwd=hostpw&username=nobody&password=pw2"));

        assertEquals("200 0", server.get("/delsuperadmin.api?apipwd=hostpw&username=boss"));
        assertEquals("200 1", server.get("/delsuperadmin.api?apipwd=hostpw&username=boss"));
        assertEquals("200 var superadminlist=[];", server.get("/superadminlist.js?apipwd=hostpw"));
        assertFalse(Files.readString(server.dir.resolve("etc/fcserver.xml")).contains("boss"));
    }

    @Test
    void updateServerConfigurationRestartsTheGroupWithTheStoredFile() throws Exception {
        Path config = server.dir.resolve("etc/groups/default/server.xml");
        String text = Files.readString(config);
        Files.writeString(config, text.replace("<auth-password>grouppw</auth-password>", "<auth-password>newpw</auth-password>"));
        try {
            assertEquals("403 ", server.get("/rooms.xml?group=default&apipwd=newpw"));
            assertEquals("403 ", server.get("/updateserverconfiguration.api?group=default&apipwd=wrong"));
            assertEquals("200 0", server.get("/updateserverconfiguration.api" + GROUP));
            assertTrue(server.get("/rooms.xml?group=default&apipwd=newpw").startsWith("200 <rooms"));
            assertEquals("403 ", server.get("/rooms.xml" + GROUP));
        } finally {
            Files.writeString(config, Files.readString(config).replace("<auth-password>newpw</auth-password>",
                    "<auth-password>grouppw</auth-password>"));
            assertEquals("200 0", server.get("/updateserverconfiguration.api?group=default&apipwd=newpw"));
        }
        assertEquals("404 ", server.get("/updateserverconfiguration.api?group=nogroup"));
    }

    @Test
    void newPostNotifierStaysClosedWithoutItsModule() throws Exception {
        // enabled in server.xml, but the free edition has no post notifier module
        assertEquals("403 ", server.get("/123flashchat_new_post_notifier.api?group=default&password=&title=t"));
        assertEquals("404 ", server.get("/123flashchat_new_post_notifier.api?group=nogroup"));
    }

    @Test
    void everyUploadHandlerRegistersInTheDocumentRootTheStartMakes() throws Exception {
        for (String folder : new String[] {"upload", "avatar", "roomlogo", "videoscreenshot"}) {
            assertTrue(Files.exists(docRoot.resolve(folder + "/index.html")), folder);
        }
        assertFalse(server.console().contains("Init http server"), server.console());
        assertFalse(Files.readString(server.dir.resolve("logs/error.log")).contains("can't create"));
    }

    @Test
    void fileServiceServesTheDocumentRoot() throws Exception {
        Files.createDirectories(docRoot.resolve("css"));
        Files.writeString(docRoot.resolve("index.html"), "welcome");
        Files.writeString(docRoot.resolve("css/site.css"), "body{}");
        Files.write(docRoot.resolve("css/dot.png"), PNG);
        assertEquals("200 welcome", server.get("/"));
        // each file with its own content type
        assertEquals("text/html; charset=UTF-8", open("/").getContentType());
        assertEquals("image/png", open("/css/dot.png").getContentType());
        assertEquals("200 body{}", server.get("/css/site.css"));
        assertEquals("404 ", server.get("/css/missing.css"));
        String reply = getFrom("127.0.0.1", "/css/../../etc/fcserver.xml");
        assertTrue(reply.startsWith("HTTP/1.1 403"), reply);
        // a host not in file-allow-access
        reply = getFrom("127.0.0.2", "/css/site.css");
        assertTrue(reply.startsWith("HTTP/1.1 403"), reply);
    }

    @Test
    void uploadsAreStoredAsSentWhereTheModuleAllows() throws Exception {
        byte[] image = PNG;
        assertEquals(200, upload("/roomlogo.upload?g=default", "logo.gif", image));
        assertArrayEquals(image, Files.readAllBytes(docRoot.resolve("roomlogo/default/upload/logo.gif")));
        // served back by the file service
        assertArrayEquals(image, open("/roomlogo/default/upload/logo.gif").getInputStream().readAllBytes());
        assertEquals(200, upload("/roomlogo.upload?g=default&fn=../../named.gif", "logo.gif", image));
        assertTrue(Files.exists(docRoot.resolve("roomlogo/default/upload/named.gif")));
        // the page that posted gets sent on
        assertEquals(302, upload("/roomlogo.upload?g=default&redirect=/done.html", "logo.gif", image));
        assertEquals(403, upload("/roomlogo.upload?g=nogroup", "logo.gif", image));
        // not an image, or over the module's 1024 KB
        assertEquals(403, upload("/roomlogo.upload?g=default", "logo.exe", image));
        assertEquals(403, upload("/roomlogo.upload?g=default", "big.gif", new byte[1025 * 1024]));
        assertFalse(Files.exists(docRoot.resolve("roomlogo/default/upload/logo.exe")));

        // a video screenshot comes as the raw body
        assertEquals(200, post("/videoscreenshot.upload?g=default&fn=shot.jpg", "image/jpeg", image));
        assertArrayEquals(image, open("/videoscreenshot/default/shot.jpg").getInputStream().readAllBytes());

        // enabled in server.xml, but not in the free edition
        assertEquals(403, upload("/avatar.upload?g=default", "a.jpg", image));
        assertEquals(403, upload("/imagetransfer.upload?g=default", "a.jpg", image));
        assertEquals(403, upload("/filetransfer.upload?g=default", "a.txt", image));
    }

    @Test
    void downloadsServeStoredImagesAndTransferredFiles() throws Exception {
        Files.createDirectories(docRoot.resolve("upload/default"));
        Files.writeString(docRoot.resolve("upload/default/pic.jpg"), "image bytes");
        Files.createDirectories(server.dir.resolve("filetransfer/default"));
        Files.writeString(server.dir.resolve("filetransfer/default/doc.txt"), "file bytes");
        assertEquals("200 image bytes", server.get("/imagetransfer.download?g=default&fn=pic.jpg"));
        assertEquals("200 file bytes", server.get("/filetransfer.download?g=default&fn=doc.txt"));
        assertEquals("404 ", server.get("/imagetransfer.download?g=default&fn=none.jpg"));
        assertEquals("404 ", server.get("/filetransfer.download?g=..&fn=etc"));
    }

    @Test
    void cometTunnelCarriesASessionAndHoldsItsMessagesForTheNextRequest() throws Exception {
        String init = comet(ChatServerTest.INIT);
        Matcher sid = Pattern.compile(" sid=\"([^\"]+)\"").matcher(init);
        assertTrue(init.startsWith("200 <Init ") && sid.find(), init);
        String login = comet("<Login sid=\"" + sid.group(1) + "\" userid=\"cora\" passwd=\"\"/>");
        assertTrue(login.startsWith("200 <Login name=\"cora\"") && login.contains(" result=\"0\""), login);
        assertEquals("200 0", server.get("/broadcast.api" + GROUP + "&msg=queued"));
        String ping = "<Ping sid=\"" + sid.group(1) + "\"/>";
        assertEquals("200 " + ping + "\0<Announcement userid=\"admin\" msg=\"queued\"/>\0", comet(ping));
        // Enter's reply (pushed within 2 s) and then the room's talk wait for the next polls
        loadRoom();
        assertEquals("200 ", comet("<Enter sid=\"" + sid.group(1) + "\" room=\"1\"/>"));
        String enter = "";
        for (int i = 0; i < 50 && !enter.contains("<Enter "); i++) {
            Thread.sleep(100);
            enter = comet(ping);
        }
        assertTrue(enter.contains(" room=\"1\" r=\"0\"><room id=\"1\"") && enter.contains("<u name=\"cora\""), enter);
        try (ServerProcess.Client ed = login("ed")) {
            ed.send("<Enter room=\"1\"/>");
            ed.receive("Enter");
            ed.send("<TalkMsg msg=\"hi cora\"/>");
            ed.receive("TalkMsg");
        }
        String talk = comet(ping);
        assertTrue(talk.contains("<TalkMsg msg=\"hi%20cora\""), talk);
        comet("<QuitRoom sid=\"" + sid.group(1) + "\" room=\"1\"/>"); // the room's other tests count its members
    }

    /**
     * One message through the HTTP tunnel, on a connection of its own as the comet transport sends
     * it: the status and the body. The tunnel drops the last character of each message.
     */
    private static String comet(String xml) throws IOException {
        String reply = getFrom("127.0.0.1", "/123flashchat_comet?protocol=" + URLEncoder.encode(xml + "X", StandardCharsets.UTF_8));
        return reply.substring(9, 12) + " " + reply.substring(reply.indexOf("\r\n\r\n") + 4);
    }

    @Test
    void webSocketTakesInitAfterTheHandshake() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", server.httpPort)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(("GET /websocket HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            String head = readUntil(socket, "\r\n\r\n");
            assertTrue(head.startsWith("HTTP/1.1 101"), head);
            // the accept value of RFC 6455's example key
            assertTrue(head.contains("s3pPLMBiTxaQ9kYGzzhZRbK+xOo="), head);
            byte[] payload = ChatServerTest.INIT.getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[6 + payload.length];
            frame[0] = (byte) 0x81;
            frame[1] = (byte) (0x80 | payload.length);
            byte[] mask = {1, 2, 3, 4};
            System.arraycopy(mask, 0, frame, 2, 4);
            for (int i = 0; i < payload.length; i++) {
                frame[6 + i] = (byte) (payload[i] ^ mask[i % 4]);
            }
            out.write(frame);
            int first = socket.getInputStream().read();
            assertEquals(0x81, first);
            int len = socket.getInputStream().read();
            if (len == 126) {
                len = (socket.getInputStream().read() << 8) | socket.getInputStream().read();
            }
            String text = new String(socket.getInputStream().readNBytes(len), StandardCharsets.UTF_8);
            assertTrue(text.startsWith("<Init ") && text.contains(" sid=\""), text);
        }
    }

    private static String readUntil(Socket socket, String end) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (!bytes.toString(StandardCharsets.ISO_8859_1).endsWith(end)) {
            int b = socket.getInputStream().read();
            if (b < 0) {
                break;
            }
            bytes.write(b);
        }
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    /** A raw GET from the given local address; the whole reply. */
    private static String getFrom(String localAddress, String pathAndQuery) throws IOException {
        try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), server.httpPort, InetAddress.getByName(localAddress), 0)) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(("GET " + pathAndQuery + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort + path).openConnection();
    }

    /** A multipart/form-data upload as Flash's FileReference posts it; the status code. */
    private static int upload(String pathAndQuery, String fileName, byte[] data) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("------XyZ\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.write(data);
        body.write("\r\n------XyZ--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return post(pathAndQuery, "multipart/form-data; boundary=----XyZ", body.toByteArray());
    }

    private static int post(String pathAndQuery, String contentType, byte[] body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort + pathAndQuery).openConnection();
        http.setInstanceFollowRedirects(false);
        http.setReadTimeout(10000);
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body);
        }
        return http.getResponseCode();
    }
}
