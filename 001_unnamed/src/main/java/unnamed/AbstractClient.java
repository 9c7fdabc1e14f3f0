/*
 * Base for client connections that holds a name, path, token and chat group set by the constructor
 * and exposes them through final getters. Subclasses supply state, connecting, sending, stopping
 * and the worker thread.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class AbstractClient
{
  /**
   * Subclasses can reassign name and path, but token and context change only through the
   * constructor.
   */
  protected String name = "";
  protected String path = "";
  private String token = "";

  private ChatGroup context = null;

  public abstract int getState();

  public abstract void stop();

  public abstract void connect(String first, String second)
    throws UnsupportedEncodingException;

  public abstract void send(ModuleBase module);

  public abstract Thread getWorkerThread();

  public AbstractClient(String name, String path, String token, ChatGroup context) {
    this.name = name;
    this.path = path;
    this.context = context;
    this.token = token;
  }

  public final String getName() {
    return this.name;
  }

  public final String getPath()
  {
    return this.path;
  }

  public final ChatGroup getContext() {
    return this.context;
  }

  public final String getToken() {
    return this.token;
  }
}
