package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.TextCodec2;
import unnamed.UserProfile2;

/**
 * The admin panel's commands over TCP: an admin sends Init with chatmode 4, logs in with an
 * account of the group's server.xml and edits the group. Admin "boss" (password "pw") has every
 * permission; admin "clerk" (password "pw") is in user group "clerks", which has none.
 */
class AdminPanelTest {

    private static final String ADMIN_INIT = "<Init g=\"default\" v=\"7.8.0-0608\" d=\"localhost\" chatmode=\"4\"/>";

    private static ServerProcess server;

    /**
     * The server behind its licence check as FreeEditionFCServer starts it, with a test licence
     * that holds the moderated-chat, encrypt-message, friend-list, image-transfer, audio-video,
     * invisible-admin, visual-avatar-chat and instant-message modules (and pay-per-minute, for the
     * cam show) but not event chat (test code only).
     */
    public static final class ModulesServer {
        public static void main(String[] args) throws InterruptedException {
            UserProfile2 profile = FreeEditionFCServer.freeProfile();
            profile.setLocked(true);
            profile.setMuted(true);
            profile.setAdmin(true);
            profile.setIgnored(true);
            profile.setSpeaking(true);
            profile.setHidden(true);
            profile.setFollowing(true);
            profile.setAway(true);
            profile.setDeleted(true);
            FreeEditionFCServer.run(profile, args);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = new ServerProcess(s -> {
            // the user groups as EUGPLST saves them: without the built-in superadmin group
            String groups = "<user-groups>" + ServerProcess.userGroup("clerks", "Off")
                    + ServerProcess.userGroup("register", "Off") + ServerProcess.userGroup("default", "Off") + "</user-groups>";
            Path file = s.dir.resolve("etc/groups/default/server.xml");
            Files.writeString(file, Files.readString(file)
                    .replace("<admin/>", "<admin><user name=\"boss\" passwd=\"pw\" md5=\"Off\"/>"
                            + "<user name=\"clerk\" passwd=\"pw\" md5=\"Off\" userGroup=\"clerks\"/></admin>")
                    .replaceAll("(?s)<user-groups/>|<user-groups>.*?</user-groups>", groups)
                    .replace("<downward-compatibility enable=\"Off\"/>", "<downward-compatibility enable=\"On\"/>")
                    .replace("<public-message enable=\"Off\"", "<public-message enable=\"On\"")
                    .replace("<pay-per-mintues enable=\"Off\"", "<pay-per-mintues enable=\"On\"")
                    .replace("<virtual-currency enable=\"Off\"", "<virtual-currency enable=\"On\""));
        }, ModulesServer.class.getName());
        server.awaitListening(120_000);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    // ---- helpers

    /** An admin panel connection logged in as the given admin. */
    private static ServerProcess.Client admin(String name, String password) throws Exception {
        ServerProcess.Client client = server.connect();
        client.send(ADMIN_INIT);
        client.receive("Init");
        client.send("<Login userid=\"" + name + "\" passwd=\"" + password + "\"/>");
        assertEquals("5", attr(client.receive("Login"), "result"));
        return client;
    }

    /** The Login result of a chat client with the given name and password. */
    private static String loginResult(String name, String password) throws Exception {
        try (ServerProcess.Client client = server.connect()) {
            client.send(ChatServerTest.INIT);
            client.receive("Init");
            client.send("<Login userid=\"" + name + "\" passwd=\"" + password + "\"/>");
            return attr(client.receive("Login"), "result");
        }
    }

    /** A guest chat client logged in after an Init with the extra attributes. */
    private static ServerProcess.Client guest(String initAttributes) throws Exception {
        ServerProcess.Client client = server.connect();
        client.send(ChatServerTest.INIT.replace("/>", initAttributes + "/>"));
        client.receive("Init");
        client.send("<Login userid=\"g" + System.nanoTime() + "\" passwd=\"\"/>");
        client.receive("Login");
        return client;
    }

    /** Sends a request and returns the next message of its name. */
    private static String ask(ServerProcess.Client client, String request) throws Exception {
        client.send(request);
        return next(client, request.substring(1).split("[ />]")[0]);
    }

    /** The next message of one of the names, skipping others. */
    private static String next(ServerProcess.Client client, String... names) throws Exception {
        for (;;) {
            String message = client.receive();
            Matcher name = Pattern.compile("^<([\\w-]+)").matcher(message);
            if (name.find() && Arrays.asList(names).contains(name.group(1))) {
                return message;
            }
        }
    }

    /** A request the clerk has no permission for gets no reply: the next reply is EUP's. */
    private static void refusedSilently(String request) throws Exception {
        String name = request.substring(1).split("[ />]")[0];
        try (ServerProcess.Client clerk = admin("clerk", "pw")) {
            clerk.send(request);
            clerk.send("<EUP/>");
            assertTrue(next(clerk, name, "EUP").startsWith("<EUP"), request);
        }
    }

    private static String attr(String message, String name) {
        Matcher value = Pattern.compile("[ <]" + name + "=\"([^\"]*)\"").matcher(message);
        return value.find() ? value.group(1) : null;
    }

    private static String groupSettings() throws Exception {
        // as saved: " />" ends an empty element, and children may follow their parent on one line
        return Files.readString(server.dir.resolve("etc/groups/default/server.xml")).replace(" />", "/>").replaceAll(">\\s+<", "><");
    }

    // ---- tests

    @Test
    void roomsAreAddedEditedAndDeleted() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw"); ServerProcess.Client clerk = admin("clerk", "pw")) {
            String added = ask(boss, "<AddRoom name=\"lobby2\" max=\"30\"/>");
            assertEquals("0", attr(added, "result"));
            String id = attr(added, "id");
            assertTrue(server.get("/rooms.xml?group=default").contains("lobby2"));

            boss.send("<EditRoom id=\"" + id + "\" name=\"hall\" max=\"12\"/>");
            String changed = next(boss, "ChangedRoom");
            assertEquals("hall", attr(changed, "name"), changed);
            assertEquals("0", attr(next(boss, "EditRoom"), "result"));
            assertTrue(server.get("/rooms.xml?group=default").contains("hall"));
            assertEquals("2", attr(ask(boss, "<EditRoom id=\"9999\" name=\"x\"/>"), "result"));

            // without the room settings permission
            assertEquals("1", attr(ask(clerk, "<AddRoom name=\"nope\"/>"), "result"));
            assertEquals("1", attr(ask(clerk, "<EditRoom id=\"" + id + "\" name=\"nope\"/>"), "result"));
            assertEquals("1", attr(ask(clerk, "<DelRoom id=\"" + id + "\"/>"), "result"));

            assertEquals("0", attr(ask(boss, "<DelRoom id=\"" + id + "\"/>"), "result"));
            assertTrue(!server.get("/rooms.xml?group=default").contains("hall"));
            assertEquals("2", attr(ask(boss, "<DelRoom id=\"" + id + "\"/>"), "result"));
        }
    }

