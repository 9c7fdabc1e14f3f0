package com.alsara.playegg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import com.alsara.util.PropUtil;
import com.sun.net.httpserver.HttpServer;

/**
 * The egg-smashing servlet against a local HTTP server standing in for the chat server's
 * update-user-credits.api (server.properties names the real one).
 */
class VoteEggTest {

    private HttpServer chatServer;
    private MockedStatic<PropUtil> settings;
    private volatile String apiReply = "0";
    private volatile String apiQuery;

    @BeforeEach
    void start() throws Exception {
        chatServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chatServer.createContext("/update-user-credits.api", exchange -> {
            apiQuery = exchange.getRequestURI().getRawQuery();
            byte[] body = apiReply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        chatServer.start();
        String api = "http://127.0.0.1:" + chatServer.getAddress().getPort() + "/update-user-credits.api?group=default";
        settings = mockStatic(PropUtil.class, CALLS_REAL_METHODS);
        settings.when(PropUtil::getUpdateCreditsAPI).thenReturn(api);
    }

    @AfterEach
    void stop() {
        settings.close();
        chatServer.stop(0);
    }

    private static String play(Map<String, String> parameters) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        parameters.forEach((name, value) -> when(request.getParameter(name)).thenReturn(value));
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter out = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(out));
        new VoteEgg().doGet(request, response);
        return out.toString().trim();
    }

    @Test
    void aPlayTakesTheCreditsOfItsTypeThroughTheChatServer() throws Exception {
        String reply = play(Map.of("un", "bob", "pwd", "good", "type", "10", "tsid", "t-1", "callback", "cb"));
        assertTrue(reply.matches("cb\\(\\{\"result\":[01]\\}\\);"), reply);
        assertEquals("group=default&apipwd=good&un=bob&crds=-10&app=bob&tsid=t-1", apiQuery);
    }

    @Test
    void noPlayWithoutParametersOrWhenTheChatServerRefuses() throws Exception {
        assertEquals("cb({\"result\":-1});", play(Map.of("un", "bob", "type", "10", "callback", "cb")));
        assertNull(apiQuery);
        // a type without odds in server.properties takes no credits
        assertThrows(NumberFormatException.class, () -> play(Map.of("un", "bob", "pwd", "good", "type", "5")));
        assertNull(apiQuery);

        apiReply = "1";
        assertEquals("cb({\"result\":2});", play(Map.of("un", "bob", "pwd", "good", "type", "10", "callback", "c<b>")));

        chatServer.stop(0);
        assertEquals("cb({\"result\":2});", play(Map.of("un", "bob", "pwd", "good", "type", "10", "callback", "cb")));
    }

    @Test
    void withoutACallbackTheAnswerIsPlainJson() throws Exception {
        assertEquals("{\"result\":-1}", play(Map.of("un", "bob", "type", "10")));
    }
}
