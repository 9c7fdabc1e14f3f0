/*
 * Handles connections from other servers, which are tracked in ServerStatusTask.pendingChecks
 * under the session id as a string. On open it sends an "SI" message carrying this server's app
 * id. An "SP" message updates the matching ServerSettings' activity time and request count.
 * Errors, closes and idle events all go through removeSession, which closes the connection, drops
 * the entry and resets it. Logging is skipped whenever SystemInfo.defaultLevel is 3.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

final class ServerSessionHandler
  extends AbstractHandler
{
  private ServerStatusTask server;
  
  ServerSessionHandler(ServerStatusTask server)
  {
    this.server = server;
  }
  

  @Override
  public final void handle(Connection2 con, Object message)
  {
    if (SystemInfo.defaultLevel != 3) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ServerStatusTask.LOG), "Message received from [ip:" + con.getRemoteSocketAddress() + "] -- " + message, 3));
    }
    

    ServerSettings serInfo = (ServerSettings)ServerStatusTask.pendingChecks.get(String.valueOf(con.getSessionId()));
    Message2 svrMsg; if (serInfo != null) {
      serInfo.setSession(con);
      svrMsg = (Message2)message;
      
      if (svrMsg.getName().equals("SP"))
      {
        // The "uns" value is read through getType and parsed as an int; a non-numeric value throws
        // NumberFormatException before any field is updated.
        int unreadSize = Integer.parseInt(svrMsg.getField("uns").getType());
        serInfo.setLastActivity(System.currentTimeMillis());
        serInfo.setRequestCount(unreadSize);
        
        // The pool manager is updated only when getConnections returns exactly 4.
        if (serInfo.getConnections() == 4)
        {
          ChannelPoolManager.updateStatus(this.server.poolManager, 1, serInfo.getAppId());
        }
      }
    }
  }
  
  @Override
  public final void handleError(Connection2 con, Throwable error)
  {
    removeSession(con);
  }
  

  @Override
  public final void onSent(Connection2 con, Object message)
  {
    if (SystemInfo.defaultLevel != 3)
    {

      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ServerStatusTask.LOG), "Message sent [" + con.getRemoteSocketAddress() + "] -- " + message, 3));
    }
  }
  


  @Override
  public final void onClosed(Connection2 con)
  {
    removeSession(con);
  }
  
  @Override
  public final void onSessionCreated(Connection2 con) {}
  
  @Override
  public final void onIdle(Connection2 con)
  {
    removeSession(con);
  }
  
  @Override
  public final void onOpened(Connection2 con)
  {
    Message2 message = new Message2("SI");
    message.putField("sid", ServerBootstrap2.getServerConfig().getAppId());
    con.write(message, false);
  }
  
  private static void removeSession(Connection2 con)
  {
    con.close();
    // The close happens first. A later call for the same session, such as onClosed after
    // handleError, finds no entry, so the reset is skipped.
    ServerSettings rem = (ServerSettings)ServerStatusTask.pendingChecks.remove(String.valueOf(con.getSessionId()));
    
    if (rem != null) {
      rem.setMode(1);
      rem.setSession(null);
    }
  }
}
