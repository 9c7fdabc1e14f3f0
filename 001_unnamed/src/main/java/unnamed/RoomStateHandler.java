/*
 * Receives a user's status change and spreads it. handle parses "st" and, only when it differs
 * from the stored status, stores it and calls broadcastState. broadcastState sends a "UCST"
 * message through the user and through each of their sessions. Under the conditions checked there,
 * it also adds online status for the buddy list. One shared instance is used.
 */
package unnamed;

public final class RoomStateHandler extends AbstractRequestHandler
{
  private static final RoomStateHandler INSTANCE = new RoomStateHandler();

  public static RoomStateHandler getInstance() {
    return INSTANCE;
  }

  private RoomStateHandler()
  {
  }

  @Override
  public final void handle(Connection2 connection, Object message)
  {
	Message2 req = (Message2)message;
    ClientSession minaSession;
    if ((minaSession = resolveUser(connection, message)) == null) {
      return;
    }
    if (!minaSession.isLoggedIn()) {
      MessageTypes.sendMessage(connection, null);
      return;
    }

    ChatGroup group = minaSession.getServer();
    if (group == null) {
      return;
    }
    int state = 0;
    try {
      // A missing or non-numeric "st" falls back to state 0 instead of rejecting the request.
      state = Integer.parseInt(req.getField("st").getType());
    } catch (Exception e) {
    }
    if (minaSession.getContext().getStatus() != state)
    {
      minaSession.getContext().setStatus(state);
      broadcastState(group, minaSession.getContext(), state, false);
    }
  }

  public final void broadcastState(ChatGroup group, UserSession user, int state, boolean withStatus)
  {
	Message2 stateMessage = buildStateMessage(user, state, withStatus);
    user.broadcast(stateMessage);
    for (ChatSession minaSession : user.getPlayers()) {
      // Each session is tried separately, so an exception from one does not stop the others.
      try {
        if (minaSession != null)
        	minaSession.broadcastToHandlers(false, stateMessage, null, 0);
      }
      catch (Exception e)
      {
      }
    }
    // Buddy status is handled only when the driver is disabled, the dispatcher is running, the
    // user is not a guest and has a buddy list.
    if ((!group.getDriver().isEnabled()) && (group.getDispatcher().isRunning()) && 
      (!user.isGuest()) && (user.getBuddyList() != null))
    {
      // A separate message is built, so appending the player list does not alter the one already
      // broadcast.
      Message2 buddyMessage = buildStateMessage(user, state, withStatus);
      if (withStatus)
        user.appendPlayerList(buddyMessage);
      BuddyListHelper.appendOnlineStatus(user, buddyMessage);
    }
  }

  private static Message2 buildStateMessage(UserSession minaUserSession, int state, boolean withStatus)
  {
    Message2 stateMessage = new Message2("UCST");
    if (withStatus)
      minaUserSession.appendStatus(stateMessage);
    stateMessage.putField("un", minaUserSession.getUserName());
    stateMessage.putField("st", String.valueOf(state));

    return stateMessage;
  }
}
