/*
 * Handles a request to add a gift to a gift category. It checks login and the virtual currency
 * permission of the user's group, builds a UserInfo from the message fields under a random UUID
 * id, stores it and registers it with the category. The result code goes back in field "r" of a
 * copy of the request: it is broadcast to the groups on success and sent only to the requester
 * otherwise, and a system message records it.
 */
package unnamed;

import java.util.UUID;

import org.apache.log4j.Logger;

public class AddGiftHandler extends PercentValueSupport {
	private static final Logger log12 = Logger.getLogger(AddGiftHandler.class);
	
	/**
	 * Result codes also index resultNames, so their order must match.
	 */
	private static int resultSuccess = 0;
	private static int resultError = 1;
	private static int resultCategoryMissing = 2;
	
	private static String[] resultNames = {"ADD_GIFT_SUCCESS", "ADD_GIFT_ERROR", "ADD_GIFT_ERROR_GIFT_CATEGORY_NOT_EXIST"};
	
	private static final AddGiftHandler instance = new AddGiftHandler();
	
	public static AddGiftHandler getInstance() {
		return instance;
	}

	private AddGiftHandler() {
	}
	
	@Override
	public final void handle(Connection2 cnn, Object message) {
		Message2 msg = (Message2)message;
		
		ClientSession s = this.resolveUser(cnn, message);
		if (s == null) {
			return;
		}
		if (!s.isLoggedIn()) {
			MessageTypes.sendMessage(cnn, null);
			return;
		}
		ChatGroup gp = s.getServer();
		String admin = s.getContext().getUserName();
		CaseInsensitiveKey l = gp.getStatsCollector().getGroup(s.getContext().getSettings().getUserGroup());
		if (!l.getPermission().isEnableVirtualCurrency()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log12), "add gift, no permission - " + admin, 0));
			return;
		}
		
		ConnectRequest crq = null;
		UserInfo user = null;
		int result = resultSuccess;
		
		// A missing field, or a non-numeric "drt", "crds" or "tucmscrds" value, throws out of
		// handle before any reply is sent.
		String catId = msg.getField("cgid").getType();
		crq = gp.getSyncer().getGiftStore().getCategories().findCategory(catId);
		
		if (crq == null) {
			result = resultCategoryMissing;
		} else {
			user = new UserInfo();
			// generate gift id
			String novelUserName = UUID.randomUUID().toString();
			user.setName(novelUserName);
			user.setTitle(msg.getField("n").getType());
			user.setUserAgent(msg.getField("desc").getType());
			user.setStatus(Integer.parseInt(msg.getField("drt").getType()));
			user.setHost(msg.getField("tbnlurl").getType());
			user.setIp(msg.getField("url").getType());
			user.setCreatedAt(Long.parseLong(msg.getField("crds").getType()));
			user.setUpdatedAt(Long.parseLong(msg.getField("tucmscrds").getType()));
			user.setOnline(msg.getField("eab").getType().equalsIgnoreCase("1") ? true : false);
			// The gift is refused when the "crds" value is below the "tucmscrds" value; storing is
			// tried only otherwise, and registration follows a successful store.
			if (user.getCreatedAt() < user.getUpdatedAt() || !gp.getStorage().addGift(crq, user)) {
				result = resultError;
			} else {
				crq.getExtras().register(user);
			}
		}
		
		Message2 m = msg.clone();
		m.putField("r", String.valueOf(result));
		if (result == resultSuccess) { //successfully added
			// The generated id is read only on success, since user stays null when the category is
			// missing.
			m.putField("id", user.getName());
			gp.requestSender.broadcastToGroups(m, true);
		} else {
			s.sendMessage(m); // with some error
		}
		gp.sendSystemMessage(s.getContext().getUserName() + "[ip: " + s.getPageIndex() + "] add gift -- " + resultNames[result]);
	}
}
