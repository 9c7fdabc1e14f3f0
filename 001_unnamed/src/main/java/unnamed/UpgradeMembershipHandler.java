package unnamed;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Edits the upgrade-membership settings (EDTUPGDMBSHP): the "upgrade-membership" element of the
 * group config and, once saved, the membership groups of the syncer; a new one becomes a user group.
 * <p>
 * Message from client e.g.:
 * <message><eab>1</eab><gold><mtlcrds>100</mtlcrds><dp>'*'</dp></gold></message>
 * with one child per user group, as RQSTVC sends them.
 */
public class UpgradeMembershipHandler extends PercentValueSupport
{
	private static final Logger logger = Logger.getLogger(UpgradeMembershipHandler.class);

	private static final UpgradeMembershipHandler INSTANCE = new UpgradeMembershipHandler();

	private static int success_code = 0, error_code = 1;

	private static String[] messages = { "EDIT_UPGRADE_MEMBERSHIP_SUCCESS", "EDIT_UPGRADE_MEMBERSHIP_ERROR" };

	public static UpgradeMembershipHandler getInstance()
	{
		return INSTANCE;
	}

	private UpgradeMembershipHandler()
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
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit upgrade membership, no permission - " + userName, 0));
			return;
		}

		try
		{
			UpgradeMembershipSettings membership = new UpgradeMembershipSettings();
			membership.setEnabled(message2.getField("eab").getType().equalsIgnoreCase("1"));
			Message2 membershipNode = new Message2("upgrade-membership");
			membershipNode.putField("enable", membership.isEnabled() ? "On" : "Off");
			for (Message2 item : (List<Message2>) message2.getChildren())
			{
				CaseInsensitiveName userGroup = new CaseInsensitiveName(item.getName());
				long monthlyCredits = Long.parseLong(item.getField("mtlcrds").getType().trim());
				if (monthlyCredits > 0)
					userGroup.setLastActive(monthlyCredits);
				if (item.getField("dp") != null)
					userGroup.setLabel(item.getField("dp").getType());
				membership.register(userGroup);

				Message2 groupNode = new Message2(item.getName());
				groupNode.putField("monthlyCredits", String.valueOf(userGroup.getLastActive()));
				groupNode.putField("description", userGroup.getLabel());
				membershipNode.addChild(groupNode);
			}

			synchronized (group.getLock())
			{
				Message2 instance = group.getRoomDirectory().load(true);
				Message2 old = instance.removeChildByName("upgrade-membership");
				instance.addChild(membershipNode);
				if (group.getRoomDirectory().save(group.getRoomDirectory().load(true)))
				{
					group.getSyncer().setGroupStore(membership);
					ConfigLoader.addMembershipGroups(group);
				}
				else
				{
					// restore the previous settings node
					instance.removeChildByName("upgrade-membership");
					if (old != null)
						instance.addChild(old);
					result = error_code;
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
		group.sendSystemMessage(userName + "[ip: " + session.getPageIndex() + "] edit upgrade membership -- " + messages[result]);
	}
}
