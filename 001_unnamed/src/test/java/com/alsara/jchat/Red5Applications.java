package com.alsara.jchat;

import java.util.HashMap;
import java.util.Map;

import org.red5.server.api.IConnection;
import org.red5.server.api.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.so.ISharedObject;
import org.red5.server.net.rtmp.RTMPConnection;

import unnamed.DomainFilterApplication;
import unnamed.ScopeServiceResolver;
import unnamed.WhiteboardApplication;

/**
 * An example, not a test: does the Red5 host's part for the chat server's two Red5 applications,
 * which only Red5 loads, with the stand-ins of stubs/red5. It makes each application with a scope,
 * starts it, connects once from an allowed and once from a refused site, and on the whiteboard
 * adds two shapes as a client's call "whiteboard.lobby.newShape" would and reads them back from
 * the shared object. It prints what each call returned.
 */
public final class Red5Applications {

    public static void main(String[] args) {
        DomainFilterApplication chat = new DomainFilterApplication("example.com");
        IScope chatScope = () -> name -> null;
        print("DomainFilterApplication(\"example.com\").appStart", chat.appStart(chatScope));
        print("  appConnect from http://chat.example.com", chat.appConnect(connect(chatScope, "http://chat.example.com"), new Object[0]));
        print("  appConnect from http://example.org", chat.appConnect(connect(chatScope, "http://example.org"), new Object[0]));

        WhiteboardApplication whiteboard = new WhiteboardApplication("example.com");
        IScope boardScope = () -> name -> name.equals("whiteboard") ? whiteboard : null;
        print("WhiteboardApplication(\"example.com\").appStart", whiteboard.appStart(boardScope));
        IConnection client = connect(boardScope, "http://chat.example.com");
        print("  appConnect from http://chat.example.com", whiteboard.appConnect(client, new Object[0]));
        print("  appConnect from http://example.org", whiteboard.appConnect(connect(boardScope, "http://example.org"), new Object[0]));

        // Red5 resolves the service the call names and invokes it on the thread of the caller's connection
        Red5.setConnectionLocal(client);
        WhiteboardApplication service = (WhiteboardApplication) new ScopeServiceResolver().resolveService(boardScope, "whiteboard.lobby");
        print("ScopeServiceResolver.resolveService(scope, \"whiteboard.lobby\") is the whiteboard", service == whiteboard);
        service.newShape(new HashMap<>(Map.of("type", "line", "x", 10, "y", 20)));
        service.newShape(new HashMap<>(Map.of("type", "rect", "x", 30, "y", 40)));
        ISharedObject board = whiteboard.getSharedObject(boardScope, whiteboard.getSharedObjectName());
        print("shared object " + whiteboard.getSharedObjectName() + " lastId", board.getAttribute("lastId"));
        print("  s1", board.getAttribute("s1"));
        print("  s2", board.getAttribute("s2"));
    }

    /** A client's connection to the scope from a page and swf of the site. */
    private static IConnection connect(IScope scope, String site) {
        return new RTMPConnection(scope, new HashMap<>(Map.of("swfUrl", site + "/client.swf", "pageUrl", site + "/chat.html")));
    }

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }
}
