package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.VirtualCurrencySettings;

/**
 * Virtual currency, gifts, memberships, payments and pay-per-minute as clients, the admin panel
 * and payment sites reach them, on a server behind its licence check (the free edition).
 */
class CreditsTest {

    private static ServerProcess server;
    private static ServerProcess.Client admin;
    private static String roomId;

    @BeforeAll
    static void start() throws Exception {
        server = new ServerProcess(s -> {
            s.replace("etc/groups/default/server.xml",
                "<admin/>", "<admin><user name=\"boss\" passwd=\"" + md5("secret") + "\" md5=\"on\"/></admin>",
                "<downward-compatibility enable=\"Off\"/>", "<downward-compatibility enable=\"On\"/>",
                "<virtual-currency enable=\"Off\"", "<virtual-currency enable=\"On\"",
                "<virtual-gifts enable=\"Off\"", "<virtual-gifts enable=\"On\"",
                "<pay-per-mintues enable=\"Off\"", "<pay-per-mintues enable=\"On\"",
                "<upgrade-membership enable=\"Off\"/>",
                "<upgrade-membership enable=\"On\"><vip monthlyCredits=\"30\" description=\"VIP\"/></upgrade-membership>");
        }, FreeEditionFCServer.class.getName());
        server.awaitListening(120_000);
        admin = server.connect();
        admin.send("<Init g=\"default\" v=\"7.8.0-0608\" d=\"localhost\" chatmode=\"4\"/>");
        admin.receive("Init");
        admin.send("<Login userid=\"boss\" passwd=\"secret\" md5=\"on\"/>");
        admin.receive("Login");
        admin.send("<AddRoom name=\"Shop\"/>");
        roomId = attr(admin.receive("AddRoom"), "id");
    }