    @Test
    void roomWithAMasterListIsAddedLoadedAgainAndOnTheCamShowPage() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            String added = ask(boss, "<AddRoom name=\"stage\" eabavp=\"1\"><mstlst><mst un=\"star\" crds=\"3\" cmscrds=\"1\" atpbav=\"1\""
                    + " atopav=\"0\" ptp=\"2\"><ilst eab=\"1\" dur=\"60\"><itm url=\"http://127.0.0.1/a\"/></ilst></mst></mstlst></AddRoom>");
            assertEquals("0", attr(added, "result"), added);
            String performer = "<performers><user name=\"star\" credits=\"true\" paytype=\"2\" status=\"2\"/></performers>";
            String camshow = server.get("/camshow.xml?group=default");
            assertTrue(camshow.contains(" name=\"stage\"") && camshow.contains(performer), camshow);
            assertTrue(server.get("/camshow.js?group=default").contains("\"name\":\"star\""));
        }
        // the group starts again with its rooms from the database
        assertEquals("200 0", server.get("/restartgroup.api?group=default"));
        String camshow = server.get("/camshow.xml?group=default");
        assertTrue(camshow.contains("<user name=\"star\" credits=\"true\" paytype=\"2\""), camshow);
    }

    @Test
    void paramIsSavedAndTakesEffect() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            assertEquals("0", attr(ask(boss, "<Param mul=\"15\" mcme=\"500\"><mt e=\"1\" amt=\"0\" to=\"60\"/></Param>"), "result"));
            next(boss, "Param"); // the change as the group's admins get it
            String settings = groupSettings();
            assertTrue(settings.contains("<max-userid-length>15</max-userid-length>"), settings);
            assertTrue(settings.contains("<max-cached-message-entry>99</max-cached-message-entry>"), settings);
            assertTrue(settings.contains("<mute enable=\"On\" autoMute=\"Off\" timeout=\"60\""), settings);
            try (ServerProcess.Client client = server.connect()) {
                client.send(ChatServerTest.INIT);
                assertEquals("15", attr(client.receive("Init"), "mul"));
            }
            // a bad number saves nothing; no permission
            assertEquals("2", attr(ask(boss, "<Param mul=\"x\" mpl=\"3\"/>"), "result"));
            assertTrue(groupSettings().contains("<max-passwd-length>20</max-passwd-length>"));
            try (ServerProcess.Client clerk = admin("clerk", "pw")) {
                assertEquals("1", attr(ask(clerk, "<Param mul=\"3\"/>"), "result"));
            }
        }
    }

    @Test
    void filterWordsAreReplacedInTalk() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            String reply = ask(boss, "<SetFilterWords replace=\"###\"><w>darn</w><w>heck*</w></SetFilterWords>");
            assertEquals("0", attr(reply, "result"));
            assertTrue(groupSettings().contains("<FilterWords replace=\"###\" enableFilterUserName=\"Off\"><w>darn</w>"));
            String room = attr(ask(boss, "<AddRoom name=\"filtered\"/>"), "id");
            try (ServerProcess.Client talker = server.connect(); ServerProcess.Client listener = server.connect()) {
                for (ServerProcess.Client c : new ServerProcess.Client[] {talker, listener}) {
                    c.send(ChatServerTest.INIT);
                    c.receive("Init");
                    c.send("<Login userid=\"talk" + System.nanoTime() + "\" passwd=\"\"/>");
                    c.receive("Login");
                    assertEquals("0", attr(ask(c, "<Enter room=\"" + room + "\"/>"), "r"));
                }
                talker.send("<TalkMsg msg=\"oh darn it, heckle\"/>");
                assertEquals("oh ### it, ###", java.net.URLDecoder.decode(attr(next(listener, "TalkMsg"), "msg"), "UTF-8"));
            }
            refusedSilently("<SetFilterWords replace=\"!\"/>");
        }
    }

    @Test
    void robotMessagesReachTheirRoomInTurnAtTheInterval() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw"); ServerProcess.Client on = server.connect();
                ServerProcess.Client off = server.connect()) {
            String robots = attr(ask(boss, "<AddRoom name=\"robots\"/>"), "id");
            String quiet = attr(ask(boss, "<AddRoom name=\"quiet\"/>"), "id");
            for (ServerProcess.Client c : new ServerProcess.Client[] {on, off}) {
                c.send(ChatServerTest.INIT);
                c.receive("Init");
                c.send("<Login userid=\"robo" + (c == on ? "on" : "off") + "\" passwd=\"\"/>");
                c.receive("Login");
                assertEquals("0", attr(ask(c, "<Enter room=\"" + (c == on ? robots : quiet) + "\"/>"), "r"));
            }
            String rtm = "<rtm b=\"1\" i=\"0\" u=\"0\" c=\"0xFF0000\" s=\"12\" en=";
            assertEquals("0", attr(ask(boss, "<UpdateRobotMessage e=\"1\" id=\"" + robots + "\"><rm en=\"1\" in=\"2\">" + rtm
                    + "\"1\">first</rtm>" + rtm + "\"0\">skipped</rtm>" + rtm + "\"1\">second</rtm></rm></UpdateRobotMessage>"), "r"));
            assertEquals("0", attr(ask(boss, "<UpdateRobotMessage id=\"" + quiet + "\"><rm en=\"0\" in=\"1\">" + rtm
                    + "\"1\">never</rtm></rm></UpdateRobotMessage>"), "r"));
            String first = on.receive("RobotMessage");
            assertEquals("first", attr(first, "msg"), first);
            assertEquals(robots, attr(first, "msrid"), first);
            assertEquals("0xFF0000", attr(first, "c"), first);
            long sent = System.currentTimeMillis();
            assertEquals("second", attr(on.receive("RobotMessage"), "msg"));
            assertTrue(System.currentTimeMillis() - sent > 1500);
            assertEquals("first", attr(on.receive("RobotMessage"), "msg"));
            // the quiet room got none meanwhile: the reply to its Ping comes first
            off.send("<Ping/>");
            assertEquals("<Ping/>", next(off, "Ping", "RobotMessage"));
        }
    }

    @Test
    void adminsAreAddedChangedAndRemoved() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            assertEquals("0", attr(ask(boss, "<AddAdmin id=\"deputy\" pwd=\"one\" ugp=\"clerks\"/>"), "result"));
            assertTrue(groupSettings().contains("name=\"deputy\""));
            admin("deputy", "one").close();
            assertEquals("1", attr(ask(boss, "<AddAdmin id=\"deputy\" pwd=\"x\"/>"), "result"));
            assertEquals("2", attr(ask(boss, "<AddAdmin id=\"other\" pwd=\"\"/>"), "result"));

            assertEquals("0", attr(ask(boss, "<ChangeAdminPwd id=\"deputy\" newpwd=\"two\"/>"), "result"));
            admin("deputy", "two").close();
            assertEquals("1", attr(ask(boss, "<ChangeAdminPwd id=\"nobody\" newpwd=\"two\"/>"), "result"));
            refusedSilently("<ChangeAdminPwd id=\"deputy\" newpwd=\"three\"/>");
            refusedSilently("<AddAdmin id=\"x\" pwd=\"y\"/>");
            refusedSilently("<RemoveAdmin id=\"deputy\"/>");
            assertEquals("2", attr(ask(boss, "<RemoveAdmin id=\"boss\"/>"), "result"));
            assertEquals("0", attr(ask(boss, "<RemoveAdmin id=\"deputy\"/>"), "result"));
            assertEquals("1", attr(ask(boss, "<RemoveAdmin id=\"deputy\"/>"), "result"));
            assertTrue(!groupSettings().contains("name=\"deputy\""));
            assertTrue(!"5".equals(loginResult("deputy", "two")));
        }
    }

    @Test
    void bannedAddressIsRefusedAtInitUntilUnbanned() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            refusedSilently("<B ip=\"127.0.0.1\"/>");
            assertEquals("0", attr(ask(boss, "<B ip=\"127.0.0.1\" d=\"600000\" rs=\"test\"/>"), "r"));
            assertEquals("1", attr(ask(boss, "<B ip=\"127.0.0.1\"/>"), "r"));
            try (ServerProcess.Client client = server.connect()) {
                client.send(ChatServerTest.INIT);
                assertEquals("<d m=\"3\"/>", client.receive());
            }
            refusedSilently("<UB ip=\"127.0.0.1\"/>");
            assertEquals("0", attr(ask(boss, "<UB ip=\"127.0.0.1\"/>"), "r"));
            assertEquals("3", attr(ask(boss, "<UB ip=\"127.0.0.1\"/>"), "r"));
            try (ServerProcess.Client client = server.connect()) {
                client.send(ChatServerTest.INIT);
                assertTrue(client.receive("Init").contains(" usid=\""));
            }
            // unban all
            ask(boss, "<B un=\"someone\"/>");
            assertEquals("0", attr(ask(boss, "<UB a=\"1\"/>"), "r"));
            assertEquals("3", attr(ask(boss, "<UB un=\"someone\"/>"), "r"));
        }
    }

    @Test
    void usersAreRegisteredEditedListedAndDeleted() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            assertEquals("0", attr(ask(boss, "<RGST un=\"member\" pwd=\"secret\" e=\"m@example.org\"/>"), "r"));
            assertEquals("0", attr(ask(boss, "<EU un=\"member\" npwd=\"changed\"/>"), "r"));
            assertEquals("0", loginResult("member", "changed"));

            String list = ask(boss, "<RUI un=\"memb\"/>");
            assertEquals("1", attr(list, "trn"), list);
            assertTrue(list.contains(" un=\"member\" ugp=\"register\""), list);
            refusedSilently("<RUI/>");
            refusedSilently("<DU un=\"member\"/>");

            assertEquals("0", attr(ask(boss, "<DU un=\"member\"/>"), "r"));
            assertEquals("1", attr(ask(boss, "<DU un=\"member\"/>"), "r"));
            assertEquals("0", attr(ask(boss, "<RUI un=\"memb\"/>"), "trn"));
        }
    }

    @Test
    void groupAndMessageLogsAndTrafficAreListed() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            String room = attr(ask(boss, "<AddRoom name=\"logged\"/>"), "id");
            assertEquals("0", attr(ask(boss, "<Enter room=\"" + room + "\"/>"), "r"));
            boss.send("<TalkMsg msg=\"logged talk\"/>");
            String logs = "";
            for (int i = 0; i < 30 && !logs.contains("add room -- ADDROOM_SUCCESS"); i++) {
                Thread.sleep(1000);
                logs = ask(boss, "<RGLL st=\"1\" et=\"" + (System.currentTimeMillis() + 60_000) + "\" mkw=\"boss[ip\"/>");
            }
            assertTrue(logs.contains("add room -- ADDROOM_SUCCESS"), logs);
            String messages = "";
            for (int i = 0; i < 30 && !messages.contains("<ml "); i++) {
                Thread.sleep(1000);
                messages = ask(boss, "<RMLL mkw=\"logged talk\"/>");
            }
            assertTrue(messages.contains(" m=\"logged talk\""), messages);
            assertTrue(messages.contains(" fun=\"boss\""), messages);
            String none = ask(boss, "<RGLL st=\"1\" et=\"2\"/>");
            assertTrue(!none.contains("<gl "), none);

            // a sample as the traffic task stores it every five minutes
            Matcher db = Pattern.compile("hsql://127.0.0.1:(\\d+)/").matcher(Files.readString(server.dir.resolve("etc/DefaultDB.xml")));
            assertTrue(db.find());
            try (java.sql.Connection sql = java.sql.DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + db.group(1) + "/flashchat", "SA", "")) {
                sql.createStatement().executeUpdate("insert into group_traffic_daily(server_id,chat_group_id,user_count,date_time) "
                        + "select 'x',chat_group_id,7,1000 from chat_group where group_name='default'");
            }
            String traffic = ask(boss, "<Traffic st=\"500\" et=\"2000\" tp=\"0\"/>");
            assertTrue(traffic.startsWith("<Traffic st=\"500\" et=\"2000\"><trf "), traffic);
            assertTrue(traffic.contains(" t=\"1000\" c=\"7\"/>"), traffic);
            assertTrue(!ask(boss, "<Traffic st=\"2000\" et=\"3000\" tp=\"0\"/>").contains("<trf "));
            refusedSilently("<Traffic st=\"0\" et=\"1\" tp=\"0\"/>");
        }
    }

    @Test
    void moduleEditorsSaveAndApplyTheirModules() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            // the shared shape (EditMC): saved, then reported by Init
            assertEquals("0", attr(ask(boss, "<EditMC e=\"1\"/>"), "result"));
            assertTrue(groupSettings().contains("<moderated-chat enable=\"On\""));
            try (ServerProcess.Client client = server.connect()) {
                client.send(ChatServerTest.INIT);
                assertEquals("1", attr(client.receive("Init"), "mcm"));
            }
            assertEquals("1", attr(ask(boss, "<EditMC/>"), "result"));
            refusedSilently("<EditMC e=\"0\"/>");
            // not licensed
            assertEquals("2", attr(ask(boss, "<EditEC e=\"1\"/>"), "result"));

            assertEquals("0", attr(ask(boss, "<EditEM e=\"1\"/>"), "result"));
            assertTrue(groupSettings().contains("<encrypt-message enable=\"On\""));
            try (ServerProcess.Client client = server.connect()) {
                client.send(ChatServerTest.INIT);
                assertTrue(client.receive("Init").contains(" iem=\""));
            }
            assertEquals("0", attr(ask(boss, "<EditEM e=\"0\"/>"), "result"));

            assertEquals("0", attr(ask(boss, "<EditBL e=\"1\"/>"), "result"));
            assertTrue(groupSettings().contains("<friend-list enable=\"On\""));

            assertEquals("0", attr(ask(boss, "<EditIT el=\"1\" ep=\"0\" uu=\"http://up\" du=\"http://down\" mus=\"10\" ih=\"5\" iw=\"6\" ag=\"1\" ali=\"0\"/>"), "result"));
            assertTrue(groupSettings().contains("<image-transfer enableLobby=\"On\" enablePrivate=\"Off\" uploadURL=\"http://up\""));
            assertEquals("1", attr(ask(boss, "<EditIT el=\"1\" ep=\"0\" uu=\"\" du=\"\" mus=\"x\" ih=\"5\" iw=\"6\" ag=\"1\" ali=\"0\"/>"), "result"));
            try (ServerProcess.Client client = server.connect()) {
                client.send(ChatServerTest.INIT);
                String init = client.receive("Init");
                assertEquals("1", attr(init, "ebl"));
                assertEquals("1", attr(init, "eull"));
                assertEquals("http://up", attr(init, "uu"));
            }

            assertEquals("0", attr(ask(boss, "<EditAV a=\"1\" v=\"0\" dftmd=\"general\" mw=\"3\"/>"), "result"));
            String settings = groupSettings();
            assertTrue(settings.contains("<audio-video audio=\"On\" video=\"Off\" defaultMode=\"general\">"), settings);
            assertTrue(settings.contains("<general maxWindow=\"3\""), settings);
            try (ServerProcess.Client client = server.connect()) {
                client.send(ChatServerTest.INIT);
                String init = client.receive("Init");
                assertEquals("1", attr(init, "ea"));
                assertEquals("3", attr(init, "mw"));
            }
            assertEquals("1", attr(ask(boss, "<EditAV a=\"1\" v=\"1\" dftmd=\"nosuchmode\"/>"), "result"));
        }
    }

    @Test
    void audioVideoEditWithoutVideoEffectsKeepsThem() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            assertEquals("0", attr(ask(boss, "<EditAV a=\"1\" v=\"1\" dftmd=\"general\"><vdefcs eab=\"1\">"
                    + "<i cgid=\"7\" n=\"glow\" tb=\"glow.png\" s=\"glow.swf\"/></vdefcs></EditAV>"), "result"));
            assertEquals("0", attr(ask(boss, "<EditAV a=\"1\" v=\"1\" dftmd=\"general\"/>"), "result"));
            String settings = groupSettings();
            assertTrue(settings.contains("<video-effects enable=\"On\"><item categoryId=\"7\" name=\"glow\" thumb=\"glow.png\" src=\"glow.swf\"/>"), settings);
        }
    }

    @Test
    void encryptedRoomTalkIsReadWithTheRoomKeyFromEnter() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            assertEquals("0", attr(ask(boss, "<EditEM e=\"1\"/>"), "result"));
            String room = attr(ask(boss, "<AddRoom name=\"secret\"/>"), "id");
            try (ServerProcess.Client talker = guest(""); ServerProcess.Client listener = guest("")) {
                String enter = ask(talker, "<Enter room=\"" + room + "\"/>");
                String key = attr(enter, "k");
                assertTrue(key != null && key.length() == 64, enter);
                assertEquals(key, attr(ask(listener, "<Enter room=\"" + room + "\"/>"), "k"));
                talker.send("<TalkMsg msg=\"" + TextCodec2.encode("under cover", key) + "\"/>");
                assertEquals("under cover", TextCodec2.decrypt(attr(next(listener, "TalkMsg"), "msg"), key));
            } finally {
                ask(boss, "<EditEM e=\"0\"/>");
            }
        }
    }

    @Test
    void hiddenEntryIsHiddenOnlyWhileInvisibleAdminIsOn() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw"); ServerProcess.Client watcher = guest("")) {
            String room = attr(ask(boss, "<AddRoom name=\"watched\"/>"), "id");
            assertEquals("0", attr(ask(watcher, "<Enter room=\"" + room + "\"/>"), "r"));
            assertEquals("0", attr(ask(boss, "<Enter room=\"" + room + "\" hidden=\"1\"/>"), "r"));
            assertEquals("boss", attr(next(watcher, "RoomAddUser"), "name"));
            try (ServerProcess.Client newcomer = guest("")) {
                assertTrue(ask(newcomer, "<Enter room=\"" + room + "\"/>").contains("<u name=\"boss\""));
            }
            ask(boss, "<QuitRoom room=\"" + room + "\"/>");
            assertEquals("0", attr(ask(boss, "<EditIA e=\"1\"/>"), "result"));
            assertEquals("0", attr(ask(boss, "<Enter room=\"" + room + "\" hidden=\"1\"/>"), "r"));
            try (ServerProcess.Client other = guest("")) {
                assertTrue(!ask(other, "<Enter room=\"" + room + "\"/>").contains("<u name=\"boss\""));
                assertTrue(!"boss".equals(attr(next(watcher, "RoomAddUser"), "name")));
            } finally {
                ask(boss, "<EditIA e=\"0\"/>");
            }
        }
    }

    @Test
    void avatarChatPositionFromEnterReachesTheRoom() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            assertEquals("0", attr(ask(boss, "<EditVAC e=\"1\"/>"), "result"));
            String room = attr(ask(boss, "<AddRoom name=\"avatars\"><vacr e=\"1\" bg=\"\"/></AddRoom>"), "id");
            try (ServerProcess.Client first = guest(" chatmode=\"5\""); ServerProcess.Client second = guest(" chatmode=\"5\"")) {
                assertEquals("0", attr(ask(first, "<Enter room=\"" + room + "\" ps=\"120,80\"/>"), "r"));
                ask(second, "<Enter room=\"" + room + "\" ps=\"300,40\"/>");
                assertEquals("300,40", attr(next(first, "RoomAddUser"), "ps"));
            } finally {
                ask(boss, "<EditVAC e=\"0\"/>");
            }
        }
    }

    @Test
    void refusedInstantMessageEditLeavesTheModuleAsItWas() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            assertEquals("1", attr(ask(boss, "<EIMI en=\"1\"/>"), "result"));
            assertEquals("0", attr(ask(boss, "<EIMI en=\"1\" em=\"1\" im=\"0\" msg=\"join me\" sb=\"s\" ctt=\"c\" url=\"http://in\"/>"), "result"));
            String settings = groupSettings();
            assertTrue(settings.contains("msg=\"join me\" subject=\"s\" content=\"c\" url=\"http://in\" webservice=\"\" invitationTimeInterval=\"0\""), settings);
            try (ServerProcess.Client client = server.connect()) {
                client.send(ChatServerTest.INIT);
                client.receive("Init");
                client.send("<Login userid=\"invited\" passwd=\"\"/>");
                assertTrue(client.receive("Login").contains("<imc en=\"1\" em=\"1\" im=\"0\" msg=\"join me\""));
            }
        }
    }

    @Test
    void userGroupPermissionsAreListedAndEdited() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw"); ServerProcess.Client clerk = admin("clerk", "pw")) {
            assertTrue(ask(boss, "<RQUGPLST/>").contains("<ugp n=\"clerks\"><upms eli=\"0\" ecg=\"0\" ebs=\"0\""));
            refusedSilently("<EUGPLST><ugp n=\"clerks\"><upms ebs=\"1\"/></ugp></EUGPLST>");
            assertEquals("0", attr(ask(boss, "<EUGPLST><ugp n=\"clerks\"><upms ebs=\"1\"/></ugp></EUGPLST>"), "r"));
            assertTrue(ask(boss, "<RQUGPLST/>").contains("<ugp n=\"clerks\"><upms eli=\"0\" ecg=\"0\" ebs=\"1\""));
            assertTrue(groupSettings().contains("<user-group name=\"clerks\"><user-permission enableLicenseInfo=\"Off\" enableCodeGenerator=\"Off\" enableBasicSettings=\"On\""));
            // now the clerk may edit the filter words
            assertEquals("0", attr(ask(clerk, "<SetFilterWords replace=\"***\"/>"), "result"));
            assertEquals("0", attr(ask(boss, "<EUGPLST><ugp n=\"clerks\"><upms ebs=\"0\"/></ugp></EUGPLST>"), "r"));
        }
    }

    @Test
    void anEditOfAnUnknownUserGroupFails() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            assertEquals("1", attr(ask(boss, "<EUGPLST><ugp n=\"nosuch\"><upms ebs=\"1\"/></ugp></EUGPLST>"), "r"));
        }
    }

    @Test
    void restartGroupClosesItsConnectionsAndStartsAgain() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            refusedSilently("<RSG/>");
            ask(boss, "<AddRoom name=\"kept\"/>");
            boss.send("<RSG/>");
            // the admin reads the reply, then the restart closes the group's connections
            assertEquals("0", attr(next(boss, "RSG"), "r"));
            assertThrows(java.io.IOException.class, () -> next(boss, "RSG"));
        }
        // the group is registered again once started: its rooms come again from the database
        String rooms = "";
        for (int i = 0; i < 600 && !rooms.contains("kept"); i++) {
            Thread.sleep(200);
            rooms = server.get("/rooms.xml?group=default");
        }
        assertTrue(rooms.contains("kept"), rooms);
        admin("boss", "pw").close();
    }

    @Test
    void payPerMinuteViewingPaysTheRoomMaster() throws Exception {
        try (ServerProcess.Client boss = admin("boss", "pw")) {
            // the licence holds the module, so EDTPPM turns it on
            assertEquals("0", attr(ask(boss, "<EDTPPM eab=\"1\"><mstav eabad=\"1\" eabvd=\"1\" cptwd=\"320\" cptht=\"240\" ogbw=\"0\""
                    + " qlt=\"80\" fps=\"15\" cstmsz=\"0\" cstmqlt=\"0\"/></EDTPPM>"), "r"));
            String[] names = {"mona", "vic", "poor"};
            for (int i = 0; i < names.length; i++) {
                assertEquals("0", attr(ask(boss, "<RGST un=\"" + names[i] + "\" pwd=\"pw\" e=\"" + names[i] + "@example.org\" crdsamt=\""
                        + (i == 1 ? 100 : 0) + "\"/>"), "r"));
            }
            // a room with AV pay whose master mona is watched for 10 credits a minute, 4 of them hers
            String room = attr(ask(boss, "<AddRoom name=\"paid\" eabavp=\"1\"><mstlst><mst un=\"mona\" crds=\"10\" cmscrds=\"4\""
                    + " atpbav=\"1\" atopav=\"0\" ptp=\"0\"/></mstlst></AddRoom>"), "id");
            ServerProcess.Client[] members = new ServerProcess.Client[names.length];
            for (int i = 0; i < names.length; i++) {
                members[i] = server.connect();
                members[i].send(ChatServerTest.INIT);
                members[i].send("<Login userid=\"" + names[i] + "\" passwd=\"pw\"/>");
                assertEquals("0", attr(members[i].receive("Login"), "result"));
                assertEquals("0", attr(ask(members[i], "<Enter room=\"" + room + "\"/>"), "r"));
            }
            try (ServerProcess.Client master = members[0]; ServerProcess.Client viewer = members[1]; ServerProcess.Client poor = members[2]) {
                assertEquals("0", attr(ask(master, "<PBPPMAV/>"), "r"));
                assertEquals("0", attr(ask(viewer, "<RQSTPPMAV tun=\"mona\"/>"), "r"));
                assertEquals("vic", attr(next(master, "RQSTPPMAV"), "un"));
                assertEquals("0", attr(ask(master, "<RPSPPMAV tun=\"vic\" r=\"0\"/>"), "r"));
                assertEquals("mona", attr(next(viewer, "RPSPPMAV"), "un"));
                // playing pays the first minute; a viewer without credits is refused
                assertEquals("0", attr(ask(viewer, "<PLPPMAV tun=\"mona\"/>"), "r"));
                assertEquals("6", attr(ask(poor, "<PLPPMAV tun=\"mona\"/>"), "r"));
                viewer.send("<STPPPMAV tun=\"mona\"/>");
                assertEquals("vic", attr(next(master, "STPPPMAV"), "un"));
            }
            assertEquals("10", sql("select credits_amount from pay_per_minutes_av_log where user_name='vic' and to_user_name='mona'")
                    .replaceAll("\\.0E0$", ""));
            assertEquals("90", sql("select credits from users where user_name='vic'"));
            assertEquals("4", sql("select credits from users where user_name='mona'"));
            assertEquals("0", sql("select credits from users where user_name='poor'"));
        }
    }

    /** One column of the first row of a query on the server's database. */
    private static String sql(String query) throws Exception {
        String url = Files.readString(server.dir.resolve("etc/DefaultDB.xml")).replaceAll("(?s).*(jdbc:hsqldb:[^<]*).*", "$1");
        try (java.sql.Connection db = java.sql.DriverManager.getConnection(url, "SA", "");
                java.sql.ResultSet row = db.createStatement().executeQuery(query)) {
            return row.next() ? row.getString(1) : null;
        }
    }
}
