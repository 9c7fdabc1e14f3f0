/*
 * Applies a client's virtual currency settings to a chat group and reports the result. handle
 * checks the session and permission, then builds a VirtualCurrencySettings with parseSettings,
 * where each section absent from the message comes from the syncer's defaults. Under the group
 * lock it loads the room directory, swaps its virtual-currency node for one built by
 * appendSettings, and calls save. A successful save updates the syncer's credit state and
 * broadcasts an EDTVC reply. A failed save or any exception echoes the request to the sender with
 * r set to 1.
 */
package unnamed;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is handling the message sent from client to edit virtual currency
 * settings on the system.
 * <p>
 * Message from client e.g.:
 * <message><eab>0</eab><md>1</md>
 * <appid>'*'</appid><appk>'*'</appk>
 * <pmtlst> - payment list
 * <item><n>'*'</n><seq>0</seq><ic>__auto__sms_activation_pic.jpg</ic></item>
 * <item><n>'*'</n><seq>1</seq><ic>__auto__paypal_pic.png</ic></item>
 * <item><n>'*'</n><seq>2</seq><ic>__auto__alipay_pic.png</ic></item>
 * <item><n>'*'</n><seq>3</seq><ic>__auto__demo_pic.png</ic></item></pmtlst>
 * <crdslst> - credits list
 * <item><crds>5</crds><cs>5</cs><seq>0</seq></item>
 * <item><crds>10</crds><cs>10</cs><seq>1</seq></item>
 * <item><crds>20</crds><cs>20</cs><seq>2</seq></item></crdslst>
 * <excgrt><rt>100</rt></excgrt>
 * <encrds><eab>1</eab><nwrgstucrds>100</nwrgstucrds><avlbolucrdspm>10</avlbolucrdspm></encrds>
 * <ofwl><eab>1</eab></ofwl>
 * <usrllst> - user level list
 * <item><n>普通用户</n><l>1</l><i>__auto__user_level_icon.gif</i><c>#c2d375</c><b>1</b><crds>1</crds></item>
 * <item><n>基础会员</n><l>2</l><i>__auto__user_level_icon.gif</i><c>#c2d375</c><b>1</b><crds>0</crds></item>
 * <item><n>中级会员</n><l>3</l><i>__auto__user_level_icon.gif</i><c>#c2d375</c><b>1</b><crds>0</crds></item>
 * <item><n>高级会员</n><l>4</l><i>__auto__user_level_icon.gif</i><c>#c2d375</c><b>1</b><crds>0</crds></item>
 * <item><n>钻石会员</n><l>5</l><i>__auto__user_level_icon.gif</i><c>#c2d375</c><b>0</b><crds>0</crds></item>
 * </usrllst><pmturl><url>'*'</url></pmturl></message>
 *
 */
public class VirtualCurrencyEditHandler extends PercentValueSupport
{
	/**
	 * Only the permission-denied path writes to this logger, through a DelayedLogTask queued on
	 * LoggerExecutor with a delay of 0.
	 */
	private static final Logger	logger			= Logger.getLogger(VirtualCurrencyEditHandler.class);							;

	/**
	 * Created once when the class loads; the private constructor leaves getInstance as the only
	 * way to obtain a handler.
	 */
	private static final VirtualCurrencyEditHandler	INSTANCE		= new VirtualCurrencyEditHandler();				;

	/**
	 * The codes double as indexes into messages and are sent as the r field, so 0 pairs with the
	 * success text and 1 with the error text.
	 */
	private static int				success_code	= 0, error_code = 1;

	private static String[]			messages		= { "EDIT_VIRTUAL_CURRENCY_SUCCESS", "EDIT_VIRTUAL_CURRENCY_ERROR" };

	public static VirtualCurrencyEditHandler getInstance()
	{
		return INSTANCE;
	}

	private VirtualCurrencyEditHandler()
	{
		super();
	}

