/*
 * Returns the group's proxy settings to the requesting user: ConfigXmlBuilder fills a copy of the
 * request from the group's driver, and no login check is made.
 */
package unnamed;

public final class GroupInfoHandler extends AbstractRequestHandler
{
  @Override
  public final void handle(Connection2 connection, Object message)
  {
	Message2 req = (Message2)message;
    ClientSession minaSession;
    if ((minaSession = resolveUser(connection, message)) == null) {
      return;
    }
    ChatGroup group = minaSession.getServer();
    
    Message2 msg = req.clone();
    minaSession.sendMessage(ConfigXmlBuilder.writeProxySettings(msg, group.getDriver()));
  }
}
