/*
 * Updates the group's affiliate settings from a client request and reports the result. After the
 * session, login, group and affiliate-permission checks, the fields e, id and adw become a
 * ServerOptions object. Under the group lock, a clone of the loaded configuration gets a new
 * affiliate node and is saved. Only a successful save installs the clone as the cached
 * configuration and the options as the event handler.
 */
package unnamed;

import org.apache.log4j.Logger;

public class SetAffiliateHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(SetAffiliateHandler.class);
 public SetAffiliateHandler() {
 }

 @Override
 public final void handle(Connection2 connection, Object message) {
  Message2 receivedMessage = (Message2) message;
  ClientSession session = resolveUser(connection, message);
  if (session == null) {
   return;
  }
  if (!session.isLoggedIn()) {
   MessageTypes.sendMessage(connection, null);
   return;
  }
  ChatGroup current = session.getServer();
  if (current == null) {
   LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "error user request: Ban", 0));
   return;
  }
  CaseInsensitiveKey sr = current.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
  if (!sr.getStore().isEnableAffiliate()) {LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Set affiliate, no permission - " + session.getContext().getName(), 0));
   return;
  }

  // Starts at 1 so that a false save and any exception both report failure. A success (0) is
  // broadcast to all groups; a failure goes only to the sender.
  int resultCode = 1;
  try {
   ServerOptions opt = null;
   {
    final Message2 msg = receivedMessage;
    if (msg != null) {
     // Enable is true for "1"; a missing field throws and leaves the code at 1.
     final boolean enable = msg.getField("e").getType().equalsIgnoreCase("1");
     final String title = msg.getField("id").getType();
     final String body = msg.getField("adw").getType();
     
     
        opt = new ServerOptions();
        opt.setEnabled(enable);
     
        opt.setTitle(title);
        opt.setMessage(body);
     
    }
   }
   ServerOptions affiliateModInfo = opt; 
   Object lock = current.getLock();
   synchronized (lock) {
    {
     // The edits are made on a clone, which becomes the cached configuration only after the save
     // succeeds.
     Message2 configInfo = current.getRoomDirectory().load(true).clone();
     configInfo.removeChildByName("affiliate");
     configInfo.addChild(AffiliateXmlBuilder.toAffiliateElement(affiliateModInfo));
     if (current.getRoomDirectory().save(configInfo)) {
      current.getRoomDirectory().setCachedConfig(configInfo);
      current.setEventHandler(affiliateModInfo);
      resultCode = 0;
     } 
    }
   }
  } catch (Exception e) {
   resultCode = 1;
  }
  Message2 resultMessage = receivedMessage.clone();
  resultMessage.putField("r", String.valueOf(resultCode));
  if (resultCode == 0) {
   current.requestSender.broadcastToGroups(resultMessage, true);
  } else {
   session.sendMessage(resultMessage);
  }
 }
}
