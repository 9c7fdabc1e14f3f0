/*
 * Starts a nickname change by handing the trimmed name from field un to the server storage's
 * routeTask, together with a ResultReportingTask built from the session, the name and a copy of
 * the request.
 */
package unnamed;

/**
 * 處理使用者變更暱稱的事件。
 */
public final class NicknameHandler extends AbstractRequestHandler {

	private static final NicknameHandler INSTANCE = new NicknameHandler();

	public static NicknameHandler getInstance() {
		return INSTANCE;
	}
	
	private NicknameHandler() {
	}

	@Override
	public final void handle(final Connection2 conn, final Object data) {
		final Message2 request = (Message2) data;
		final ClientSession sess = this.resolveUser(conn, data);
		if(sess == null)
			return;
		final ChatGroup server = sess.getServer();
		if(server == null)
			return;
		// Spaces are trimmed before the check, so a name of only spaces becomes empty and the
		// request ends with no reply, as do the session and server checks above.
		String nickName = request.getField("un").getType().trim();
		if(nickName.length() == 0)
			return;
		// The key passed alongside the name is the same trimmed text.
		final String nickNameKey = nickName;
		final Message2 extra = request.clone();
		final ResultReportingTask resultTask = new ResultReportingTask(
				sess, nickName, nickNameKey, extra);
		server.getStorage().routeTask(
				null, nickName, nickNameKey, false, server, null, sess, true, false, resultTask);
	}
}
