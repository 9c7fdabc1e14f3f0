package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.AbstractUserStateHolder;
import unnamed.UserProfile2;

/** The licence rules the connections rest on: the edition ranks, the per-address connection limit and the edition's user limit. */
class LicenceLimitsTest {

    @Test
    void onlyTheLicensedRanksHaveAValidState() {
        for (int rank = -1; rank <= 9; rank++) {
            UserProfile2 profile = new UserProfile2();
            profile.setRank(rank);
            boolean licensed = rank == 3 || rank == 4 || rank == 6 || rank == 7 || rank == 8;
            assertEquals(licensed, AbstractUserStateHolder.isValidState(profile), "rank " + rank);
        }
    }

    /** Init from a local address of this machine (any 127.x.y.z reaches the server). */
    private static ServerProcess.Client connect(ServerProcess server, String from) throws Exception {
        Socket socket = new Socket();
        socket.bind(new InetSocketAddress(from, 0));
        socket.connect(new InetSocketAddress("127.0.0.1", server.tcpPort));
        ServerProcess.Client client = new ServerProcess.Client(socket);
        client.send(ChatServerTest.INIT);
        return client;
    }

    @Test
    void theConnectionsOfOneAddressAndTheUsersOfTheFreeEditionAreLimited() throws Exception {
        try (ServerProcess server = new ServerProcess(s -> {
            s.replace("etc/fcserver.xml", "<max-connections-per-ip>0</max-connections-per-ip>", "<max-connections-per-ip>2</max-connections-per-ip>");
            s.replace("etc/groups/default/server.xml", "<downward-compatibility enable=\"Off\"/>", "<downward-compatibility enable=\"On\"/>");
            // an open room (id 1) in the group's database
            try (Connection c = DriverManager.getConnection("jdbc:hsqldb:file:" + s.dir.resolve("data/flashchat") + ";shutdown=true", "SA", "")) {
                DataMigratorTest.seed(c, "hsqldb");
                c.createStatement().execute("update room set password='',member_only=false");
            } catch (Exception e) {
                throw new IOException(e);
            }
        }, FreeEditionFCServer.class.getName())) {
            server.awaitListening(120_000);
            assertTrue(connect(server, "127.0.0.1").receive().startsWith("<Init "));
            assertTrue(connect(server, "127.0.0.1").receive().startsWith("<Init "));
            assertEquals("<d m=\"4\"/>", connect(server, "127.0.0.1").receive());

            // the free edition's ten users of the group, each from its own address (kept reachable:
            // a collected socket is closed, and its user leaves)
            List<ServerProcess.Client> users = new ArrayList<>();
            for (int i = 1; i <= 10; i++) {
                ServerProcess.Client user = connect(server, "127.0.1." + i);
                users.add(user);
                user.receive("Init");
                user.send("<Login userid=\"user" + i + "\" passwd=\"\"/>");
                assertTrue(user.receive("Login").contains(" result=\"0\""));
                user.send("<Enter room=\"1\"/>");
                assertTrue(user.receive("Enter").contains(" r=\"0\""));
            }
            assertEquals("<d m=\"4\" tp=\"1\"/>", connect(server, "127.0.1.11").receive());
            for (ServerProcess.Client user : users) {
                user.close();
            }
        }
    }
}