    @AfterAll
    static void stop() throws Exception {
        admin.close();
        server.close();
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String attr(String xml, String name) {
        Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** Registers a user through the admin panel with the given credits and logs him in. */
    private static ServerProcess.Client user(String name, long credits) throws Exception {
        admin.send("<RGST un=\"" + name + "\" pwd=\"pw\" e=\"" + name + "@example.org\" crdsamt=\"" + credits + "\"/>");
        assertEquals("0", attr(admin.receive("RGST"), "r"));
        ServerProcess.Client client = server.connect();
        client.send(ChatServerTest.INIT);
        client.receive("Init");
        client.send("<Login userid=\"" + name + "\" passwd=\"pw\"/>");
        assertEquals("0", attr(client.receive("Login"), "result"));
        return client;
    }

    private static String adminCommand(String xml) throws IOException {
        admin.send(xml);
        return admin.receive(xml.substring(1, xml.indexOf(' ')));
    }

    /** One column of the first row of a query on the server's database, or null with no row. */
    private static String sql(String query) throws Exception {
        String url = Files.readString(server.dir.resolve("etc/DefaultDB.xml")).replaceAll("(?s).*(jdbc:hsqldb:[^<]*).*", "$1");
        try (Connection db = DriverManager.getConnection(url, "SA", ""); Statement st = db.createStatement()) {
            if (!query.startsWith("select")) {
                st.executeUpdate(query);
                return null;
            }
            ResultSet rows = st.executeQuery(query);
            return rows.next() ? rows.getString(1) : null;
        }
    }

    private static String credits(String name) throws Exception {
        return sql("select credits from users where user_name='" + name + "'");
    }

    @Test
    void adminsKeepTheGiftCategoriesAndGiftsThatClientsSee() throws Exception {
        String flowers = attr(adminCommand("<AGFTCG n=\"Flowers\"/>"), "id");
        String cakes = attr(adminCommand("<AGFTCG n=\"Cakes\"/>"), "id");
        String add = "<AGFT cgid=\"%s\" n=\"Rose\" desc=\"red\" drt=\"5\" tbnlurl=\"t.png\" url=\"r.swf\" crds=\"%d\" tucmscrds=\"10\" eab=\"1\"/>";
        String rose = attr(adminCommand(String.format(add, flowers, 30)), "id");
        assertEquals("1", attr(adminCommand(String.format(add, flowers, 5)), "r")); // commission above the price
        assertEquals("2", attr(adminCommand(String.format(add, "none", 30)), "r"));
        String edit = "<EDTGFT ocgid=\"%s\" ncgid=\"%s\" id=\"%s\" n=\"Tulip\" desc=\"yellow\" drt=\"3\" tbnlurl=\"t\" url=\"u\" crds=\"40\" tucmscrds=\"5\" eab=\"1\"/>";
        assertEquals("0", attr(adminCommand(String.format(edit, flowers, cakes, rose)), "r"));
        // a price below the commission is refused, and the gift keeps its name
        assertEquals("1", attr(adminCommand(String.format(edit, cakes, cakes, rose).replace("Tulip", "Lily").replace(" crds=\"40\"", " crds=\"3\"")), "r"));
        assertEquals("2", attr(adminCommand(String.format(edit, flowers, cakes, rose)), "r")); // no longer there
        assertEquals(cakes, sql("select gift_category_id from gift where gift_id='" + rose + "'"));

        try (ServerProcess.Client client = user("gina", 0)) {
            client.send("<AGFTCG n=\"Sneaky\"/>"); // a registered user has no virtual currency permission
            client.send("<RQSTVC/>");
            String settings = client.receive("RQSTVC");
            assertTrue(settings.contains("<gftcg id=\"" + cakes + "\" n=\"Cakes\"><gft id=\"" + rose + "\" n=\"Tulip\""), settings);
            assertFalse(settings.contains("Sneaky"), settings);
        }

        assertEquals("2", attr(adminCommand("<DGFT cgid=\"" + flowers + "\" id=\"" + rose + "\"/>"), "r"));
        assertEquals("0", attr(adminCommand("<DGFT cgid=\"" + cakes + "\" id=\"" + rose + "\"/>"), "r"));
        assertNull(sql("select gift_id from gift where gift_id='" + rose + "'"));
        assertEquals("0", attr(adminCommand("<DGFTCG id=\"" + cakes + "\"/>"), "r"));
        assertEquals("2", attr(adminCommand("<DGFTCG id=\"" + cakes + "\"/>"), "r"));
        assertNull(sql("select gift_category_id from gift_category where gift_category_id='" + cakes + "'"));
    }

    @Test
    void theVirtualCurrencyRequestDescribesTheGroupsSettings() throws Exception {
        try (ServerProcess.Client client = user("vera", 0)) {
            client.send("<RQSTVC/>");
            String settings = client.receive("RQSTVC");
            // the free edition publishes its built-in application id and RSA key
            assertTrue(settings.contains("<vc eab=\"1\" md=\"0\" appid=\"1\" mdl=\"881a7e6a"), settings);
            assertTrue(settings.contains(" expnt=\"10001\""), settings);
            assertTrue(settings.contains("<ppm eab=\"0\"><mstav "), settings);
            assertTrue(settings.contains("<vgft eab=\"1\""), settings);
            assertTrue(settings.contains("<upgdmbshp eab=\"1\"><vip mtlcrds=\"30\" dp=\"VIP\"/></upgdmbshp>"), settings);
        }
    }

    @Test
    void aGiftChargesTheSenderAndPaysTheReceiverItsCommission() throws Exception {
        String category = attr(adminCommand("<AGFTCG n=\"Sweets\"/>"), "id");
        String gift = attr(adminCommand("<AGFT cgid=\"" + category + "\" n=\"Candy\" desc=\"\" drt=\"1\" tbnlurl=\"\" url=\"\" crds=\"30\" tucmscrds=\"10\" eab=\"1\"/>"), "id");
        String send = "<SDGFT%s tun=\"%s\" gftamt=\"%d\"><gftcg id=\"" + category + "\"><gft id=\"%s\"/></gftcg></SDGFT>";
        try (ServerProcess.Client alice = user("alice", 100); ServerProcess.Client bob = user("bob", 0)) {
            alice.send(String.format(send, " tp=\"2\"", "bob", 2, gift));
            String packet = alice.receive("SDGFT");
            assertEquals("60", attr(packet, "crdsamt"));
            assertEquals("20", attr(packet, "tucmscrdsamt"));
            assertEquals("20", attr(bob.receive("UPDCRDS"), "crds"));
            bob.receive("SDGFT");
            assertEquals("40", credits("alice"));
            assertEquals("20", credits("bob"));
            assertEquals("bob", sql("select to_user_name from send_gift_log where user_name='alice'"));

            // refused: not enough credits (nothing taken), a negative count, an unknown gift
            alice.send(String.format(send, " tp=\"2\"", "bob", 2, gift));
            assertEquals("2", attr(alice.receive("SDGFT"), "r"));
            assertEquals("40", credits("alice"));
            alice.send(String.format(send, " tp=\"2\"", "bob", -1, gift));
            assertEquals("5", attr(alice.receive("SDGFT"), "r"));
            alice.send(String.format(send, " tp=\"2\"", "bob", 1, "none"));
            assertEquals("4", attr(alice.receive("SDGFT"), "r"));

            // in a room the gift goes to everyone there
            alice.send("<Enter room=\"" + roomId + "\"/>");
            alice.receive("Enter");
            bob.send("<Enter room=\"" + roomId + "\"/>");
            bob.receive("Enter");
            alice.send(String.format(send, "", "bob", 1, gift));
            assertEquals("alice", attr(bob.receive("SDGFT"), "un"));
            assertEquals("10", credits("alice"));
            assertEquals("30", credits("bob"));
        }
    }

    @Test
    void anApplicationTakesTheCreditsAUserGrantedOnceWithItsTransactionId() throws Exception {
        try (ServerProcess.Client carol = user("carol", 50)) {
            carol.send("<UUCFDA app=\"egg\" crds=\"-10\"/>");
            String granted = carol.receive("UUCFDA");
            assertEquals("0", attr(granted, "r"));
            String api = "/update-user-credits.api?group=default&un=carol&app=egg&crds=-10&tsid=";
            assertEquals("200 1", server.get(api + "unknown"));
            assertEquals("200 1", server.get("/update-user-credits.api?group=none&un=carol&app=egg&crds=-10&tsid=" + attr(granted, "tsid")));
            assertEquals("200 0", server.get(api + attr(granted, "tsid")));
            assertEquals("40", attr(carol.receive("UPDCRDS"), "crds"));
            assertEquals("40", credits("carol"));
            assertEquals("200 1", server.get(api + attr(granted, "tsid"))); // used once
            assertEquals("egg", sql("select app_name from update_user_credits_log where user_name='carol'"));

            carol.send("<UUCFDA app=\"egg\" crds=\"-10\"/>");
            assertEquals("200 1", server.get(api.replace("crds=-10", "crds=-20") + attr(carol.receive("UUCFDA"), "tsid")));
            assertEquals("40", credits("carol"));
            carol.send("<UUCFDA app=\"egg\" crds=\"-41\"/>");
            assertEquals("2", attr(carol.receive("UUCFDA"), "r"));
        }
    }

    @Test
    void aMembershipCostsItsMonthlyCreditsAndChangesTheUserGroup() throws Exception {
        try (ServerProcess.Client dave = user("dave", 30)) {
            dave.send("<UPGDMBSHP ugp=\"vip\" drt=\"60\" tun=\"\"/>");
            assertEquals("2", attr(dave.receive("UPGDMBSHP"), "r"));
            dave.send("<UPGDMBSHP ugp=\"gold\" drt=\"30\" tun=\"\"/>");
            assertEquals("1", attr(dave.receive("UPGDMBSHP"), "r"));
            dave.send("<UPGDMBSHP ugp=\"vip\" drt=\"30\" tun=\"\"/>");
            assertEquals("0", attr(dave.receive("UPGDMBSHP"), "r"));
            assertEquals("0", credits("dave"));
            assertEquals("vip", sql("select user_group from users where user_name='dave'"));
            assertEquals("30", sql("select credits_amount from upgrade_member_ship_log where user_name='dave'"));
        }
    }

    @Test
    void aMembershipGroupAddedWhileRunningIsAUserGroupAtTheNextLogin() throws Exception {
        String groups = "<vip mtlcrds=\"30\" dp=\"VIP\"/>";
        for (String group : new String[] {"silver", "gold"}) {
            groups += "<" + group + " mtlcrds=\"20\" dp=\"*\"/>";
            assertEquals("0", attr(adminCommand("<EDTUPGDMBSHP eab=\"1\">" + groups + "</EDTUPGDMBSHP>"), "r"));
            try (ServerProcess.Client member = user(group + "y", 20)) {
                member.send("<UPGDMBSHP ugp=\"" + group + "\" drt=\"30\" tun=\"\"/>");
                assertEquals("0", attr(member.receive("UPGDMBSHP"), "r"));
                member.send("<Logout/>");
                member.receive("Logout");
            }
            try (ServerProcess.Client member = server.connect()) {
                member.send(ChatServerTest.INIT);
                member.receive("Init");
                member.send("<Login userid=\"" + group + "y\" passwd=\"pw\"/>");
                String login = member.receive("Login");
                assertEquals("0", attr(login, "result"), login);
                assertEquals(group, attr(login, "ugp"), login);
                member.send("<RQUGPLST/>");
                String list = member.receive("RQUGPLST");
                assertTrue(list.contains("<ugp n=\"" + group + "\""), list);
            }
        }
        adminCommand("<EDTUPGDMBSHP eab=\"1\"><vip mtlcrds=\"30\" dp=\"VIP\"/></EDTUPGDMBSHP>"); // as the other tests expect
    }

    @Test
    void thePaymentApiConfirmsAndRefundsAPendingOrder() throws Exception {
        try (ServerProcess.Client erin = user("erin", 0)) {
            // a pending order, as the payment site writes it
            sql("insert into payment_log (chat_group_id,user_name,user_level,transaction_id,order_id,credits_amount,"
                    + "cash_amount,operator_type,operator_name,date_time,verfied_date_time,refund_date_time,status)"
                    + " values (1,'erin',0,'','order-1',500,9.99,1,'Site',0,0,0,0)");
            String api = "/common-payment-notification.api?group=default&odid=order-1&tsid=pay-1&csamt=";
            assertEquals("200 1", server.get(api + "5&st=1")); // another amount
            assertEquals("200 0", server.get(api + "9.99&st=1"));
            assertEquals("500", attr(erin.receive("UPDCRDS"), "crds"));
            assertEquals("500", credits("erin"));
            assertEquals("1", sql("select status from payment_log where order_id='order-1'"));
            assertEquals("200 1", server.get(api + "9.99&st=1")); // confirmed already
            assertEquals("200 0", server.get(api + "9.99&st=2"));
            assertEquals("0", credits("erin"));
            assertEquals("2", sql("select status from payment_log where order_id='order-1'"));
            assertEquals("4", sql("select count(*) from payment_notification_api_access_log where order_id='order-1'"));
        }
    }

    @Test
    void aPaymentNotificationIsTakenOnlyFirstOnAConnectionAndSignedWithTheGroupKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair ours = generator.generateKeyPair();
        String payload = "st=1&odid=order-2&csamt=1&un=erin&tsid=x&dt=0&vfddt=0&pmtn=Site&crdsamt=1";
        // the free edition verifies with its built-in key, so our signature is refused
        try (ServerProcess.Client site = server.connect()) {
            site.send("<PMTNTFCT g=\"default\" v=\"" + sign(ours.getPrivate(), payload) + "\"/>");
            assertEquals("<PMTNTFCT r=\"1\"/>", site.receive());
        }
        try (ServerProcess.Client site = server.connect()) {
            site.send("<PMTNTFCT g=\"none\" v=\"00\"/>");
            assertEquals("<PMTNTFCT r=\"2\"/>", site.receive());
        }
        try (ServerProcess.Client client = server.connect()) {
            client.send(ChatServerTest.INIT);
            client.receive("Init");
            client.send("<PMTNTFCT g=\"default\" v=\"00\"/>");
            assertThrows(IOException.class, client::receive); // not the first message: no reply
        }

        // the group key check as the handler makes it: our own key reads what our private key signed
        VirtualCurrencySettings settings = new VirtualCurrencySettings();
        settings.getKeyStore().setKey(String.format("%x", new BigInteger(1, ours.getPublic().getEncoded())));
        assertEquals(payload, settings.getAppKey().decrypt(sign(ours.getPrivate(), payload)));
        assertNull(settings.getAppKey().decrypt(sign(generator.generateKeyPair().getPrivate(), payload)));
    }

    /** Encrypts with the private key in blocks, as hex: what the payment platform sends in "v". */
    private static String sign(PrivateKey key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        StringBuilder hex = new StringBuilder();
        byte[] bytes = text.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i += 100) {
            byte[] block = cipher.doFinal(bytes, i, Math.min(100, bytes.length - i));
            hex.append(String.format("%0256x", new BigInteger(1, block)));
        }
        return hex.toString();
    }

