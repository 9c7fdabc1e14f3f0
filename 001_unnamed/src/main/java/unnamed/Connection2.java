/*
 * Abstraction over a client connection. It offers the remote address, the closed state, a keyed
 * attribute store, a session key and id, a domain, writing a message with a flag, and closing.
 */
package unnamed;

import java.net.InetAddress;
import java.net.SocketAddress;

public abstract interface Connection2
{
  public abstract InetAddress getRemoteAddress();

  public abstract boolean isClosed();

  /*
   * Whether the connection is still open, as isClosed() reports it.
   */
  public default boolean isConnected() {
    return isClosed();
  }

  public abstract Object removeAttribute(Object key);
  
  public abstract Object write(Object message, boolean flag);

  public abstract String getSessionKey();

  public abstract void setDomain(String domain);

  public abstract void setAttribute(Object key, Object value);

  public abstract Object getAttribute(Object key);

  public abstract String getSessionId();

  public abstract void setSessionKey(String sessionKey);

  public abstract void close();

  public abstract SocketAddress getRemoteSocketAddress();
}
