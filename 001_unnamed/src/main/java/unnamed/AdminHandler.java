package unnamed;

/**
 * The base of the ban and unban commands: it reads the ban a request describes ("un" user name,
 * "ip" address or range, "uuid" member session id, "d" duration in ms, "rs" reason).
 */
public abstract class AdminHandler extends AbstractRequestHandler {

	@Override
	public final void handle(Connection2 connection, Object message) {
		handleRequest(connection, message);
	}

	public abstract void handleRequest(Connection2 connection, Object message);

	protected final ChatSession getSession(Connection2 connection, Object message) {
		return resolveUser(connection, message);
	}

	/**
	 * The ban a request describes; missing fields are empty, a missing duration is 0 (no end).
	 */
	protected static BanRecord parseBanRecord(Message2 request) {
		long duration = 0;
		String value = field(request, "d");
		if (value.length() > 0) {
			duration = Long.parseLong(value);
		}
		return new BanRecord(field(request, "ip"), field(request, "un"), field(request, "uuid"), duration, field(request, "rs"));
	}

	/**
	 * The key a ban matches: user name, address (or range) and uuid, each optional.
	 */
	protected static RangeEntry toRangeEntry(BanRecord record) {
		return new RangeEntry(valueOrNull(record.getUserName()), valueOrNull(record.getIp()), valueOrNull(record.getUuid()));
	}

	/**
	 * The stored ban of a request, starting now, set by the given operator.
	 */
	protected static BanReason toBanReason(BanRecord record, String operator) {
		BanReason reason = new BanReason();
		reason.setUserName(record.getUserName());
		reason.setUserIp(record.getIp());
		reason.setUuid(record.getUuid());
		reason.setStartTime(System.currentTimeMillis());
		reason.setDuration(record.getDuration());
		reason.setReason(record.getReason());
		reason.setOperator(operator);
		return reason;
	}

	private static String field(Message2 request, String name) {
		return request.getField(name) == null || request.getField(name).getType() == null ? "" : request.getField(name).getType().trim();
	}

	private static String valueOrNull(String value) {
		return (value == null || value.length() == 0) ? null : value;
	}
}
