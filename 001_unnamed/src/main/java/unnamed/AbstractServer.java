/*
 * Base for startable servers that holds the listening host and port, a worker thread count and a
 * queue size, each with a getter and setter. The thread count defaults to the number of available
 * processors and the queue size defaults to 16. checkPortAvailable tests the address before a real
 * bind by opening a ServerSocket there and closing it again. Any failure becomes a
 * ServerBindException that carries the original message.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.log4j.Logger;

public abstract class AbstractServer
  implements Startable
{
  protected static Logger log = Logger.getLogger(AbstractServer.class);
  private static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
  
  private String host = "localhost";
  private int port = 51127;
  private int threadCount = PROCESSOR_COUNT;
  private int queueSize = 16;

  public final String getHost() {
    return this.host;
  }

  public final void setHost(String host)
  {
    this.host = host;
  }

  public final int getPort() {
    return this.port;
  }

  public final void setPort(int port)
  {
    this.port = port;
  }

  public final int getThreadCount() {
    return this.threadCount;
  }

  public final void setThreadCount(int threadCount)
  {
    this.threadCount = threadCount;
  }

  public final int getQueueSize()
  {
    return this.queueSize;
  }

  public final void setQueueSize(int queueSize)
  {
    this.queueSize = queueSize;
  }

  // Binds and closes a socket on the configured address to see whether it is free
  public final void checkPortAvailable()
  {
    boolean failed = false;
    String message = null;
    ServerSocket serverSocket = null;
    try {
      serverSocket = new ServerSocket(getPort(), 100, InetAddress.getByName(getHost().equals("*") ? "0.0.0.0" : getHost()));
    }
    catch (Exception e) {
      failed = true;
      message = e.getMessage();

      if (serverSocket != null) try {
          serverSocket.close();
        }
        catch (IOException ignored)
        {
        }
    }
    finally
    {
      if (serverSocket != null) try {
          serverSocket.close();
        } catch (IOException ignored) {
        }
    }
    // The exception is thrown only after the finally block, so the probe socket is closed first.
    if (failed)
      throw new ServerBindException(message);
  }
}
