package unnamed;

import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Adds a gift category (AGFTCG). The reply carries "r" and, on success, the new category "id".
 */
public class AddGiftCategoryHandler extends PercentValueSupport {
	private static final Logger log = Logger.getLogger(AddGiftCategoryHandler.class);

	private static int resultSuccess = 0;
	private static int resultError = 1;

	private static String[] resultNames = {"ADD_GIFT_CATEGORY_SUCCESS", "ADD_GIFT_CATEGORY_ERROR"};

	private static final AddGiftCategoryHandler instance = new AddGiftCategoryHandler();

	public static AddGiftCategoryHandler getInstance() {
		return instance;
	}

	private AddGiftCategoryHandler() {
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
		String admin = s.getContext().getUserNameValue();
		if (!gp.getStatsCollector().getGroup(s.getContext().getSettings().getUserGroup()).getPermission().isEnableVirtualCurrency()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "add gift category, no permission - " + admin, 0));
			return;
		}

		int result = resultSuccess;
		ConnectRequest category = new ConnectRequest();
		// generate gift category id
		category.setToken(UUID.randomUUID().toString());
		try {
			category.setSecret(msg.getField("n").getType());
			if (gp.getStorage().addGiftCategory(category)) {
				gp.getSyncer().getVirtualGifts().getCategories().addCategory(category);
			} else {
				result = resultError;
			}
		} catch (Exception e) {
			result = resultError;
		}

		Message2 m = msg.clone();
		m.putField("r", String.valueOf(result));
		if (result == resultSuccess) {
			m.putField("id", category.getToken());
			gp.requestSender.broadcastToGroups(m, true);
		} else {
			s.sendMessage(m);
		}
		gp.sendSystemMessage(admin + "[ip: " + s.getPageIndex() + "] add gift category -- " + resultNames[result]);
	}
}
