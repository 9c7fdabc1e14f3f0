package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Session;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.apache.log4j.Logger;

import com.alsara.jchat.metadata.AlsaraHtmlLayout;
import com.alsara.jchat.metadata.AlsaraPatternLayout;
import com.alsara.jchat.metadata.AlsaraRollingFileAppender;
import com.sun.net.httpserver.HttpServer;

import unnamed.Log4jConfigWriter;
import unnamed.MailMessage;
import unnamed.AbstractMailSender;
import unnamed.ModuleInitializer;
import unnamed.RoomLogEvent;
import unnamed.SmtpMailSender;
import unnamed.TimeZoneDateFormatter;
import unnamed.TimeZoneOffset;

/**
 * The chat server's clients of outside services, each pointed by its settings at a stand-in on
 * this machine that the test runs: the outside user database and the invitation web service (HTTP),
 * the web messenger and live help servers (NUL-ended XML over TCP), a mail server (SMTP) and a
 * social network (HTTPS, through a proxy).
 */
class OutsideServicesTest {

    private static HttpServer web;
    private static final List<String> webRequests = new CopyOnWriteArrayList<>();
    private static ServerSocket messengerServer;
    private static final List<String> messengerRequests = new CopyOnWriteArrayList<>();
    private static ServerSocket provider;
    private static final List<String> providerRequests = new CopyOnWriteArrayList<>();
    private static ServerProcess server;

