package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * EWMIF: edits the web messenger integration (server.xml webmessenger) like ELHIF
 * (EditLiveHelpHandler) edits the live help one: eab, h (host), p (port). Turning it off is
 * saved at once; turning it on first asks the web messenger server (WMIF), and WebMessengerConnector
 * saves what it answers and replies r. While a request is out, another gets r 0 at once.
 */
public class WebMessengerEditHandler extends AbstractRequestHandler
{
  private static final Logger log = Logger.getLogger(WebMessengerEditHandler.class);

  @Override
  public final void handle(Connection2 connection, Object rawPacket)
  {
    Message2 packet = (Message2)rawPacket;
    ClientSession sessInfo;
    if ((sessInfo = resolveUser(connection, rawPacket)) == null) {
      return;
    }
    if (!sessInfo.isLoggedIn()) {
      MessageTypes.sendMessage(connection, null);
      return;
    }

    ChatGroup srv = sessInfo.getServer();
    String own = sessInfo.getContext().getUserNameValue();

    if (!srv.getStatsCollector().getGroup(sessInfo.getContext().getSettings().getUserGroup()).getPermission().isEnableIntegrateLiveHelp()) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "edit web messenger info error, no permission - " + own, 0));
      return;
    }

    boolean eab = packet.getField("eab").getType().equalsIgnoreCase("1");
    String hostname = packet.getField("h").getType();
    int port = Integer.parseInt(packet.getField("p").getType());
    WebMessengerConnector callbackHandler = new WebMessengerConnector(srv, sessInfo, packet, eab, hostname, port);

    if (!eab)
    {
      callbackHandler.execute();
    }
    else
    {
      boolean claimed = false;
      synchronized (srv.getDriver()) {
        if (!srv.getDriver().isRunning()) {
          srv.getDriver().setRunning(true);
          claimed = true;
        }
      }
      if (claimed) {
        ServerBootstrap2.getStatusStore().connect(hostname, port, ConfigXmlBuilder.buildServerConfig(srv), callbackHandler);
        return;
      }

      Message2 reponse = packet.clone();
      reponse.putField("r", String.valueOf(0));
      sessInfo.sendMessage(reponse);
    }
  }
}