    @Test
    void payPerMinuteStaysOffWithoutItsModuleInTheLicence() throws Exception {
        try (ServerProcess.Client master = user("mona", 100); ServerProcess.Client viewer = user("vic", 100)) {
            master.send("<RQSTVC/>");
            assertTrue(master.receive("RQSTVC").contains("<ppm eab=\"0\">"));
            master.send("<Enter room=\"" + roomId + "\"/>");
            master.receive("Enter");
            viewer.send("<Enter room=\"" + roomId + "\"/>");
            viewer.receive("Enter");
            master.send("<PBPPMAV/>");
            assertEquals("2", attr(master.receive("PBPPMAV"), "r"));
            viewer.send("<RQSTPPMAV tun=\"mona\"/>");
            assertEquals("2", attr(viewer.receive("RQSTPPMAV"), "r"));
            viewer.send("<PLPPMAV tun=\"mona\"/>");
            assertEquals("2", attr(viewer.receive("PLPPMAV"), "r"));
            // nothing to answer, stop or close: no paid viewing runs and mona is no room master
            master.send("<RPSPPMAV tun=\"vic\" r=\"0\"/>");
            assertEquals("4", attr(master.receive("RPSPPMAV"), "r"));
            viewer.send("<STPPPMAV tun=\"mona\"/>");
            assertEquals("5", attr(viewer.receive("STPPPMAV"), "r"));
            master.send("<CLSPPMAV tun=\"vic\"/>");
            assertEquals("4", attr(master.receive("CLSPPMAV"), "r"));
            assertEquals("100", credits("vic"));
        }
    }
}
