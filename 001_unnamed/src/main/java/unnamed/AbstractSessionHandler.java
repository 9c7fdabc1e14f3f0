/*
 * Base for async callbacks that must remember which client session and social account started a
 * request; getHandler gives API clients the account to sign the call for.
 */
package unnamed;

import org.apache.log4j.Logger;

public abstract class AbstractSessionHandler implements AsyncResultCallback
{
  protected static final Logger log = Logger.getLogger(AbstractSessionHandler.class);

  private final ClientSession session;
  private final SocialAccount handler;

  public AbstractSessionHandler(ClientSession session, SocialAccount handler)
  {
    this.session = session;
    this.handler = handler;
  }

  @Override
  public final SocialAccount getHandler()
  {
    return this.handler;
  }

  public final ClientSession getSession()
  {
    return this.session;
  }
}