    /** The server of these tests: reaches the social networks through the proxy port of its argument and trusts provider.p12. */
    public static final class ProviderProxyServer {
        public static void main(String[] args) throws InterruptedException {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", args[0]);
            System.setProperty("javax.net.ssl.trustStore", "provider.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            FreeEditionFCServer.main(new String[0]);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        provider = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            String request = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery();
            webRequests.add(request);
            // the outside user database accepts "ann" with the password "right" (0) and "root" as an admin (5),
            // refuses the others (1) and fails for "eve"
            String result = request.equals("/auth?u=ann&p=right") ? "0" : request.startsWith("/auth?u=root&") ? "5" : "1";
            byte[] body = result.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(request.startsWith("/auth?u=eve&") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        messengerServer = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread messenger = new Thread(OutsideServicesTest::serveMessenger);
        messenger.setDaemon(true);
        messenger.start();
        String webUrl = "http://127.0.0.1:" + web.getAddress().getPort();
        String messengerAt = "host=\"127.0.0.1\" port=\"" + messengerServer.getLocalPort() + "\"";
        server = new ServerProcess(s -> {
            startProvider(s.dir.resolve("provider.p12"));
            s.replace("etc/fcserver.xml", "documentRoot=\"\"", "documentRoot=\"" + Files.createDirectories(s.dir.resolve("htdocs")) + "\"");
            s.replace("etc/groups/default/server.xml",
                "<integrated-other-database>NONE</integrated-other-database>", "<integrated-other-database>URL</integrated-other-database>",
                "<admin/>", "<admin><user name=\"boss\" passwd=\"secret\" md5=\"Off\"/></admin>",
                "<auth-url charset=\"UTF-8\"/>", "<auth-url charset=\"UTF-8\">" + webUrl + "/auth?u=%username%&amp;p=%password%</auth-url>",
                "<downward-compatibility enable=\"Off\"/>", "<downward-compatibility enable=\"On\"/>",
                "<user-group name=\"default\"><user-permission ", "<user-group name=\"default\"><user-permission enableSocialConnect=\"On\" ",
                "<message-logs type=\"0\">", "<message-logs type=\"2\">",
                "<public-message enable=\"Off\"", "<public-message enable=\"On\"", "url=\"\" button=\"Off\"", "url=\"logs\" button=\"On\"",
                "<private-message enable=\"Off\"", "<private-message enable=\"On\"",
                "<im-friends-invitation enable=\"Off\" email=\"Off\" im=\"Off\"", "<im-friends-invitation enable=\"On\" email=\"Off\" im=\"On\"",
                "webservice=\"\" invitationTimeInterval=\"0\"", "webservice=\"" + webUrl + "/invite\" invitationTimeInterval=\"600\"",
                "<livehelp enable=\"Off\" host=\"\" port=\"0\">", "<livehelp enable=\"On\" " + messengerAt + ">",
                "<webmessenger enable=\"Off\" host=\"\" port=\"0\"", "<webmessenger enable=\"On\" " + messengerAt,
                "<social-connect enable=\"Off\" domain=\"\"", "<social-connect enable=\"On\" domain=\"chat.example.com\"",
                "<facebook enable=\"Off\" apiKey=\"\" apiSecret=\"\"", "<facebook enable=\"On\" apiKey=\"key1\" apiSecret=\"secret1\"");
        }, ProviderProxyServer.class.getName(), String.valueOf(provider.getLocalPort()));
        server.awaitListening(120_000);
        try (ServerProcess.Client admin = loginAsAdmin()) {
            admin.send("<AddRoom name=\"lobby\" max=\"50\"><audio enable=\"0\"/><video enable=\"0\"/><wb enable=\"0\"/></AddRoom>");
            assertTrue(admin.receive("AddRoom").contains(" result=\"0\""));
        }
    }

    private static ServerProcess.Client loginAsAdmin() throws Exception {
        ServerProcess.Client admin = server.connect();
        admin.send("<Init g=\"default\" v=\"7.8.0-0608\" d=\"localhost\" chatmode=\"4\"/>");
        admin.receive("Init");
        admin.send("<Login userid=\"boss\" passwd=\"secret\"/>");
        assertTrue(admin.receive("Login").contains(" result=\"5\""));
        return admin;
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        web.stop(0);
        messengerServer.close();
        provider.close();
    }

    /** Makes the stand-in's key (for api.twitter.com) and starts it: an HTTPS proxy that answers every request with a request token. */
    private static void startProvider(Path keys) throws java.io.IOException {
        try {
            new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keystore",
                    keys.toString(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=api.twitter.com",
                    "-ext", "san=dns:api.twitter.com").inheritIO().start().waitFor();
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(KeyStore.getInstance(keys.toFile(), "secret".toCharArray()), "secret".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            Thread thread = new Thread(() -> serveProvider(tls));
            thread.setDaemon(true);
            thread.start();
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    private static void serveProvider(SSLContext tls) {
        while (!provider.isClosed()) {
            try (Socket socket = provider.accept()) {
                BufferedReader proxy = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder request = new StringBuilder(proxy.readLine());
                while (!proxy.readLine().isEmpty()) { } // the client waits for the tunnel before it says more
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                try (Socket secure = tls.getSocketFactory().createSocket(socket, null, false)) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(secure.getInputStream(), StandardCharsets.UTF_8));
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        request.append('\n').append(line);
                    }
                    providerRequests.add(request.toString());
                    byte[] body = "oauth_token=tok&oauth_token_secret=sec&oauth_callback_confirmed=true".getBytes(StandardCharsets.UTF_8);
                    OutputStream out = secure.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                    out.flush();
                }
            } catch (Exception e) {
                // next connection
            }
        }
    }

    /** The web messenger and live help stand-in: accepts what it is sent (WMIF, LHIF) with r 0. */
    private static void serveMessenger() {
        while (!messengerServer.isClosed()) {
            try (Socket socket = messengerServer.accept()) {
                String request = new ServerProcess.Client(socket).receive();
                messengerRequests.add(request);
                String reply = request.startsWith("<WMIF") ? "<WMIF r=\"0\"><si ha=\"127.0.0.1\" hp=\"8443\"/></WMIF>" : "<LHIF r=\"0\"/>";
                OutputStream out = socket.getOutputStream();
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.write(0);
                out.flush();
                Thread.sleep(500);
            } catch (Exception e) {
                // next connection
            }
        }
    }

    private static String init(ServerProcess.Client client) throws Exception {
        client.send(ChatServerTest.INIT);
        return client.receive("Init");
    }

    private static String login(ServerProcess.Client client, String user, String password) throws Exception {
        init(client);
        client.send("<Login userid=\"" + user + "\" passwd=\"" + password + "\"/>");
        return client.receive("Login");
    }

    /** A guest that has entered the first room; returns the room key. */
    private static String enterAsGuest(ServerProcess.Client client, String name) throws Exception {
        String reply = init(client);
        Matcher room = Pattern.compile("<room id=\"([^\"]+)\"").matcher(reply);
        assertTrue(room.find(), reply);
        client.send("<Login userid=\"" + name + "\" passwd=\"\"/>");
        String login = client.receive("Login");
        assertTrue(login.contains(" result=\"0\""), login);
        client.send("<Enter room=\"" + room.group(1) + "\"/>");
        String enter = client.receive("Enter");
        assertTrue(enter.contains(" r=\"0\""), enter);
        return room.group(1);
    }

    @Test
    void theOutsideDatabaseChecksALogin() throws Exception {
        try (ServerProcess.Client client = server.connect()) {
            String reply = login(client, "ann", "right");
            assertTrue(reply.contains(" result=\"0\""), reply);
        }
        assertTrue(webRequests.contains("/auth?u=ann&p=right"), webRequests.toString());
        try (ServerProcess.Client client = server.connect()) {
            String reply = login(client, "bob", "wrong");
            assertTrue(reply.startsWith("<Login result=\"1\""), reply);
        }
        // an admin of the outside database who is not one of the group's admins
        try (ServerProcess.Client client = server.connect()) {
            String reply = login(client, "root", "any");
            assertTrue(reply.contains(" result=\"5\""), reply);
        }
        // the outside database fails: an error (3)
        try (ServerProcess.Client client = server.connect()) {
            String reply = login(client, "eve", "any");
            assertTrue(reply.startsWith("<Login result=\"3\""), reply);
        }
    }

    /**
     * A group whose logins a MySQL user table checks (integrated-other-database mysql and the
     * group's database/Mysql.xml), on the MariaDB server that .ci/run starts.
     */
    @Test
    void aMysqlUserTableChecksTheLoginsOfAGroup() throws Exception {
        String database = ServerProcess.mariadbDatabase("create table members(name varchar(64),pass varchar(64))",
                "insert into members values('mia','right')");
        try (ServerProcess group = new ServerProcess(s -> {
            Path file = Files.createDirectories(s.dir.resolve("etc/groups/default/database")).resolve("Mysql.xml");
            Files.writeString(file, Files.readString(s.dir.resolve("etc/Mysql.xml")).replace("<connection-pool/>", "<connection-pool/>"
                    + "<user-table>members</user-table><username-field>name</username-field><password-field>pass</password-field>"));
            s.mysql("etc/groups/default/database/Mysql.xml", database);
            s.replace("etc/groups/default/server.xml", "<integrated-other-database>NONE<", "<integrated-other-database>mysql<",
                    "<admin/>", "<admin><user name=\"boss\" passwd=\"secret\" md5=\"Off\"/></admin>",
                    "<downward-compatibility enable=\"Off\"/>", "<downward-compatibility enable=\"On\"/>");
        }, FreeEditionFCServer.class.getName())) {
            group.awaitListening(120_000);
            for (String[] attempt : new String[][] {{"mia", "right", "0"}, {"mia", "wrong", "1"}, {"max", "right", "4"}}) {
                try (ServerProcess.Client client = group.connect()) {
                    String reply = login(client, attempt[0], attempt[1]);
                    assertTrue(reply.contains(" result=\"" + attempt[2] + "\""), reply);
                }
            }
            // an edit to a MySQL server that does not answer is refused, and the old server stays stored for the next start
            try (ServerProcess.Client admin = group.connect()) {
                admin.send("<Init g=\"default\" v=\"7.8.0-0608\" d=\"localhost\" chatmode=\"4\"/>");
                admin.receive("Init");
                admin.send("<Login userid=\"boss\" passwd=\"secret\"/>");
                assertTrue(admin.receive("Login").contains(" result=\"5\""));
                String config = Files.readString(group.dir.resolve("etc/groups/default/database/Mysql.xml"));
                admin.send("<EIDBC tp=\"mysql\" au=\"\" cs=\"UTF-8\">" + config.substring(config.indexOf("<database>")).replace(ServerProcess.MARIADB, "127.0.0.1:1") + "</EIDBC>");
                assertTrue(admin.receive("EIDBC").contains(" r=\"1\""));
            }
            assertTrue(Files.readString(group.dir.resolve("etc/groups/default/database/Mysql.xml")).contains(ServerProcess.MARIADB));
        }
    }

    @Test
    void theAdminTestsAnAuthUrl() throws Exception {
        try (ServerProcess.Client admin = loginAsAdmin(); ServerProcess.Client guest = server.connect()) {
            String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/auth?u=%username%&amp;p=%password%";
            // a guest has no system settings permission: the URL is not asked
            enterAsGuest(guest, "tess");
            guest.send("<TAU url=\"" + url + "\" un=\"nobody\" pwd=\"x\"/>");
            guest.send("<EUP/>");
            guest.receive("EUP");
            admin.send("<TAU url=\"" + url + "\" un=\"ann\" pwd=\"right\"/>");
            String reply = admin.receive("TAU");
            assertTrue(reply.contains(" r=\"0\" lr=\"0\""), reply);
            // nothing listens there: connect failed (2)
            admin.send("<TAU url=\"http://127.0.0.1:1/auth\"/>");
            reply = admin.receive("TAU");
            assertTrue(reply.contains(" r=\"2\""), reply);
        }
        assertTrue(webRequests.stream().noneMatch(r -> r.startsWith("/auth?u=nobody")), webRequests.toString());
    }

    @Test
    void theWebMessengerAndLiveHelpServersAreAskedAtStartAndOnEdits() throws Exception {
        await(() -> messengerRequests.size() >= 2);
        assertTrue(messengerRequests.stream().anyMatch(r -> r.startsWith("<WMIF gn=\"default\"") && r.contains("<ITGDB m=\"4\"")),
                messengerRequests.toString());
        assertTrue(messengerRequests.stream().anyMatch(r -> r.startsWith("<LHIF gn=\"default\"")), messengerRequests.toString());
        try (ServerProcess.Client client = server.connect()) {
            init(client);
            client.send("<RWMIF/>");
            String messenger = client.receive("RWMIF");
            assertTrue(messenger.contains("eab=\"1\"") && messenger.contains("hh=\"127.0.0.1\"") && messenger.contains("hp=\"8443\""), messenger);
            client.send("<RLHIF/>");
            String liveHelp = client.receive("RLHIF");
            assertTrue(liveHelp.contains("eab=\"1\"") && liveHelp.contains("p=\"" + messengerServer.getLocalPort() + "\""), liveHelp);
        }
        // moved to a web messenger server that does not answer: refused, the settings stay
        try (ServerProcess.Client admin = loginAsAdmin()) {
            for (int i = 0; i < 2; i++) { // a refused request does not hold up the next
                Thread.sleep(200); // the busy flag is cleared on the connector's thread just after the reply
                admin.send("<EWMIF eab=\"1\" h=\"127.0.0.1\" p=\"1\"/>");
                String reply = admin.receive("EWMIF");
                assertTrue(reply.contains(" r=\"1\""), reply);
            }
            admin.send("<RWMIF/>");
            String reply = admin.receive("RWMIF");
            assertTrue(reply.contains(" p=\"" + messengerServer.getLocalPort() + "\""), reply);
            for (int i = 0; i < 2; i++) {
                Thread.sleep(200); // the busy flag is cleared on the connector's thread just after the reply
                admin.send("<ELHIF eab=\"1\" h=\"127.0.0.1\" p=\"1\"/>");
                reply = admin.receive("ELHIF");
                assertTrue(reply.contains(" r=\"1\""), reply);
            }
            // live help turned off is saved at once; turned on again, its server is asked first
            admin.send("<ELHIF eab=\"0\" h=\"\" p=\"0\"/>");
            assertTrue(admin.receive("ELHIF").contains(" r=\"0\""));
            admin.send("<RLHIF/>");
            reply = admin.receive("RLHIF");
            assertTrue(reply.contains("eab=\"0\""), reply);
            String saved = Files.readString(server.dir.resolve("etc/groups/default/server.xml"));
            assertTrue(Pattern.compile("<livehelp[^>]* enable=\"Off\"").matcher(saved).find(), saved);
            int before = messengerRequests.size();
            admin.send("<ELHIF eab=\"1\" h=\"127.0.0.1\" p=\"" + messengerServer.getLocalPort() + "\"/>");
            assertTrue(admin.receive("ELHIF").contains(" r=\"0\""));
            assertTrue(messengerRequests.get(before).startsWith("<LHIF gn=\"default\""), messengerRequests.toString());
            admin.send("<RLHIF/>");
            reply = admin.receive("RLHIF");
            assertTrue(reply.contains("eab=\"1\""), reply);
        }
    }

    /** The free edition's licence has no IM invitation module: the invitation is refused before the web service. */
    @Test
    void anImInvitationIsRefusedWithoutTheModule() throws Exception {
        try (ServerProcess.Client client = server.connect()) {
            enterAsGuest(client, "ivan");
            client.send("<SIMI tp=\"gmail\" au=\"friend@example.com\" pwd=\"pw\" msg=\"join %ACCOUNT%\" em=\"0\" im=\"1\"/>");
            String reply = client.receive("SIMI");
            assertTrue(reply.contains(" r=\"1\""), reply);
        }
        assertTrue(webRequests.stream().noneMatch(r -> r.startsWith("/invite")), webRequests.toString());
    }

    @Test
    void messagesAreWrittenToTheHtmlChatLogs() throws Exception {
        try (ServerProcess.Client lena = server.connect(); ServerProcess.Client max = server.connect()) {
            String room = enterAsGuest(lena, "lena");
            enterAsGuest(max, "max");
            lena.send("<TalkMsg msg=\"hello log\"/>");
            lena.send("<TalkMsg msg=\"just for you\" p=\"1\" dest_uid=\"max\"/>");
            max.receive("TalkMsg");
            String html = awaitLog(server.dir.resolve("logs/chat").resolve(room).resolve("chat.html"), "hello log");
            assertTrue(html.startsWith("<html>") && html.contains("<title>lobby - Message Logs</title>")
                    && html.contains("href=\"../history.css\""), html);
            assertTrue(html.contains("<td class=\"fromtd\" title=\"From\">lena</td>")
                    && html.contains("<td class=\"messagetd\" title=\"Message\">hello log</td>"), html);
            String privateHtml = awaitLog(server.dir.resolve("logs/private").resolve("private-chat.html"), "just for you");
            assertTrue(privateHtml.startsWith("<html>") && privateHtml.contains("<title>Private Message Logs</title>")
                    && privateHtml.contains("<td class=\"totd\" title=\"To\">max</td>"), privateHtml);
            for (String file : new String[] {"history.css", "home.gif", "page.gif"}) {
                assertTrue(Files.exists(server.dir.resolve("logs/chat").resolve(file)) && Files.exists(server.dir.resolve("logs/private").resolve(file)), file);
            }
            assertTrue(!html.contains("just for you") && !privateHtml.contains("hello log"), html + privateHtml);
            // the room list page, rewritten every 50 seconds, links each room's log on the HTTP server
            String link = "<a href=\"http://127.0.0.1:" + server.httpPort + "/logs/" + room + "/chat.html\"";
            String list = awaitLog(server.dir.resolve("htdocs/123flashchat-roomlist.html"), link, 60_000);
            assertTrue(list.startsWith("<html>") && list.contains(link) && list.trim().endsWith("</html>"), list);
        }
    }

    private static String awaitLog(Path log, String text) throws Exception {
        return awaitLog(log, text, 10_000);
    }

    private static String awaitLog(Path log, String text, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !(Files.exists(log) && Files.readString(log).contains(text))
                && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        return Files.readString(log);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to ten seconds for something the server does in the background. */
    private static void await(Condition condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; !condition.holds() && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
    }

    @Test
    void socialConnectLoginRedirectsToTheProviderAndRefusesAnUnknownOne() throws Exception {
        try (ServerProcess.Client client = server.connect()) {
            String usid = field(init(client), "usid");
            HttpURLConnection http = open("/social-connect-login.api?sctp=facebook&usid=" + usid + "&lgtp=1");
            assertEquals(302, http.getResponseCode());
            String location = http.getHeaderField("Location");
            assertTrue(location.startsWith("https://www.facebook.com/dialog/oauth?client_id=key1&redirect_uri=http%3A%2F%2Fchat.example.com"), location);
            assertTrue(location.contains("chat.example.com%3A" + server.httpPort + "%2Fsocial-connect-login-callback.api%3Fsctp%3Dfacebook%26usid%3D" + usid), location);
            // the provider sends the user back without a code: the user refused
            http = open("/social-connect-login-callback.api?sctp=facebook&usid=" + usid + "&lgtp=1&error=access_denied");
            assertEquals(200, http.getResponseCode());
            assertTrue(client.receive("SCLG").contains(" r=\"3\""));

            // twitter (OAuth 1), turned on by an admin: a signed request for a request token that names the callback, then the redirect
            try (ServerProcess.Client admin = loginAsAdmin()) {
                admin.send("<EDTSCCNCT eab=\"1\" dm=\"chat.example.com\" atppupivtfdpnl=\"0\"><twitter eab=\"1\" md=\"0\" apik=\"key2\" apiscrt=\"secret2\"/></EDTSCCNCT>");
                assertTrue(admin.receive("EDTSCCNCT").contains(" r=\"0\""));
            }
            String saved = Files.readString(server.dir.resolve("etc/groups/default/server.xml"));
            assertTrue(saved.contains("<twitter enable=\"On\" apiKey=\"key2\""), saved);
            http = open("/social-connect-login.api?sctp=twitter&usid=" + usid + "&lgtp=1");
            assertEquals(302, http.getResponseCode());
            assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=tok", http.getHeaderField("Location"));
            String request = providerRequests.get(0);
            assertTrue(request.startsWith("CONNECT api.twitter.com:443 ") && request.contains("\nPOST /oauth/request_token ")
                    && request.contains("oauth_callback=\"http%3A%2F%2Fchat.example.com%3A" + server.httpPort + "%2F")
                    && request.contains("oauth_signature=\""), request);

            http = open("/social-connect-login.api?sctp=myspace&usid=" + usid + "&lgtp=1");
            assertEquals(200, http.getResponseCode());
            assertTrue(client.receive("SCLG").contains(" r=\"3\""));

            // a guest's linked accounts: none for facebook (6), myspace is not a provider of the group (4)
            client.send("<Login userid=\"sam\" passwd=\"\"/>");
            client.receive("Login");
            client.send("<RQSTSCDT sctp=\"facebook\"/>");
            String reply = client.receive("RQSTSCDT");
            assertTrue(reply.contains(" r=\"6\""), reply);
            client.send("<RQSTSCDT sctp=\"myspace\"/>");
            reply = client.receive("RQSTSCDT");
            assertTrue(reply.contains(" r=\"4\""), reply);
            // the social connect settings
            client.send("<RQSTSCCNCT/>");
            reply = client.receive("RQSTSCCNCT");
            assertTrue(reply.contains(" dm=\"chat.example.com\"") && reply.contains("<facebook eab=\"1\" md=\"0\" apik=\"key1\""), reply);
        }
    }

    /** A text chat log found non-empty at its start, or past its size limit, moves to the next numbered backup. */
    @Test
    void theTextChatLogRollsToNumberedBackups(@TempDir Path dir) throws Exception {
        String file = dir.resolve("1").resolve("chat.log").toString();
        TimeZoneDateFormatter utc = new TimeZoneDateFormatter(new TimeZoneOffset(), "UTC");
        configureRoomLog(file);
        Logger log = Logger.getLogger("defaultPublicRoom1");
        log.debug(new RoomLogEvent("1", "default", null, "1", 1, 0L, "ann", "Ann", "", "", "", "", "first", utc));
        configureRoomLog(file);
        log.debug(new RoomLogEvent("1", "default", null, "1", 1, 0L, "ann", "Ann", "", "", "", "", "second", utc));
        assertEquals("1970-01-01 12:00:00 AM UTC - Ann says first\r\n", Files.readString(dir.resolve("1/chat-2.log")));
        assertEquals("2", Files.readString(dir.resolve("1/msg.seq")));
        assertTrue(Files.readString(Path.of(file)).endsWith("Ann says second\r\n"));

        ((AlsaraRollingFileAppender) log.getAppender("defaultPublicRoomAppend1")).setMaximumFileSize(60);
        log.debug(new RoomLogEvent("1", "default", null, "1", 1, 0L, "ann", "Ann", "", "", "", "", "third", utc));
        assertTrue(Files.readString(dir.resolve("1/chat-3.log")).contains("Ann says second\r\n"));
        assertEquals("", Files.readString(Path.of(file)));
    }

    /** A "$" or "\" in a room's name or description shows as it is in the header of the room's HTML chat log. */
    @Test
    void theHtmlChatLogShowsARoomNameWithADollarSign(@TempDir Path dir) throws Exception {
        AlsaraHtmlLayout layout = new AlsaraHtmlLayout();
        layout.setHeaderTemplate("<html><title>%ROOMNAME% - Message Logs</title>%ROOMDESC%");
        layout.setRoomName("Win $5");
        layout.setRoomDesc("C:\\chat");
        AlsaraRollingFileAppender appender = new AlsaraRollingFileAppender();
        appender.setLayout(layout);
        appender.setFile(dir.resolve("chat.html").toString());
        appender.activateOptions();
        appender.close();
        String html = Files.readString(dir.resolve("chat.html"));
        assertTrue(html.startsWith("<html><title>Win $5 - Message Logs</title>C:\\chat"), html);
    }

    /** As the server sets up the text log of a room's public messages. */
    private static void configureRoomLog(String file) throws Exception {
        Log4jConfigWriter.configureLogAppender("defaultPublicRoom1", "defaultPublicRoomAppend1",
                AlsaraRollingFileAppender.class.getName(), AlsaraPatternLayout.class.getName(), "ConversionPattern",
                "%d{yyyy-MM-dd hh:mm:ss a z} - %m%n", file, "DatePattern", "'.'yyyy-MM-dd", "DEBUG", 5, "", "chat", null, null);
    }

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(xml);
        assertTrue(m.find(), xml);
        return m.group(1);
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort + path).openConnection();
        http.setInstanceFollowRedirects(false);
        http.setReadTimeout(10_000);
        return http;
    }

    /** Mail goes out through the SMTP server of fcserver.xml when it is enabled, else through the mail queue. */
    @Test
    void mailReachesTheSmtpServer() throws Exception {
        try (ServerSocket sink = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            sink.setSoTimeout(10_000);
            ServerBootstrap2.mailSender = new SmtpMailSender("127.0.0.1", sink.getLocalPort(), "chat", "pw", false, true);
            AbstractMailSender smtp = ModuleInitializer.createMailSender();
            smtp.addMessage(new MailMessage("owner@example.com", "Limit reached", "<b>10 users</b>", "chat@example.com",
                    "UTF-8", "text/html;charset=UTF-8", new Date(), null));
            String mail = receiveMail(sink, smtp);
            // the account of the SMTP server logs in
            assertTrue(mail.contains(Base64.getEncoder().encodeToString("chat\0chat\0pw".getBytes(StandardCharsets.UTF_8))), mail);
            assertTrue(mail.contains("RCPT TO:<owner@example.com>") && mail.contains("Subject: Limit reached")
                    && mail.contains("<b>10 users</b>"), mail);

            // without the SMTP server the message goes to the mail queue, through the JVM's mail session
            ServerBootstrap2.mailSender = new SmtpMailSender("127.0.0.1", sink.getLocalPort(), "", "", false, false);
            Properties local = new Properties();
            local.put("mail.smtp.host", "127.0.0.1");
            local.put("mail.smtp.port", String.valueOf(sink.getLocalPort()));
            Session.getDefaultInstance(local, new Authenticator() { });
            AbstractMailSender queue = ModuleInitializer.createMailSender();
            queue.addMessage(new MailMessage("admin@example.com", "Queued", "plain text", "chat@example.com",
                    "UTF-8", "text/plain;charset=UTF-8", new Date(), null));
            mail = receiveMail(sink, queue);
            assertTrue(mail.contains("RCPT TO:<admin@example.com>") && mail.contains("Subject: Queued"), mail);
        } finally {
            ServerBootstrap2.mailSender = null;
        }
    }

    /** Runs the sender while a one-connection SMTP sink answers it; returns the whole dialogue of the client. */
    private static String receiveMail(ServerSocket sink, AbstractMailSender sender) throws Exception {
        Thread run = new Thread(sender);
        run.start();
        StringBuilder got = new StringBuilder();
        try (Socket socket = sink.accept()) {
            socket.setSoTimeout(10_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.print("220 sink\r\n");
            out.flush();
            boolean data = false;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                got.append(line).append('\n');
                if (data) {
                    if (line.equals(".")) {
                        data = false;
                        out.print("250 ok\r\n");
                    }
                } else if (line.startsWith("EHLO")) {
                    out.print("250-sink\r\n250 AUTH PLAIN\r\n");
                } else if (line.startsWith("AUTH PLAIN ")) {
                    out.print("235 ok\r\n");
                } else if (line.startsWith("DATA")) {
                    data = true;
                    out.print("354 go\r\n");
                } else if (line.startsWith("QUIT")) {
                    out.print("221 bye\r\n");
                    out.flush();
                    break;
                } else {
                    out.print("250 ok\r\n");
                }
                out.flush();
            }
        }
        run.join(10_000);
        return got.toString();
    }
}
