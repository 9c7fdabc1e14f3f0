/*
 * Handles a request from a logged-in user to change live-help settings. Unknown sessions are
 * dropped and logged-out users get a sendMessage reply. Users whose group lacks the live-help
 * permission are logged at level 0 and ignored. The fields eab, h and p give the enable flag, host
 * and port. Disabling runs LiveHelpCallback at once. Enabling opens a status-store connection with
 * that callback, unless a connection is already pending.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class EditLiveHelpHandler extends AbstractRequestHandler
{
  private static final Logger log = Logger.getLogger(EditLiveHelpHandler.class);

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
    String own = sessInfo.getContext().getName();

    if (!srv.getStatsCollector().getGroup(sessInfo.getContext().getSettings().getUserGroup()).getPermission().isEnableIntegrateLiveHelp()) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder().append("edit live help info error, no permission - ").append(own).toString(), 0));
      return;
    }

    boolean eab = packet.getField("eab").getValue().equalsIgnoreCase("1");
    String hostname = packet.getField("h").getValue();
    // A non-numeric p throws NumberFormatException out of handle before any reply is sent.
    int port = Integer.parseInt(packet.getField("p").getValue());
    LiveHelpCallback callbackHandler = new LiveHelpCallback(srv, sessInfo, packet, eab, hostname, port);

    if (!eab)
    {
      callbackHandler.execute();
    }
    else
    {
      if (!srv.getCallback().isPending()) {
    	  // The pending flag is set before connecting. A second enable request that arrives in the
    	  // meantime gets its packet echoed with r=0 instead of opening another connection.
    	  srv.getCallback().setPending(true);
    	  String appName = srv.getCallback().getAppName().length() == 0 ? srv.getGroupName() : srv.getCallback().getAppName();
    	  ServerBootstrap2.getStatusStore().connect(hostname, port, XmlUtil.buildClientConfig(appName), callbackHandler);
    	  return;
      }

      Message2 reponse = packet.clone();
      reponse.putField("r", String.valueOf(0));
      sessInfo.sendMessage(reponse);
    }
  }
}