	/**
	 * The three early returns send no system message: an unresolved session gets no reply, a
	 * session not logged in gets a null message, and a user without permission is only logged.
	 */
	@Override
	public final void handle(Connection2 ch, Object message)
	{
		int result = success_code;
		// The cast is outside the try, so a message of another type throws ClassCastException to
		// the caller instead of producing error code 1.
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
		String userName = session.getContext().getName();
		CaseInsensitiveKey user = group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
		if (!user.getPermission().isEnableVirtualCurrency()) // permission
		{
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit virtual currency, no permission - " + userName, 0));
			return;
		}

		Message2 message2Send = null;
		try
		{
			// Parsing runs before the lock is taken; a malformed number such as seq x throws
			// NumberFormatException into the catch below, so the directory is untouched and the
			// sender gets r=1.
			VirtualCurrencySettings settings = parseSettings(message2, group);

			// The lock keeps the load, replace, save and restore steps from interleaving with
			// other code that takes the same lock.
			synchronized (group.getLock())
			{
				Message2 instance = group.getRoomDirectory().load(true);
				Message2 role = instance.removeChild("virtual-currency");
				appendSettings(instance, group, settings);
				Message2 group2Save = group.getRoomDirectory().load(true);
				if (!group.getRoomDirectory().save(group2Save)) // write settings back
				{
					// restore the previous settings node
					instance.removeChild("virtual-currency");
					instance.addChild(role);
					result = error_code;
				}
				else
				{
					// The live credit state changes only after save returned true, so a failed
					// write leaves the syncer as it was.
					group.getSyncer().setCreditState(settings);
				}
			}
		}
		catch (Exception e)
		{
			result = error_code;
		}
		if (result == success_code)
		{
			// On success the reply carries r=0 and an account node from ReportSender, and it is
			// broadcast through the group's request sender rather than sent to the session alone.
			message2Send = new Message2("EDTVC");
			message2Send.putField("r", String.valueOf(result));
			ReportSender.buildAccountNode(message2Send, group);
			group.requestSender.broadcastToGroups(message2Send, true);
		}
		else
		{
			// The error reply is a clone of the request with r=1 added, so the client receives its
			// own fields back along with the code.
			message2Send = message2.clone();
			message2Send.putField("r", String.valueOf(result));
			session.sendMessage(message2Send);
		}
		// result is only ever 0 or 1 here, so messages[result] stays in range; a failed save, for
		// instance, reports EDIT_VIRTUAL_CURRENCY_ERROR.
		group.sendSystemMessage(session.getContext().getName() + "[ip: " + session.getPageIndex() + "] edit virtual currency -- " + messages[result]);
	}

	/**
	 * Builds the stored form of the settings, using long element names and On/Off or 1/0 flags,
	 * and appends it as one virtual-currency child of instance.
	 */
	private static void appendSettings(Message2 instance, ChatGroup group, VirtualCurrencySettings settings)
	{
		Message2 virtualNode = new Message2("virtual-currency");

		virtualNode.putField("enable", settings.isEnabled() ? "On" : "Off");
		virtualNode.putField("mode", String.valueOf(settings.getMode()));
		// policy types 5 and 8 store an empty appId and appKey
		if (group.getServerConfig().getLicense().getRank() != 5 && group.getServerConfig().getLicense().getRank() != 8)
		{
			virtualNode.putField("appId", settings.getAppId());
			virtualNode.putField("appKey", settings.getAppKey().getKeyHolder().getKeyText());
		}
		else
		{
			virtualNode.putField("appId", "");
			virtualNode.putField("appKey", "");
		}

		Message2 paymentListNode = new Message2("payment-list");
		for (KeyValueEntry entry : settings.getPaymentList().getAll())
		{
			Message2 item = new Message2("item");
			item.putField("name", entry.getKey());
			// Stored payment items use name, sequence and icon, taken from the entry's key,
			// priority and value; seq 1 with ic __auto__paypal_pic.png is written as sequence 1,
			// icon __auto__paypal_pic.png.
			item.putField("sequence", String.valueOf(entry.getPriority()));
			item.putField("icon", entry.getValue());
			paymentListNode.addChild(item);
		}
		virtualNode.addChild(paymentListNode);

		Message2 creditsListNode = new Message2("credits-list");
		for (Statistics data : settings.getCreditsList().all())
		{
			Message2 item = new Message2("item");
			// A credits item with crds 10, cs 10 and seq 1 is parsed into total 10, ratio 10.0 and
			// count 1. It is written back as credits 10, cash 10.0 and sequence 1, because the
			// ratio is a double.
			item.putField("cash", String.valueOf(data.getRatio()));
			item.putField("credits", String.valueOf(data.getTotal()));
			item.putField("sequence", String.valueOf(data.getCount()));
			creditsListNode.addChild(item);
		}
		virtualNode.addChild(creditsListNode);

		Message2 offerWallNode = new Message2("offer-wall");
		offerWallNode.putField("enable", settings.getOfferWall().isEnabled() ? "On" : "Off");
		virtualNode.addChild(offerWallNode);

		Message2 excgrtNode = new Message2("exchange-rate");
		// rate is the long parsed from rt, so rt 100 is stored as 100.
		excgrtNode.putField("rate", String.valueOf(settings.getExchangeRate().getRate()));
		virtualNode.addChild(excgrtNode);

		Message2 encrdsNode = new Message2("earn-credits");
		encrdsNode.putField("enable", settings.getEarnCredits().isEnabled() ? "On" : "Off");
		encrdsNode.putField("newRegisterUserCredits", String.valueOf(settings.getEarnCredits().getNewRegisterUserCredits()));
		encrdsNode.putField("availableOnlineUserCreditsPerMinute", String.valueOf(settings.getEarnCredits().getOnlineCreditsPerMinute()));
		virtualNode.addChild(encrdsNode);

		Message2 userLevelNode = new Message2("user-level-list");
		for (UserLevel userLevel : settings.getUserLevels().getEntries())
		{
			Message2 item = new Message2("item");
			// Fields map back as title to name, description to icon, address to color, enabled to
			// bold 1 or 0, and last update time to credits, mirroring how parseSettings filled
			// them from n, i, c, b and crds.
			item.putField("level", String.valueOf(userLevel.getLevel()));
			item.putField("name", userLevel.getTitle());
			item.putField("icon", userLevel.getDescription());
			item.putField("color", userLevel.getAddress());
			item.putField("bold", userLevel.isEnabled() ? "1" : "0");
			item.putField("credits", String.valueOf(userLevel.getLastUpdateTime()));
			userLevelNode.addChild(item);
		}
		virtualNode.addChild(userLevelNode);

		Message2 masterLevelNode = new Message2("master-level-list");
		for (UserLevel masterLevel : settings.getMasterLevels().getEntries())
		{
			Message2 item = new Message2("item");
			// Master levels are written with the same field mapping as user levels.
			item.putField("level", String.valueOf(masterLevel.getLevel()));
			item.putField("name", masterLevel.getTitle());
			item.putField("icon", masterLevel.getDescription());
			item.putField("color", masterLevel.getAddress());
			item.putField("bold", masterLevel.isEnabled() ? "1" : "0");
			item.putField("credits", String.valueOf(masterLevel.getLastUpdateTime()));
			masterLevelNode.addChild(item);
		}
		virtualNode.addChild(masterLevelNode);

		Message2 urlNode = new Message2("payment-url");
		urlNode.putField("url", settings.getPaymentUrl().getValue());
		virtualNode.addChild(urlNode);

		instance.addChild(virtualNode);
	}

