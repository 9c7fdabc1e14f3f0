/*
 * Applies a client's request to change the group's file-transfer module settings and reports the
 * outcome. The user must be resolved, logged in and allowed by their user group to edit module
 * settings. The six request fields are then compared with the current config. A change is written
 * into the "Modules" section of the room directory's config under the group lock and, once saved,
 * becomes the live config. The result code goes back in field "r", and the outcome is logged as a
 * system message.
 */
package unnamed;

import org.apache.log4j.Logger;

public class EditFileTransferHandler extends AbstractRequestHandler
{
	private static final Logger log7 = Logger.getLogger(EditFileTransferHandler.class);
	private static int RESULT_SUCCESS = 0;
	private static int RESULT_ERROR = 1;
	private static int RESULT_NOT_ACTIVE = 2;
	/**
	 * Indexed by the result codes above, so code 2 logs "EDIT_FILE_TRANSFER_NOT_ACTIVE_MODULE".
	 */
	private static String[] RESULT_MESSAGES = { "EDIT_FILE_TRANSFER_SUCCESS", "EDIT_FILE_TRANSFER_ERROR", "EDIT_FILE_TRANSFER_NOT_ACTIVE_MODULE" };
	
	/**
	 * Request fields:
	 * 
	 * e = module enabled ("1") or disabled
	 * uu = upload url
	 * du = download url
	 * mfs = maximum file size
	 * p = permission
	 * ae = acceptable extensions
	 */
	@Override
	public final void handle(Connection2 connection, Object message)
	{
		Message2 req = (Message2)message;
		ClientSession minaSession;
		if ((minaSession = resolveUser(connection, message)) == null)
			return;

		if (!minaSession.isLoggedIn())
		{
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup group = minaSession.getServer();
		String userName = minaSession.getContext().getUserName();

		// Without this permission the attempt is only logged, and the client gets no reply.
		if (!group.getStatsCollector().getGroup(minaSession.getContext().getSettings().getUserGroup()).getPermission().isEnableModuleSettings())
		{
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log7), new StringBuilder("edit file transfer module, no permission - ").append(userName).toString(), 0));
			return;
		}

		int result = 0;
		try
		{
			if (group.getServerConfig().getLicense().isLogged())
			{
				// The module counts as enabled only when "e" is exactly "1". A non-numeric "mfs",
				// or any other exception while reading the fields, ends in the catch below with
				// RESULT_ERROR.
				boolean enabled = req.getField("e").getType().equals("1");
				String uploadUrl = req.getField("uu").getType().trim();
				String downloadUrl = req.getField("du").getType().trim();
				int maxFileSize = Integer.parseInt(req.getField("mfs").getType());
				String permission = req.getField("p").getType();
				String acceptedExtensions = req.getField("ae").getType().trim();
				// Strings compare case-insensitively. When nothing differs, nothing is saved, but
				// the result is still success and is broadcast like a real change.
				if ((group.getConfig().isEnabled() == enabled) && 
						(group.getConfig().getUploadUrl().equalsIgnoreCase(uploadUrl)) && 
						(group.getConfig().getDownloadUrl().equalsIgnoreCase(downloadUrl)) && 
						(group.getConfig().getMaxFileSize() == maxFileSize) && 
						(group.getConfig().getPermission().equalsIgnoreCase(permission)) && 
						(group.getConfig().getAcceptedExtensions().equalsIgnoreCase(acceptedExtensions)))
					result = 0;
				else
				{
					// Holding the group lock keeps the load, replace and save of the config tree
					// together as one step.
					synchronized (group.getLock()) {
						Message2 elements = group.getRoomDirectory().loadConfig(true).findChild("Modules");
						FileTransferConfig config = new FileTransferConfig(enabled, uploadUrl, downloadUrl, maxFileSize, permission, acceptedExtensions);
						elements.removeChildByName("file-transfer");
						elements.addChild(config.toPacket());
						if (group.getRoomDirectory().save(group.getRoomDirectory().loadConfig(true)))
						{
							group.setConfig(config);
							result = RESULT_SUCCESS;
						}
						else
						{
							// If saving fails, the old settings' packet is put back in place of
							// the new one, so the loaded Modules element does not keep the
							// rejected values.
							elements.removeChildByName("file-transfer");
							elements.addChild(group.getConfig().toPacket());
							result = RESULT_ERROR;
						}
					}
				}
			}
			else
				result = RESULT_NOT_ACTIVE;
		}
		catch (Exception e)
		{
			result = RESULT_ERROR;
		}
		Message2 reply = req.clone();
		reply.putField("r", String.valueOf(result));
		// Only a success is broadcast to the groups; errors and the inactive case go back to the
		// requester alone.
		if (result == RESULT_SUCCESS)
			group.requestSender.broadcastToGroups(reply, true);
		else
			minaSession.sendMessage(reply);
		group.sendSystemMessage(new StringBuilder(String.valueOf(minaSession.getContext().getUserName())).append("[ip: ").append(minaSession.getPageIndex()).append("] edit file transfer module -- ").append(RESULT_MESSAGES[result]).toString());
	}
}
