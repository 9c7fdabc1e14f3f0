package unnamed;

/**
 * ULNKSCDT: unlinks a social account from the user: it leaves the user's accounts and the stored
 * social data. Replies r: 0 unlinked, 1 the stored data could not be removed.
 */
public final class NicknameChangeHandler extends SocialActionHandler
{
	private static final NicknameChangeHandler INSTANCE = new NicknameChangeHandler();

	public static NicknameChangeHandler getInstance()
	{
		return INSTANCE;
	}

	@Override
	protected final void processAction(Message2 request, ClientSession session, SocialAccount account)
	{
		UserSession user = session.getContext();
		boolean removed = session.getServer().getStorage().removeSocialData(user.getUserName(), account);

		if (removed) {
			user.getHistory().unregister(account.getName());
		}

		Message2 response = request.clone();
		response.putField("r", removed ? "0" : "1");
		session.sendMessage(response);
	}
}