	/**
	 * Parses VirtualCurrency settings from input message.
	 * <p>
	 * Values missing from the message are taken from the defaults.
	 * 
	 * @param message
	 *            client message
	 * @param group
	 *            chat group
	 * @return current settings
	 */
	private static VirtualCurrencySettings parseSettings(Message2 message, ChatGroup group)
	{
		// A section counts as present when its node or field exists, even if empty, so an empty
		// pmtlst yields no parsed payment entries and the defaults are not consulted.
		VirtualCurrencySettings settings = new VirtualCurrencySettings();
		if (message.getField("eab") != null)
		{
			// Only the text 1 enables, ignoring case; 0, true or any other text disables.
			settings.setEnabled(message.getField("eab").getText().equalsIgnoreCase("1"));
		}
		else
		{
			settings.setEnabled(group.getSyncer().getDefaults2().isEnabled());
		}
		// policy types 5 and 8 cannot set the appId
		if (message.getField("appid") != null && group.getServerConfig().getLicense().getRank() != 5 && group.getServerConfig().getLicense().getRank() != 8)
		{
			settings.setAppId(message.getField("appid").getText());
		}
		else
		{
			settings.setAppId(group.getSyncer().getDefaults2().getAppId());
		}
		// policy types 5 and 8 cannot set the appKey
		if (message.getField("appk") != null && group.getServerConfig().getLicense().getRank() != 5 && group.getServerConfig().getLicense().getRank() != 8)
		{
			// The sent key is trimmed and set on the settings' own key object, whereas the
			// fallback replaces that object with the default one.
			settings.getAppKey().setKey(message.getField("appk").getText().trim());
		}
		else
		{
			settings.setAppKey(group.getSyncer().getDefaults2().getAppKey());
		}

		// Parse payment list
		if (message.getChild("pmtlst") != null)
		{
			Message2 pmtlstNode = message.getChild("pmtlst");
			for (Message2 pmtNode : (List<Message2>) pmtlstNode.getChildren())
			{
				KeyValueEntry entry = new KeyValueEntry();
				entry.setKey(pmtNode.getField("n").getText());
				// seq must parse as an int, or the whole edit fails with r=1 and nothing is saved.
				entry.setPriority(Integer.parseInt(pmtNode.getField("seq").getText()));
				entry.setValue(pmtNode.getField("ic").getText());
				settings.getPaymentList().register(entry);
			}
		}
		else
		{
			settings.setPaymentList(group.getSyncer().getDefaults2().getPaymentList());
		}

		// Parse credits list
		if (message.getChild("crdslst") != null)
		{
			Message2 crdslstNode = message.getChild("crdslst");
			for (Message2 crdsNode : (List<Message2>) crdslstNode.getChildren())
			{
				Statistics credits = new Statistics();
				// crds and seq parse as integers while cs may hold a fraction such as 2.5, kept as
				// the ratio.
				credits.setTotal(Long.parseLong(crdsNode.getField("crds").getText()));
				credits.setRatio(Double.parseDouble(crdsNode.getField("cs").getText()));
				credits.setCount(Integer.parseInt(crdsNode.getField("seq").getText()));
				settings.getCreditsList().register(credits);
			}
		}
		else
		{
			settings.setCreditsList(group.getSyncer().getDefaults2().getCreditsList());
		}

		// Parse offer wall
		if (message.getChild("ofwl") != null)
		{
			Message2 offerNode = message.getChild("ofwl");
			settings.getOfferWall().setEnabled(offerNode.getField("eab").getText().equalsIgnoreCase("1"));
		}
		else
		{
			settings.setOfferWall(group.getSyncer().getDefaults2().getOfferWall());
		}

		// Parse exchange rate
		if (message.getChild("excgrt") != null)
		{
			Message2 excgrtNode = message.getChild("excgrt");
			// rt parses as a long, so a value like 1.5 fails the whole edit.
			settings.getExchangeRate().setRate(Long.parseLong(excgrtNode.getField("rt").getText()));
		}
		else
		{
			settings.setExchangeRate(group.getSyncer().getDefaults2().getExchangeRate());
		}

		// Parse earn credits
		if (message.getChild("encrds") != null)
		{
			Message2 encrdsNode = message.getChild("encrds");
			// When encrds exists, all three of its fields are read, and eab enables only on 1.
			settings.getEarnCredits().setEnabled(encrdsNode.getField("eab").getText().equalsIgnoreCase("1"));
			settings.getEarnCredits().setNewRegisterUserCredits(Long.parseLong(encrdsNode.getField("nwrgstucrds").getText()));
			settings.getEarnCredits().setOnlineCreditsPerMinute(Long.parseLong(encrdsNode.getField("avlbolucrdspm").getText()));
		}
		else
		{
			settings.setEarnCredits(group.getSyncer().getDefaults2().getEarnCredits());
		}

		// parse mode
		if (message.getField("md") != null)
		{
			settings.setMode(Integer.parseInt(message.getField("md").getText()));
		}
		else
		{
			settings.setMode(group.getSyncer().getDefaults2().getMode());
		}

		// paymentUrl
		if (message.getChild("pmturl") != null)
		{
			settings.getPaymentUrl().setValue(message.getChild("pmturl").getField("url").getText());
		}
		else
		{
			settings.setPaymentUrl(group.getSyncer().getDefaults2().getPaymentUrl());
		}
		// parse userLevelList
		if (message.getChild("usrllst") != null)
		{
			Message2 userLevelItemNode = message.getChild("usrllst");
			UserLevelList userLevel = settings.getUserLevels();
			for (Message2 levelItemNode : (List<Message2>) userLevelItemNode.getChildren())
			{
				UserLevel level = new UserLevel();
				level.setTitle(levelItemNode.getField("n").getText());
				level.setLevel(Integer.parseInt(levelItemNode.getField("l").getText()));
				level.setDescription(levelItemNode.getField("i").getText());
				level.setAddress(levelItemNode.getField("c").getText());
				// Bold uses the opposite test from the eab flags: anything but 0 counts as on, so
				// b=2 is bold while eab=2 is off.
				level.setEnabled(!"0".equalsIgnoreCase(levelItemNode.getField("b").getText()));
				// The item's crds value is kept in the last update time field, which
				// appendSettings writes back as credits.
				level.setLastUpdateTime(Long.parseLong(levelItemNode.getField("crds").getText()));
				userLevel.addLevel(level);
			}
		}
		else
		{
			settings.setUserLevels(group.getSyncer().getDefaults2().getUserLevels());
		}

		// parse masterLevelList
		if (message.getChild("mstllst") != null)
		{
			// The sample message in the class comment has no mstllst node, so such a message keeps
			// the default master levels.
			Message2 masterLevelItemNode = message.getChild("mstllst");
			DefaultConfig masterList = settings.getMasterLevels();
			for (Message2 levelItemNode : (List<Message2>) masterLevelItemNode.getChildren())
			{
				UserLevel level = new UserLevel();
				level.setTitle(levelItemNode.getField("n").getText());
				level.setLevel(Integer.parseInt(levelItemNode.getField("l").getText()));
				level.setDescription(levelItemNode.getField("i").getText());
				level.setAddress(levelItemNode.getField("c").getText());
				level.setEnabled(!"0".equalsIgnoreCase(levelItemNode.getField("b").getText()));
				level.setLastUpdateTime(Long.parseLong(levelItemNode.getField("crds").getText()));
				masterList.addLevel(level);
			}
		}
		else
		{
			settings.setMasterLevels(group.getSyncer().getDefaults2().getMasterLevels());
		}

		return settings;
	}
}
