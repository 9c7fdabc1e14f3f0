package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.LocalUserStateHolder;

/** The chat server as its clients reach it, started behind its licence check. */
class ChatServerTest {

    /** Init for the default group, as a supported client version from an allowed domain sends it. */
    static final String INIT = "<Init g=\"default\" v=\"7.8.0-0608\" d=\"localhost\"/>";

    private static ServerProcess server;

    @BeforeAll
    static void start() throws Exception {
        // RTMP on: the server starts the media child, the stand-in of stubs/flashmedia on its classpath;
        // connections that send no Init are closed after three seconds
        server = new ServerProcess(s -> s.replace("etc/fcserver.xml", "port=\"1935\" enable=\"off\"", "port=\"1935\" enable=\"on\"",
                "<user-connection-timeout>30<", "<user-connection-timeout>3<"), FreeEditionFCServer.class.getName());
        server.awaitListening(120_000);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void withoutLicenceTheHolderReportsTheMissingFileAndThePlainStartExits() throws Exception {
        assertEquals(-2, new LocalUserStateHolder().verify());
        try (ServerProcess plain = new ServerProcess(FCServer.class.getName())) {
            assertTrue(plain.process().waitFor(60, TimeUnit.SECONDS), plain.console());
            assertEquals(1, plain.process().exitValue());
        }
    }

    /** The media child says fmtinit once and stays connected: it is not closed, nor restarted ten seconds after. */
    @Test
    void theMediaChildConnectsOnceAndIsNotRestarted() throws Exception {
        Path access = server.dir.resolve("logs/access.log");
        for (int i = 0; i < 120 && !(Files.exists(access) && Files.readString(access).contains("flash media server connected")); i++) {
            Thread.sleep(250);
        }
        Thread.sleep(18_000);
        assertEquals(2, Files.readString(access).split("flash media server connected", -1).length, server.console());
        assertFalse(Files.readString(server.dir.resolve("logs/error.log")).contains("Restarting flash chat server sub process"));
    }

    @Test
    void answersThePolicyFileRequest() throws Exception {
        try (ServerProcess.Client client = server.connect()) {
            client.send("<policy-file-request/>");
            String reply = client.receive();
            assertTrue(reply.contains("<cross-domain-policy"), reply);
        }
    }

    @Test
    void initOfTheDefaultGroupOpensASession() throws Exception {
        try (ServerProcess.Client client = server.connect()) {
            client.send(INIT);
            String reply = client.receive("Init");
            assertTrue(reply.contains(" usid=\""), reply);
        }
    }

    @Test
    void listsTheRoomsOverHttp() throws Exception {
        String reply = server.get("/rooms.xml?group=default");
        assertTrue(reply.startsWith("200 "), reply);
        assertTrue(reply.contains("<"), reply);
    }
}
