/*
 * Sends one message to a chosen subset of a chat group's sessions. When sync is true, it also
 * hands the message to the session store as a RoomCommandHandler command tagged with the group
 * name and a code. broadcastToAll uses code 0x00, broadcastToGroups 0x01, broadcastToNonGuests
 * 0x03 and broadcastToFlagged 0x04. broadcastToUnflagged and broadcastToActive never forward,
 * whatever sync is. Each send has its own try block, so a failing session does not stop delivery
 * to the others.
 */
package unnamed;

import java.util.Iterator;

public final class RoomBroadcaster {

    private final ChatGroup room;

    public RoomBroadcaster(ChatGroup room) {
        this.room = room;
    }

    public final void broadcastToGroups(Message2 msg, boolean sync) {
        // Each guest-iterator entry is a UserSession holding several ChatSessions. Only those in
        // chat mode 0x04 that are logged in receive the message.
        Iterator iterator = room.getGuestIterator();
        while (iterator.hasNext()) {
            try {
                ChatSession[] sessions = ((UserSession) iterator.next()).getPlayers();
                for (int i = 0; i < sessions.length; ++i) {
                    try {
                        ChatSession session = sessions[i];
                        if (session.getChatMode() == 0x04 && session.isLoggedIn()) {
                            session.sendMessage(msg);
                        }
                    } catch (Exception exception) {
                    }
                }
            } catch (Exception exception1) {
            }
        }
        if (sync) {
            com.alsara.jchat.ServerBootstrap2.getSessionStore().onRequest(RoomCommandHandler.buildCommand(room.getGroupName(), 0x01, msg));
        }
    }

    public final void broadcastToNonGuests(Message2 msg, boolean sync) {
        ClientSession[] players = room.getFilterChain().getAll();
        for (int i = 0; i < players.length; ++i) {
            try {
                ClientSession session = (ClientSession) players[i];
                // Sessions in chat mode 0x04 are skipped here.
                if (session.getChatMode() != 0x04) {
                    session.sendMessage(msg);
                }
            } catch (Exception exception) {
            }
        }
        if (sync) {
            com.alsara.jchat.ServerBootstrap2.getSessionStore().onRequest(RoomCommandHandler.buildCommand(room.getGroupName(), 0x03, msg));
        }
    }

    public final void broadcastToAll(Message2 msg, boolean sync) {
        ClientSession[] players = room.getFilterChain().getAll();
        for (int i = 0; i < players.length; ++i) {
            try {
                ClientSession session = (ClientSession) players[i];
                session.sendMessage(msg);
            } catch (Exception exception) {
            }
        }
        if (sync) {
            com.alsara.jchat.ServerBootstrap2.getSessionStore().onRequest(RoomCommandHandler.buildCommand(room.getGroupName(), 0x00, msg));
        }
    }

    public final void broadcastToUnflagged(Message2 msg, boolean sync) {
        ClientSession[] players = room.getFilterChain().getAll();
        for (int i = 0; i < players.length; ++i) {
            try {
                // A session that is not a ChatSession throws on the cast and is skipped by the
                // catch.
                ChatSession session = (ChatSession) players[i];
                // hasHandlers splits the sessions: this method reaches those without handlers, and
                // broadcastToFlagged reaches those with handlers.
                if (!session.hasHandlers()) {
                    session.sendMessage(msg);
                }
            } catch (Exception exception) {
            }
        }
    }

    public final void broadcastToFlagged(Message2 msg, boolean sync) {
        ClientSession[] players = room.getFilterChain().getAll();
        for (int i = 0; i < players.length; ++i) {
            try {
                ChatSession session = (ChatSession) players[i];
                if (session.hasHandlers()) {
                    session.sendMessage(msg);
                }
            } catch (Exception exception) {
            }
        }
        if (sync) {
            com.alsara.jchat.ServerBootstrap2.getSessionStore().onRequest(RoomCommandHandler.buildCommand(room.getGroupName(), 0x04, msg));
        }
    }

    public final void broadcastToActive(Message2 msg, boolean sync) {
        ClientSession[] players = room.getFilterChain().getAll();
        for (int i = 0; i < players.length; ++i) {
            try {
                ClientSession session = players[i];
                if (session.isLoggedIn()) {
                    session.sendMessage(msg);
                }
            } catch (Exception exception) {
            }
        }
    }
}
