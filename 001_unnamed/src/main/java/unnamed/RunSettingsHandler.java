package unnamed;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * RUI: the admin panel asks for a page of the group's registered users, &lt;RUI [un] [rpp] [pn]/&gt;,
 * "un" filtering by user name. The reply is RUI with rpp, pn, tpn (pages) and trn (users) and one
 * "u" child per user of the page. A name that the group's own user table does not hold is looked
 * up in the group's user source (integrated database or auth url); a user found there is listed
 * in the user group "register" (RegisterResultHandler).
 */
public final class RunSettingsHandler extends PercentValueSupport {
	private static final Logger logger = Logger.getLogger(RunSettingsHandler.class);
	private static final RunSettingsHandler INSTANCE = new RunSettingsHandler();

	public static RunSettingsHandler getInstance() {
		return INSTANCE;
	}

	private RunSettingsHandler() {
	}

	private static String field(Message2 request, String name, String defaultValue) {
		return request.getField(name) == null ? defaultValue : request.getField(name).getType().trim();
	}

	private static QueryOptions toOptions(Message2 request) {
		QueryOptions options = new QueryOptions();
		// paged search: the name is a prefix, matched with "like" on the sort key
		options.setSortKey(withPercentSuffix(field(request, "un", "")));
		options.setPageSize(Integer.parseInt(field(request, "rpp", "15")));
		options.setPageNumber(Integer.parseInt(field(request, "pn", "0")));
		return options;
	}

	@Override
	public final void handle(Connection2 connection, Object message) {
		Message2 request = (Message2) message;
		ClientSession session = resolveUser(connection, message);
		if (session == null) {
			return;
		}
		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup group = session.getServer();
		CaseInsensitiveKey key = group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
		if (!key.getPermission().isEnableUserManagement()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "request user list, no permission - " + session.getContext().getUserName(), 0));
			return;
		}

		ArrayList users = group.getStorage().listMessagesByType(toOptions(request));
		String name = field(request, "un", "");
		if (users.size() == 0 && name.length() > 0 && group.getMode() != 0) {
			group.getStorage().routeRequest(name, group, session, false,
					new RegisterResultHandler(this, session, name, "", users, request));
			return;
		}
		sendPageInfo(request, session, users);
	}

	/** Answers the request with the page of users given. */
	public final void sendPageInfo(Message2 request, ClientSession session, ArrayList users) {
		QueryOptions options = toOptions(request);
		int count = Math.max(session.getServer().getStorage().countSearchUserProfiles(options), users.size());
		Paginator paginator = new Paginator(this, count, options.getPageSize(), options.getPageNumber());
		Message2 response = new Message2("RUI");
		response.putField("rpp", String.valueOf(paginator.getPageSize()));
		response.putField("pn", String.valueOf(paginator.getPageIndex()));
		response.putField("tpn", String.valueOf(paginator.getPageCount()));
		response.putField("trn", String.valueOf(paginator.getItemCount()));
		for (int i = 0; i < users.size(); i++) {
			UserProfile3 profile = (UserProfile3) users.get(i);
			Message2 user = profile.fillPacket(new Message2("u"), true);
			user.putField("un", profile.getNickname());
			user.putField("ugp", profile.getUserGroup());
			response.addChild(user);
		}
		session.sendMessage(response);
	}
}
