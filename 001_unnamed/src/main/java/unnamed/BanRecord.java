package unnamed;

/**
 * A parsed ban request: the address, user name and uuid to ban (any may be empty), how long the
 * ban lasts in milliseconds, and why.
 */
public final class BanRecord {
	private final String ip;
	private final String userName;
	private final String uuid;
	private final long duration;
	private final String reason;

	public BanRecord(String ip, String userName, String uuid, long duration, String reason) {
		this.ip = ip;
		this.userName = userName;
		this.uuid = uuid;
		this.duration = duration;
		this.reason = reason;
	}

	public final String getIp() {
		return ip;
	}

	public final String getUserName() {
		return userName;
	}

	public final String getUuid() {
		return uuid;
	}

	public final long getDuration() {
		return duration;
	}

	public final String getReason() {
		return reason;
	}
}
