package unnamed;

/**
 * Follows one IM invitation of a user, sent through the invitation web service or through an IM
 * client, and settles the group's ticket for it (ChatGroup.reserveTicket): a sent invitation
 * keeps its ticket claimed, so the same account is not invited again until the ticket expires,
 * and a failed one gives the ticket back, so the user can try again.
 */
public final class ModuleListener implements ResponseCallback {

	private final HostedPlayerProxy user;

	private final String transport;

	private final String account;

	public ModuleListener(HostedPlayerProxy user, String transport, String account) {
		this.user = user;
		this.transport = transport;
		this.account = account;
	}

	/**
	 * Called when the web service call is over; port 3 or 10 and any exception mean it failed.
	 */
	@Override
	public final void onError(ConnectionInfo2 connection, Exception exception) {
		done(exception == null && connection.getPort() != 3 && connection.getPort() != 10);
	}

	/**
	 * Any answer of the web service accepts the invitation.
	 */
	@Override
	public final ConnectionInfo2 decode(byte[] rawData, String pattern, String originalPattern,
			ConnectionInfo2 connection) {
		return connection;
	}

	public final void done(boolean sent) {
		ChatGroup group = user.getServer();
		ClaimableTask ticket;
		if (sent && (ticket = group.reserveTicket(transport, account)) != null) {
			ticket.claim(true);
		} else {
			group.releaseTicket(transport, account);
		}
	}
}
