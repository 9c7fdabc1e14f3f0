/*
 * Answers a request for a skin by name. Users whose group lacks the basic-settings permission are
 * logged and get no reply. Others get the request echoed back with the named skin from the ticket
 * pool attached.
 */
package unnamed;

import org.apache.log4j.Logger;

public class InitSkinHandler extends AbstractRequestHandler {


	private static final Logger LOG =
		Logger.getLogger(InitSkinHandler.class);

	@Override
	public final void handle(final Connection2 conn, final Object data) {
		
		final Message2 message = (Message2) data;

		final ClientSession session = this.resolveUser(conn, data);
		if(session==null) return;
		
		if(!session.getServer().getStatsCollector().getGroup(
				session.getContext().getSettings().getUserGroup()).getPermissions().isEnableBasicSettings()){
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), 
					"Init skin xml, no permission - "+session.getContext().getName(),
					0));
			return;
		}
		
		final ChatGroup server = session.getServer();

		// The skin name comes from field n; when the ticket pool returns null, the echo is still
		// sent, just without a skin child.
		final String name = message.getField("n").getType();
		final Message2 response = message.clone();
		final Message2 skin = server.getTicketPool().getSkin(name, true);
		if(skin != null)
			response.addChild(skin.clone());
		
		session.sendMessage(response);
		

	}
	
}
