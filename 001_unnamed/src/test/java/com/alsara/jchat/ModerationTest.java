package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.UserProfile2;

/**
 * Moderation and user features of the chat core over TCP: kick, mute, room bans, the group ban
 * list, temporary moderators, the admin list, profile and nickname, video requests, skins and
 * checksums. Admins op1..op10 (password "pw") are configured in the copied group settings.
 */
class ModerationTest {

    private static ServerProcess server;

    /**
     * The server behind its licence check, as FreeEditionFCServer starts it, with a test licence
     * that also holds the audio-video and friend-list modules (test code only).
     */
    public static final class ModulesEditionServer {
        public static void main(String[] args) throws InterruptedException {
            UserProfile2 profile = FreeEditionFCServer.freeProfile();
            profile.setSpeaking(true);
            profile.setAdmin(true);
            FreeEditionFCServer.run(profile, args);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = new ServerProcess(s -> {
            Path file = s.dir.resolve("etc/groups/default/server.xml");
            StringBuilder admins = new StringBuilder("<admin>");
            for (int i = 1; i <= 10; i++) {
                admins.append("<user name=\"op").append(i).append("\" passwd=\"pw\" md5=\"Off\"/>");
            }
            Files.writeString(file, Files.readString(file)
                    .replace("<admin/>", admins + "</admin>")
                    .replace("<downward-compatibility enable=\"Off\"/>", "<downward-compatibility enable=\"On\"/>")
                    .replace("<mute enable=\"Off\"", "<mute enable=\"On\"")
                    .replace("<friend-list enable=\"Off\"", "<friend-list enable=\"On\"")
                    .replace("audio=\"Off\" video=\"Off\"", "audio=\"On\" video=\"On\""));
            Files.writeString(s.dir.resolve("etc/groups/default/skin/default/skin.xml"),
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Skin><button color=\"0xFF0000\"/></Skin>");
        }, ModulesEditionServer.class.getName());
        server.awaitListening(120_000);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    // ---- client helpers

    /** A client that has sent Init and logged in (password "" for a guest). */
    private static ServerProcess.Client login(String user, String password) throws Exception {
        return login(user, password, password.isEmpty() ? "0" : "5");
    }

    private static ServerProcess.Client login(String user, String password, String result) throws Exception {
        ServerProcess.Client client = server.connect();
        client.send(ChatServerTest.INIT);
        client.receive("Init");
        client.send("<Login userid=\"" + user + "\" passwd=\"" + password + "\"/>");
        assertEquals(result, attr(client.receive("Login"), "result"));
        return client;
    }

    /** A new room made by the admin, entered by the admin and then by each of the others. */
    private static String room(ServerProcess.Client admin, ServerProcess.Client... others) throws Exception {
        admin.send("<AddRoom name=\"room" + System.nanoTime() + "\"/>");
        String room = attr(admin.receive("AddRoom"), "id");
        enter(admin, room, "0");
        for (ServerProcess.Client other : others) {
            enter(other, room, "0");
        }
        return room;
    }

    private static void enter(ServerProcess.Client client, String room, String result) throws Exception {
        client.send("<Enter room=\"" + room + "\"/>");
        assertEquals(result, attr(client.receive("Enter"), "r"));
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

    private static String attr(String message, String name) {
        Matcher value = Pattern.compile("[ <]" + name + "=\"([^\"]*)\"").matcher(message);
        return value.find() ? value.group(1) : null;
    }

    // ---- tests

    @Test
    void kickTakesTheMemberOutOfTheRoomAndKeepsThemOut() throws Exception {
        try (ServerProcess.Client admin = login("op1", "pw"); ServerProcess.Client guest = login("kickme", "");
                ServerProcess.Client other = login("kickwatch", "")) {
            String room = room(admin, guest, other);

            // a guest may not kick: the member stays and the admin sees the guest's next talk instead
            other.send("<Kick user=\"kickme\"/>");
            other.send("<TalkMsg msg=\"after\"/>");
            assertTrue(next(admin, "RoomQuitUser", "TalkMsg").startsWith("<TalkMsg"));

            admin.send("<Kick user=\"kickme\" rs=\"spam\" d=\"5000\"/>");
            for (ServerProcess.Client member : new ServerProcess.Client[] {guest, other}) {
                String quit = next(member, "RoomQuitUser");
                assertEquals("kickme", attr(quit, "userid"));
                assertEquals("1", attr(quit, "type"));
                assertEquals("op1", attr(quit, "op"));
                assertEquals("spam", attr(quit, "rs"));
            }
            enter(guest, room, "4");
            // the kick's block ends after its duration
            String result;
            long end = System.currentTimeMillis() + 30_000;
            do {
                Thread.sleep(500);
                guest.send("<Enter room=\"" + room + "\"/>");
                result = attr(guest.receive("Enter"), "r");
            } while (!result.equals("0") && System.currentTimeMillis() < end);
            assertEquals("0", result);
        }
    }

    @Test
    void muteSilencesTheMemberUntilUnmuted() throws Exception {
        try (ServerProcess.Client admin = login("op2", "pw"); ServerProcess.Client guest = login("muteme", "");
                ServerProcess.Client other = login("mutewatch", "")) {
            room(admin, guest, other);

            // a guest is no moderator: the refusal goes to the requester only
            other.send("<Mute un=\"muteme\"/>");
            assertEquals("1", attr(next(other, "Mute"), "r"));

            admin.send("<Mute un=\"muteme\" d=\"60000\"/>");
            String mute = next(other, "Mute");
            assertEquals("0", attr(mute, "r"));
            assertEquals("muteme", attr(mute, "un"));
            assertEquals("op2", attr(mute, "op"));
            assertEquals("1", attr(mute, "mt"));
            assertEquals("op2", attr(next(guest, "Mute"), "op"));
            // the muted talk is answered by a Mute of the guest's own, before the unmute is sent
            guest.send("<TalkMsg msg=\"quiet\"/>");
            assertEquals("muteme", attr(next(guest, "Mute"), "op"));

            admin.send("<UnMute un=\"muteme\"/>");
            String unmute = next(other, "UnMute");
            assertEquals("0", attr(unmute, "r"));
            assertEquals("muteme", attr(unmute, "un"));
            guest.send("<TalkMsg msg=\"back\"/>");
            assertEquals("back", attr(next(other, "TalkMsg"), "msg"));

            // a mute of one second ends by itself
            admin.send("<Mute un=\"muteme\" d=\"1000\"/>");
            assertEquals("0", attr(next(other, "Mute"), "r"));
            assertEquals("0", attr(next(other, "UnMute"), "r"));
        }
    }

    @Test
    void roomBanKeepsTheUserOutUntilUnbanned() throws Exception {
        try (ServerProcess.Client admin = login("op3", "pw"); ServerProcess.Client guest = login("banme", "");
                ServerProcess.Client other = login("banwatch", "")) {
            String room = room(admin, guest, other);

            // a guest's ban is ignored
            other.send("<RMB un=\"banme\"/>");
            guest.send("<TalkMsg msg=\"still here\"/>");
            assertTrue(next(admin, "RoomQuitUser", "TalkMsg").startsWith("<TalkMsg"));

            admin.send("<RMB un=\"banme\" rs=\"flood\"/>");
            assertEquals("0", attr(next(admin, "RMB"), "r"));
            String quit = next(guest, "RoomQuitUser");
            assertEquals("6", attr(quit, "type"));
            assertEquals("flood", attr(quit, "rs"));
            admin.send("<RMB un=\"banme\"/>");
            assertEquals("1", attr(next(admin, "RMB"), "r"));
            admin.send("<RMBL/>");
            String list = next(admin, "RMBL");
            assertEquals("1", attr(list, "trn"));
            assertTrue(list.contains("<b un=\"banme\""), list);
            enter(guest, room, "4");

            admin.send("<RMUB un=\"banme\"/>");
            assertEquals("0", attr(next(admin, "RMUB"), "r"));
            admin.send("<RMUB un=\"banme\"/>");
            assertEquals("3", attr(next(admin, "RMUB"), "r"));
            for (String name : new String[] {"nobody1", "nobody2"}) {
                admin.send("<RMB un=\"" + name + "\"/>");
                assertEquals("0", attr(next(admin, "RMB"), "r"));
            }
            admin.send("<RMUB a=\"1\"/>");
            assertEquals("0", attr(next(admin, "RMUB"), "r"));
            admin.send("<RMBL/>");
            assertEquals("0", attr(next(admin, "RMBL"), "trn"));
            enter(guest, room, "0");
        }
    }

    @Test
    void groupBanListIsPagedForUserManagers() throws Exception {
        try (ServerProcess.Client admin = login("op4", "pw"); ServerProcess.Client guest = login("banlister", "")) {
            admin.send("<B un=\"far1\" ip=\"10.9.8.1\" rs=\"x\"/>");
            next(admin, "B");
            admin.send("<B un=\"far2\" ip=\"10.9.8.2\" rs=\"y\"/>");
            next(admin, "B");
            admin.send("<RBanL rpp=\"1\" pn=\"1\"/>");
            String page = next(admin, "RBanL");
            assertEquals("2", attr(page, "trn"));
            assertEquals("2", attr(page, "tpn"));
            assertEquals(1, page.split("<b ").length - 1, page);
            // sorted by start time, newest first unless ascending
            admin.send("<RBanL sort=\"1\" rpp=\"1\"/>");
            assertEquals("far2", attr(next(admin, "RBanL"), "un"));
            admin.send("<RBanL sort=\"1\" asd=\"1\" rpp=\"1\"/>");
            assertEquals("far1", attr(next(admin, "RBanL"), "un"));

            // no user management for guests: only the next reply comes
            guest.send("<RBanL/>");
            guest.send("<EUP/>");
            assertTrue(next(guest, "RBanL", "EUP").startsWith("<EUP"));
        }
    }

    @Test
    void adminListGoesToSystemManagersOnly() throws Exception {
        try (ServerProcess.Client admin = login("op5", "pw"); ServerProcess.Client guest = login("adminlister", "")) {
            admin.send("<RequestAdminList/>");
            String list = next(admin, "RequestAdminList");
            assertEquals(10, list.split("<u ").length - 1, list);
            assertTrue(list.contains("<u id=\"op5\" ugp=\"superadmin\"/>"), list);

            guest.send("<RequestAdminList/>");
            guest.send("<EUP/>");
            assertTrue(next(guest, "RequestAdminList", "EUP").startsWith("<EUP"));
        }
    }

    @Test
    void temporaryModeratorMayModerateUntilRemoved() throws Exception {
        try (ServerProcess.Client admin = login("op6", "pw"); ServerProcess.Client other = login("modwatch", "");
                ServerProcess.Client target = login("modtarget", "")) {
            // a temporary moderator is a registered user
            admin.send("<RGST un=\"modme\" pwd=\"secret\" e=\"modme@example.org\"/>");
            assertEquals("0", attr(next(admin, "RGST"), "r"));
            ServerProcess.Client moderator = login("modme", "secret", "0");
            room(admin, moderator, other, target);

            moderator.send("<ADMDRT un=\"modwatch\"/>");
            assertEquals("2", attr(next(moderator, "ADMDRT"), "r"));
            admin.send("<ADMDRT un=\"modme\"/>");
            String added = next(other, "ADMDRT");
            assertEquals("0", attr(added, "r"));
            assertEquals("modme", attr(added, "un"));
            moderator.send("<Mute un=\"modwatch\"/>");
            assertEquals("0", attr(next(moderator, "Mute"), "r"));
            // a room moderator may kick
            moderator.send("<Kick user=\"modtarget\" d=\"1000\"/>");
            assertEquals("modtarget", attr(next(other, "RoomQuitUser"), "userid"));

            admin.send("<DLTMDRT un=\"modme\"/>");
            assertEquals("0", attr(next(other, "DLTMDRT"), "r"));
            next(admin, "DLTMDRT");
            admin.send("<DLTMDRT un=\"modme\"/>");
            assertEquals("2", attr(next(admin, "DLTMDRT"), "r"));
            moderator.send("<RMB un=\"modwatch\"/>");
            moderator.send("<EUP/>");
            assertTrue(next(moderator, "RMB", "EUP").startsWith("<EUP"));
            moderator.close();
        }
    }

    @Test
    void profileUpdateChangesTheNicknameForTheRoom() throws Exception {
        try (ServerProcess.Client admin = login("op7", "pw"); ServerProcess.Client guest = login("nickme", "");
                ServerProcess.Client other = login("nickwatch", "")) {
            room(admin, guest, other);

            guest.send("<EUP nk=\"Nicky\" l=\"Paris\"/>");
            String reply = next(guest, "EUP");
            assertEquals("0", attr(reply, "result"));
            assertEquals("Nicky", attr(reply, "nk"));
            String change = next(other, "CUP");
            assertEquals("nickme", attr(change, "un"));
            assertEquals("Nicky", attr(change, "nk"));
            assertEquals("Paris", attr(change, "l"));

            // a nickname in use is refused
            other.send("<EUP nk=\"Nicky\"/>");
            assertEquals("1", attr(next(other, "EUP"), "result"));
            // UE: no user of that name
            admin.send("<UE un=\"nosuchuser\"/>");
            assertEquals("4", attr(next(admin, "UE"), "r"));

            // a registered user's new e-mail is stored and comes back at the next login
            admin.send("<RGST un=\"profiler\" pwd=\"secret\" e=\"old@example.org\"/>");
            assertEquals("0", attr(next(admin, "RGST"), "r"));
            try (ServerProcess.Client user = login("profiler", "secret", "0")) {
                user.send("<EUP e=\"new@example.org\" uddbd=\"1\"/>");
                assertEquals("0", attr(next(user, "EUP"), "result"));
            }
            try (ServerProcess.Client user = server.connect()) {
                user.send(ChatServerTest.INIT);
                user.send("<Login userid=\"profiler\" passwd=\"secret\"/>");
                assertEquals("new@example.org", attr(user.receive("Login"), "e"));
            }
        }
    }

    @Test
    void registeredUserBroadcastsAndIsWatched() throws Exception {
        try (ServerProcess.Client admin = login("op8", "pw")) {
            admin.send("<RGST un=\"caster\" pwd=\"secret\" e=\"caster@example.org\"/>");
            assertEquals("0", attr(next(admin, "RGST"), "r"));
            try (ServerProcess.Client caster = login("caster", "secret", "0"); ServerProcess.Client viewer = login("viewer", "")) {
                String room = room(admin, caster, viewer);

                // a=0 starts the camera (the client swaps 0 and 1); the room hears of it
                caster.send("<AVAction a=\"0\" ad=\"0\" vd=\"0\" avid=\"" + room + "\"/>");
                String started = next(viewer, "AVAction");
                assertEquals("caster", attr(started, "u"));
                assertEquals("0", attr(started, "r"));
                assertTrue(server.get("/roombroadcasters.xml?group=default&roomid=" + room).contains("name=\"caster\""));

                viewer.send("<RequestVideo n=\"caster\"/>");
                assertEquals("viewer", attr(next(caster, "RequestVideo"), "n"));
                caster.send("<ResponseVideo n=\"viewer\" a=\"0\"/>");
                assertEquals("caster", attr(next(viewer, "ResponseVideo"), "n"));
                caster.send("<RequestMyVideoList/>");
                assertTrue(next(caster, "RequestMyVideoList").contains("<User>viewer</User>"));

                viewer.send("<QuitVideo n=\"caster\"/>");
                assertEquals("viewer", attr(next(caster, "QuitVideo"), "n"));
                caster.send("<RequestMyVideoList/>");
                assertFalse(next(caster, "RequestMyVideoList").contains("<User>"));
            }
        }
    }

    @Test
    void skinsAndChangedConfigurationAreSent() throws Exception {
        try (ServerProcess.Client admin = login("op9", "pw"); ServerProcess.Client guest = login("skinner", "")) {
            admin.send("<ISX n=\"default\"/>");
            assertTrue(next(admin, "ISX").contains("0xFF0000"));
            guest.send("<ISCX n=\"default\"/>");
            assertTrue(next(guest, "ISCX").contains("<sc"));
            // the skin xml is for the admin panel only
            guest.send("<ISX n=\"default\"/>");
            guest.send("<EUP/>");
            assertTrue(next(guest, "ISX", "EUP").startsWith("<EUP"));

            guest.send("<IC t=\"0\"><chksum fc=\"\" sc=\"\" s=\"\"/></IC>");
            String first = next(guest, "IC");
            assertTrue(first.contains("<fc "), first);
            Matcher sums = Pattern.compile("<chksum fc=\"(\\w+)\" sc=\"(\\w+)\" s=\"(\\w+)\"/>").matcher(first);
            assertTrue(sums.find(), first);
            guest.send("<IC t=\"0\"><chksum fc=\"" + sums.group(1) + "\" sc=\"" + sums.group(2) + "\" s=\"" + sums.group(3) + "\"/></IC>");
            String second = next(guest, "IC");
            assertEquals("<IC t=\"0\" s=\"default\">" + sums.group() + "</IC>", second);
        }
    }

    @Test
    void userSyncSendsTheCurrentChecksum() throws Exception {
        try (ServerProcess.Client guest = login("syncer", "")) {
            guest.send("<IC t=\"0\"><chksum fc=\"\" sc=\"\" s=\"\"/></IC>");
            Matcher current = Pattern.compile("<chksum fc=\"(\\w+)\"").matcher(next(guest, "IC"));
            assertTrue(current.find());
            guest.send("<IC t=\"1\"><chksum fc=\"\"/></IC>");
            String reply = next(guest, "IC");
            assertTrue(reply.contains("<chksum fc=\"" + current.group(1) + "\"/>"), reply);
        }
    }

    @Test
    void buddyIsAddedStoredAndMovedToStrangers() throws Exception {
        try (ServerProcess.Client admin = login("op10", "pw"); ServerProcess.Client guest = login("buddyguest", "")) {
            for (String name : new String[] {"buddya", "buddyb"}) {
                admin.send("<RGST un=\"" + name + "\" pwd=\"secret\" e=\"" + name + "@example.org\"/>");
                assertEquals("0", attr(next(admin, "RGST"), "r"));
            }
            try (ServerProcess.Client user = login("buddya", "secret", "0")) {
                user.send("<AddBuddy bid=\"buddyb\" gid=\"friend\"/>");
                assertEquals("0", attr(next(user, "AddBuddy"), "r"));
            }
            assertEquals("friend", buddyGroup("buddya", "buddyb"));
            try (ServerProcess.Client user = server.connect()) {
                // the stored buddy comes with the next login, and DelBuddy moves it to the strangers
                user.send(ChatServerTest.INIT);
                user.send("<Login userid=\"buddya\" passwd=\"secret\"/>");
                assertTrue(user.receive("Login").contains("<u id=\"buddyb\""));
                user.send("<DelBuddy bid=\"buddyb\" gid=\"friend\"/>");
                assertEquals("0", attr(next(user, "DelBuddy"), "r"));
            }
            for (long end = System.currentTimeMillis() + 10_000; !"stranger".equals(buddyGroup("buddya", "buddyb"))
                    && System.currentTimeMillis() < end;) {
                Thread.sleep(200);
            }
            assertEquals("stranger", buddyGroup("buddya", "buddyb"));

            guest.send("<AddBuddy bid=\"op10\" gid=\"friend\"/>");
            guest.send("<EUP/>");
            assertTrue(next(guest, "AddBuddy", "EUP").startsWith("<EUP"));
        }
    }

    /** The group of a stored buddy (friend_list row), or null. */
    private static String buddyGroup(String user, String buddy) throws Exception {
        String url = Files.readString(server.dir.resolve("etc/DefaultDB.xml")).replaceAll("(?s).*(jdbc:hsqldb:[^<]*).*", "$1");
        try (java.sql.Connection db = java.sql.DriverManager.getConnection(url, "SA", "");
                java.sql.ResultSet row = db.createStatement().executeQuery("select g.friend_group_name from friend_list l, friend_group g"
                        + " where l.friend_group_id=g.friend_group_id and l.user_name='" + user + "' and l.friend_user_name='" + buddy + "'")) {
            return row.next() ? row.getString(1) : null;
        }
    }
}
