/*
 * Answers a group-list request: unknown sessions get nothing, sessions that are not logged in get
 * a null message, and logged-in sessions get the stats collector's result for "RQUGPLST" with the
 * context's players.
 */
package unnamed;

public final class GroupListHandler extends unnamed.AbstractRequestHandler
{
  public GroupListHandler() {}
  
  @Override
  public final void handle(unnamed.Connection2 con, Object message)
  {
    unnamed.ClientSession sess = resolveUser(con, message);
    
    if (sess == null) {
      return;
    }
    if (!sess.isLoggedIn()) {
      unnamed.MessageTypes.sendMessage(con, null);
      return;
    }
    

    unnamed.ChatGroup server = sess.getServer();
    sess.sendMessage(server.getStatsCollector().recordRequest("RQUGPLST", sess.getContext().getPlayers()));
  }
}
