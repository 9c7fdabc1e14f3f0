/*
 * Session event handler that logs connection events through the asynchronous LoggerExecutor. Most
 * events are answered with MessageTypes.sendMessage and a null message. Incoming messages go to
 * the processor from AbstractSessionHolder when one is set. A timeout registers a fresh
 * ClientState for the connection in ConnectionLimiter.activeConnections. Log entries for received
 * messages, IO errors and connects are skipped when SystemInfo.defaultLevel is 3. Entries for
 * other errors, idle disconnects and timeouts are always queued.
 */
package unnamed;

import java.io.IOException;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class ConnectionHandler extends AbstractSessionHolder
{
  private static final Logger log = Logger.getLogger(ConnectionHandler.class);

  @Override
  public final void handle(Connection2 connection, Object message)
  {
    if (SystemInfo.defaultLevel != 3) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder().append("Message received from [ip:").append(connection.getRemoteSocketAddress()).append("] -- ").append(message).toString(), 3));
    }
    if (getProcessor() != null)
      getProcessor().handle(connection, message);
  }

  @Override
  public final void handleError(Connection2 connection, Throwable error)
  {
    // IO errors always lead to sendMessage. Other errors lead to it only while the connection is
    // not closed.
    if ((error instanceof IOException)) {
      if (SystemInfo.defaultLevel != 3)
        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder().append("Connection exception caught [").append(connection.getRemoteSocketAddress()).append("] -- ").append(error).toString(), 2));
      MessageTypes.sendMessage(connection, null);
    } else {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder().append("Connection exception caught [").append(connection.getRemoteSocketAddress()).append("] -- ").append(error).toString(), 2));
      if (!connection.isClosed())
        MessageTypes.sendMessage(connection, null);
    }
  }

  @Override
  public final void onConnect(Connection2 connection)
  {
    if (SystemInfo.defaultLevel != 3)
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder().append("Connection closed [").append(connection.getRemoteSocketAddress()).append("]").toString(), 3));
    MessageTypes.sendMessage(connection, null);
  }

  @Override
  public final void onDisconnect(Connection2 connection)
  {
    String str = null;
    try {
      // If the remote address is null, toString throws and the catch falls back to an empty
      // string.
      String strTemp = connection.getRemoteSocketAddress().toString();
      str = strTemp;
    } catch (Exception e) {
      str = "";
    }
    // local and own-server connections are never dropped for being idle
    if ((str.indexOf("127.0.0.1") == -1) && (str.indexOf(ServerBootstrap2.getServerConfig().getHost()) == -1)) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder().append("Connection idle [").append(str).append("]").toString(), 2));
      MessageTypes.sendMessage(connection, null);
    }
  }

  @Override
  public final void onTimeout(Connection2 connection)
  {
    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder().append("Connection opened [").append(connection.getRemoteSocketAddress()).append("]").toString(), 1));
    // The entry is keyed by the connection object itself.
    ConnectionLimiter.activeConnections.put(connection, new ClientState(connection));
  }
}
