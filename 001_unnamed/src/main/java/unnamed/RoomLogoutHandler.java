/*
 * Handles a logout request for one room session, or for all of a user's room sessions, then
 * answers with a copy of the request. Each room logout first checks that the room exists and still
 * lists the user. It then sends notification 4 through the group's response handler and removes
 * the user from the room.
 */
package unnamed;

import org.apache.log4j.Logger;

public class RoomLogoutHandler extends AbstractRequestHandler
{
  private static Logger log6 = Logger.getLogger(RoomLogoutHandler.class);

  /**
   * Logs out of the room given by msrid, or out of every room when msrid is omitted.
   */
  @Override
  public final void handle(Connection2 connection, Object message)
  {
    Message2 request = (Message2)message;
    Message2 reply = request.clone();
    
    if (request.getField("msrid") != null)
    {
      // The room session goes through the same login check as a user session.
      HostedPlayerProxy roomSession = resolveRoom(connection, message);

      if (!checkSession(connection, roomSession))
        return;

      logoutRoom(roomSession);
      
      // The reply is sent even if logoutRoom found no room or no membership and returned false.
      roomSession.sendMessage(reply);
    }
    else
    {
      ChatSession userSession = resolveUser(connection, message);

      if (!checkSession(connection, userSession))
        return;

      for (HostedPlayerProxy proxy : userSession.getHandlers()) {
    	  logoutRoom(proxy);
      }
      
      userSession.sendMessage(reply);
    }
    
  }

  private static boolean checkSession(Connection2 connection, ClientSession minaSession)
  {
    // A null session ends the request with nothing sent; a session that is not logged in gets
    // MessageTypes.sendMessage(connection, null) first.
    if (minaSession == null) {
      return false;
    }
    if (!minaSession.isLoggedIn()) {
      MessageTypes.sendMessage(connection, null);
      return false;
    }

    return true;
  }

  private static boolean logoutRoom(HostedPlayerProxy handler)
  {	
    ChatRoom room = handler.getRoom();
    if (room == null)
    {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log6), "logout room is null", 0));
      return false;
    }
    if (!room.containsMember(handler.getContext().getUserName())) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log6), "this room not here,can't logout", 0));
      return false;
    }
    ChatGroup group = handler.getServer();
    // The notification is issued while the user is still a room member; quitUser runs only after
    // it.
    group.responseHandler.notify(handler, 4);
    room.quitUser(handler, 0);
    return true;
  }
}
