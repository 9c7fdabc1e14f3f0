package unnamed;

import org.apache.log4j.Logger;

/**
 * Edits the pay-per-minute settings (EDTPPM): the "pay-per-mintues" element of the group config
 * and, once saved, the syncer's settings.
 * <p>
 * Message from client e.g.:
 * <message><eab>1</eab><mstav><eabad>1</eabad><eabvd>1</eabvd><cptwd>320</cptwd><cptht>240</cptht>
 * <ogbw>0</ogbw><qlt>80</qlt><fps>15</fps><cstmsz>0</cstmsz><cstmqlt>0</cstmqlt></mstav></message>
 */
public class EditPayPerMinutesHandler extends PercentValueSupport
{
	private static final Logger logger = Logger.getLogger(EditPayPerMinutesHandler.class);

	private static final EditPayPerMinutesHandler INSTANCE = new EditPayPerMinutesHandler();

	private static int success_code = 0, error_code = 1;

	private static String[] messages = { "EDIT_PAY_PER_MINUTES_SUCCESS", "EDIT_PAY_PER_MINUTES_ERROR" };

	public static EditPayPerMinutesHandler getInstance()
	{
		return INSTANCE;
	}

	private EditPayPerMinutesHandler()
	{
		super();
	}

	@Override
	public final void handle(Connection2 ch, Object message)
	{
		int result = success_code;
		Message2 message2 = (Message2) message;
		ClientSession session = resolveUser(ch, message2);
		if (session == null)
			return;
		if (!session.isLoggedIn())
		{
			MessageTypes.sendMessage(ch, null);
			return;
		}
		ChatGroup group = session.getServer();
		String userName = session.getContext().getUserNameValue();
		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableVirtualCurrency()) // permission
		{
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit pay per minutes, no permission - " + userName, 0));
			return;
		}

		try
		{
			boolean enabled = message2.getField("eab").getType().equalsIgnoreCase("1");
			Message2 av = message2.getChild("mstav");
			MasterAudioVideoSettings settings = new MasterAudioVideoSettings();
			settings.setAudioEnabled(av.getField("eabad").getType().equalsIgnoreCase("1"));
			settings.setVideoEnabled(av.getField("eabvd").getType().equalsIgnoreCase("1"));
			settings.setCaptureWidth(Integer.parseInt(av.getField("cptwd").getType()));
			settings.setCaptureHeight(Integer.parseInt(av.getField("cptht").getType()));
			settings.setOutgoingBandwidth(Integer.parseInt(av.getField("ogbw").getType()));
			settings.setQuality(Integer.parseInt(av.getField("qlt").getType()));
			settings.setFps(Integer.parseInt(av.getField("fps").getType()));
			settings.setCustomSize(av.getField("cstmsz").getType().equalsIgnoreCase("1"));
			settings.setCustomQuality(av.getField("cstmqlt").getType().equalsIgnoreCase("1"));

			// Without the pay per minute module the settings cannot be enabled.
			if (enabled && !group.getServerConfig().getLicense().isDeleted())
			{
				result = error_code;
			}
			else
			{
				synchronized (group.getLock())
				{
					Message2 instance = group.getRoomDirectory().load(true);
					Message2 old = instance.removeChildByName("pay-per-mintues");
					Message2 ppmNode = new Message2("pay-per-mintues");
					ppmNode.putField("enable", enabled ? "On" : "Off");
					Message2 avNode = new Message2("master-audio-video");
					avNode.putField("audio", settings.isAudioEnabled() ? "On" : "Off");
					avNode.putField("video", settings.isVideoEnabled() ? "On" : "Off");
					avNode.putField("customSize", settings.isCustomSize() ? "On" : "Off");
					avNode.putField("captureWidth", String.valueOf(settings.getCaptureWidth()));
					avNode.putField("captureHeight", String.valueOf(settings.getCaptureHeight()));
					avNode.putField("customQuality", settings.isCustomQuality() ? "On" : "Off");
					avNode.putField("fps", String.valueOf(settings.getFps()));
					avNode.putField("outgoingBandwidth", String.valueOf(settings.getOutgoingBandwidth()));
					avNode.putField("quality", String.valueOf(settings.getQuality()));
					ppmNode.addChild(avNode);
					instance.addChild(ppmNode);
					if (group.getRoomDirectory().save(group.getRoomDirectory().load(true)))
					{
						ConfigHolder payPerMinute = new ConfigHolder();
						payPerMinute.setEnabled(enabled);
						payPerMinute.setMasterAudioVideo(settings);
						group.getSyncer().setSubscriptionState(payPerMinute);
					}
					else
					{
						// restore the previous settings node
						instance.removeChildByName("pay-per-mintues");
						if (old != null)
							instance.addChild(old);
						result = error_code;
					}
				}
			}
		}
		catch (Exception e)
		{
			result = error_code;
		}

		Message2 message2Send = message2.clone();
		message2Send.putField("r", String.valueOf(result));
		if (result == success_code)
			group.requestSender.broadcastToGroups(message2Send, true);
		else
			session.sendMessage(message2Send);
		group.sendSystemMessage(userName + "[ip: " + session.getPageIndex() + "] edit pay per minutes -- " + messages[result]);
	}
}
