package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main chat flow over TCP, as a client goes through it: Init, Login (guest and registered),
 * CRoom, Enter, TalkMsg (public and private), Typing, Avatar, UCST, ClosePrivateWindow, Ping,
 * PassMessage, QuitRoom and Logout.
 */
class ChatFlowTest {

    private static ServerProcess server;

    /**
     * The test client sends no codec-encoded message ids, so the group runs downward compatible;
     * registered users (user group "register") may create rooms, guests ("default") may not.
     */
    @BeforeAll
    static void start() throws Exception {
        server = new ServerProcess(s -> {
            s.replace("etc/groups/default/server.xml", "<downward-compatibility enable=\"Off\"/>",
                    "<downward-compatibility enable=\"On\"/>");
            s.replace("etc/groups/default/server.xml", "<user-group name=\"register\"><user-permission enableLicenseInfo=\"Off\""
                    + " enableCodeGenerator=\"Off\" enableBasicSettings=\"Off\" enableRoomSettings=\"Off\"",
                    "<user-group name=\"register\"><user-permission enableLicenseInfo=\"Off\""
                    + " enableCodeGenerator=\"Off\" enableBasicSettings=\"Off\" enableRoomSettings=\"On\"");
        }, FreeEditionFCServer.class.getName());
        server.awaitListening(120_000);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void guestsAndRegisteredUsersLogIn() throws Exception {
        try (ServerProcess.Client guest = init(); ServerProcess.Client user = init()) {
            String login = login(guest, "gina", "");
            assertEquals("0", attr(login, "result"), login);
            assertEquals("gina", attr(login, "name"), login);
            assertEquals("1", attr(login, "g"), login);
            assertFalse(login.contains("<UserInfo"), login);
            // the name is taken while gina is online
            assertEquals("2", attr(login(user, "gina", ""), "result"));

            register(user, "ursula", "secret1");
            user.send("<RGST un=\"ursula\" pwd=\"other1\"/>");
            assertEquals("4", attr(user.receive("RGST"), "r"));
            assertEquals("1", attr(login(user, "ursula", "wrong1"), "result"));
            assertEquals("8", attr(login(user, "", ""), "result"));
            login = login(user, "ursula", "secret1");
            assertEquals("0", attr(login, "result"), login);
            assertEquals("register", attr(login, "ugp"), login);
            assertTrue(login.contains("<UserInfo>"), login);
        }
    }

    @Test
    void registeredUsersCreateRoomsThatUsersEnter() throws Exception {
        try (ServerProcess.Client owner = init(); ServerProcess.Client guest = init()) {
            register(owner, "oscar", "secret1");
            login(owner, "oscar", "secret1");
            login(guest, "gabe", "");

            guest.send("<CRoom name=\"Guests\" max=\"20\"/>");
            assertEquals("1", attr(guest.receive("CRoom"), "r"));

            String room = createRoom(owner, "Private", "max=\"1\" pwd=\"pw\"");
            String created = guest.receive("NewRoom");
            assertEquals(room, attr(created, "id"), created);
            assertEquals("Private", attr(created, "name"), created);

            assertEquals("6", attr(enter(guest, "99999", ""), "r"));
            assertEquals("3", attr(enter(guest, room, ""), "r"));
            String entered = enter(guest, room, "pwd=\"pw\"");
            assertEquals("0", attr(entered, "r"), entered);
            assertTrue(entered.contains("<room id=\"" + room + "\""), entered);
            assertTrue(entered.contains("<u name=\"gabe\""), entered);
            // max 1: the room is full for the next user
            assertEquals("2", attr(enter(owner, room, "pwd=\"pw\""), "r"));
        }
    }

    @Test
    void talkReachesTheRoomAndPrivateMessagesOnlyTheReceiver() throws Exception {
        try (ServerProcess.Client alice = init(); ServerProcess.Client bob = init()) {
            register(alice, "alice", "secret1");
            login(alice, "alice", "secret1");
            login(bob, "bob", "");
            String room = createRoom(alice, "Talk", "max=\"20\"");
            assertEquals("0", attr(enter(bob, room, ""), "r"));
            assertEquals("0", attr(enter(alice, room, ""), "r"));
            String joined = bob.receive("RoomAddUser");
            assertEquals("alice", attr(joined, "name"), joined);
            assertEquals("2", attr(joined, "count"), joined);

            alice.send("<TalkMsg msg=\"hello all\"/>");
            String talk = bob.receive("TalkMsg");
            assertEquals("hello%20all", attr(talk, "msg"), talk);
            assertEquals("alice", attr(talk, "owner_uid"), talk);
            assertEquals(room, attr(talk, "msrid"), talk);

            bob.send("<TalkMsg msg=\"just you\" p=\"1\" dest_uid=\"alice\"/>");
            do { // alice's own public message may come first
                talk = alice.receive("TalkMsg");
            } while (talk.contains("owner_uid=\"alice\""));
            assertEquals("just%20you", attr(talk, "msg"), talk);
            assertEquals("bob", attr(talk, "owner_uid"), talk);
            assertEquals("alice", attr(talk, "dest_nick"), talk);
            bob.send("<TalkMsg msg=\"x\" p=\"1\" dest_uid=\"nobody\"/>");
            // the sender gets no echo of the private message, only the refusal of the next one
            String offline = bob.receive();
            while (offline.startsWith("<ACPRMM")) {
                offline = bob.receive();
            }
            assertEquals("<DestOffline dest_uid=\"nobody\"/>", offline);
        }
    }

    @Test
    void membersSeeTypingAvatarAndStateChangesAndPingIsAnswered() throws Exception {
        try (ServerProcess.Client carol = init(); ServerProcess.Client dave = init()) {
            register(carol, "carol", "secret1");
            login(carol, "carol", "secret1");
            login(dave, "dave", "");
            String room = createRoom(carol, "Signals", "max=\"20\" owner=\"carol\"");
            enter(dave, room, "");
            enter(carol, room, "");

            carol.send("<Typing/>");
            assertEquals("carol", attr(dave.receive("Typing"), "user"));
            carol.send("<Avatar a=\"cat\"/>");
            String avatar = dave.receive("Avatar");
            assertEquals("carol", attr(avatar, "user"), avatar);
            assertEquals("cat", attr(avatar, "a"), avatar);
            assertEquals("cat", attr(carol.receive("Avatar"), "a"));
            carol.send("<UCST st=\"2\"/>");
            String state = dave.receive("UCST");
            assertEquals("carol", attr(state, "un"), state);
            assertEquals("2", attr(state, "st"), state);
            carol.send("<ClosePrivateWindow n=\"dave\"/>");
            assertEquals("carol", attr(dave.receive("ClosePrivateWindow"), "n"));
            carol.send("<Ping/>");
            assertEquals("<Ping/>", carol.receive("Ping"));

            // carol owns the room, but without the licensed moderated chat module it keeps passing all
            // messages
            carol.send("<PassMessage room=\"" + room + "\" pass=\"false\"/>");
            carol.send("<TalkMsg msg=\"still passed\"/>");
            String talk = dave.receive("TalkMsg");
            assertFalse(talk.contains("pass=\"waiting\""), talk);
        }
    }

    @Test
    void usersQuitRoomsAndLogOut() throws Exception {
        try (ServerProcess.Client erin = init(); ServerProcess.Client fred = init()) {
            register(erin, "erin", "secret1");
            login(erin, "erin", "secret1");
            login(fred, "fred", "");
            String room = createRoom(erin, "Exit", "max=\"20\"");
            enter(erin, room, "");
            enter(fred, room, "");

            fred.send("<QuitRoom msrid=\"" + room + "\"/>");
            assertEquals("<QuitRoom msrid=\"" + room + "\"/>", fred.receive("QuitRoom"));
            String quit = erin.receive("RoomQuitUser");
            assertEquals("fred", attr(quit, "userid"), quit);
            assertEquals("0", attr(quit, "type"), quit);
            assertEquals("1", attr(quit, "count"), quit);

            enter(fred, room, "");
            fred.send("<Logout/>");
            assertEquals("<Logout/>", fred.receive("Logout"));
            quit = erin.receive("RoomQuitUser");
            assertEquals("fred", attr(quit, "userid"), quit);
            // logged out, the next message is refused and the connection closed
            fred.send("<TalkMsg msg=\"gone\"/>");
            IOException closed = assertThrows(IOException.class, () -> {
                for (;;) {
                    fred.receive();
                }
            });
            assertTrue(closed.getMessage().startsWith("closed"), closed.toString());
        }
    }

    private static ServerProcess.Client init() throws Exception {
        ServerProcess.Client client = server.connect();
        client.send(ChatServerTest.INIT);
        String init = client.receive("Init");
        assertEquals("1", attr(init, "dwcp"), init);
        return client;
    }

    private static String login(ServerProcess.Client client, String user, String password) throws Exception {
        client.send("<Login userid=\"" + user + "\" passwd=\"" + password + "\"/>");
        return client.receive("Login");
    }

    private static void register(ServerProcess.Client client, String user, String password) throws Exception {
        client.send("<RGST un=\"" + user + "\" pwd=\"" + password + "\"/>");
        assertEquals("0", attr(client.receive("RGST"), "r"));
    }

    private static String createRoom(ServerProcess.Client client, String name, String fields) throws Exception {
        client.send("<CRoom name=\"" + name + "\" " + fields + "/>");
        String reply = client.receive("CRoom");
        assertEquals("0", attr(reply, "r"), reply);
        return attr(reply, "id");
    }

    private static String enter(ServerProcess.Client client, String room, String fields) throws Exception {
        client.send("<Enter room=\"" + room + "\" " + fields + "/>");
        return client.receive("Enter");
    }

    private static String attr(String xml, String name) {
        Matcher m = Pattern.compile("^<\\w+[^>]*? " + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
