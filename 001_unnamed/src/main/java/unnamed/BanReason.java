package unnamed;

/**
 * One ban or mute: whom it hits (user name, IP, member session id), when it started and how long
 * it lasts (0 for ever), why, and who set it. The callers name some fields in more than one way.
 * Sorted by start time.
 */
public final class BanReason implements Comparable {

	private String userName = "";

	private String nickName = "";

	private String userIp = "";

	private String uuid = "";

	private long startTime;

	private long duration;

	private String reason = "";

	private String operator = "";

	private String operatorIp = "";

	/** The mute type, given to the muted member as its turn count. */
	private int type = 1;

	private RangeEntry entry;

	public final String getUserName() {
		return this.userName;
	}

	public final void setUserName(String userName) {
		this.userName = valueOf(userName);
	}

	public final String getName() {
		return getUserName();
	}

	public final void setName(String userName) {
		setUserName(userName);
	}

	public final String getNickName() {
		return this.nickName;
	}

	public final void setNickName(String nickName) {
		this.nickName = valueOf(nickName);
	}

	public final void setNickname(String nickName) {
		setNickName(nickName);
	}

	/** The IP address or range. */
	public final String getUserIp() {
		return this.userIp;
	}

	public final void setUserIp(String userIp) {
		this.userIp = valueOf(userIp);
	}

	public final String getPageIndex() {
		return getUserIp();
	}

	public final void setHost(String userIp) {
		setUserIp(userIp);
	}

	public final void setTarget(String userIp) {
		setUserIp(userIp);
	}

	/** The member session id. */
	public final String getUuid() {
		return this.uuid;
	}

	public final void setUuid(String uuid) {
		this.uuid = valueOf(uuid);
	}

	public final String getSessionId() {
		return getUuid();
	}

	public final void setSessionId(String uuid) {
		setUuid(uuid);
	}

	public final void setId(String uuid) {
		setUuid(uuid);
	}

	public final String getKey() {
		return getUuid();
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void setTime(long startTime) {
		setStartTime(startTime);
	}

	/** The length in milliseconds; 0 or less never expires. */
	public final long getDuration() {
		return this.duration;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final String getReason() {
		return this.reason;
	}

	public final void setReason(String reason) {
		this.reason = valueOf(reason);
	}

	public final String getOperator() {
		return this.operator;
	}

	public final void setOperator(String operator) {
		this.operator = valueOf(operator);
	}

	public final String getOperatorIp() {
		return this.operatorIp;
	}

	public final void setOperatorIp(String operatorIp) {
		this.operatorIp = valueOf(operatorIp);
	}

	public final int getType() {
		return this.type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	/** The key the ban is indexed under. */
	public final RangeEntry getEntry() {
		return this.entry;
	}

	public final void setEntry(RangeEntry entry) {
		this.entry = entry;
	}

	/**
	 * The ban as an element with the given name, as sent to admins and stored.
	 */
	public final Message2 toMessage(String name) {
		Message2 node = new Message2(name);
		node.putField("un", this.userName);
		node.putField("unk", this.nickName);
		node.putField("ip", this.userIp);
		node.putField("uuid", this.uuid);
		node.putField("st", String.valueOf(this.startTime));
		node.putField("d", String.valueOf(this.duration));
		node.putField("rs", this.reason);
		node.putField("op", this.operator);
		node.putField("opip", this.operatorIp);
		node.putField("mt", String.valueOf(this.type));
		return node;
	}

	/**
	 * The ban an element written by toMessage holds, or null if it holds none.
	 */
	public static BanReason fromNode(Message2 node) {
		if (node == null) {
			return null;
		}
		try {
			BanReason ban = new BanReason();
			ban.setUserName(field(node, "un"));
			ban.setNickName(field(node, "unk"));
			ban.setUserIp(field(node, "ip"));
			ban.setUuid(field(node, "uuid"));
			ban.setReason(field(node, "rs"));
			ban.setOperator(field(node, "op"));
			ban.setOperatorIp(field(node, "opip"));
			if (field(node, "st").length() > 0) {
				ban.setStartTime(Long.parseLong(field(node, "st")));
			}
			if (field(node, "d").length() > 0) {
				ban.setDuration(Long.parseLong(field(node, "d")));
			}
			if (field(node, "mt").length() > 0) {
				ban.setType(Integer.parseInt(field(node, "mt")));
			}
			if (ban.userName.length() == 0 && ban.userIp.length() == 0 && ban.uuid.length() == 0) {
				return null;
			}
			return ban;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String field(Message2 node, String name) {
		return node.getField(name) == null ? "" : valueOf(node.getField(name).getType());
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	@Override
	public final int compareTo(Object o) {
		return Long.compare(this.startTime, ((BanReason) o).startTime);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[name: ").append(this.userName).append(", ip: ").append(this.userIp).append(", uuid: ").append(this.uuid);
		sb.append(", duration: ").append(this.duration).append(", operator: ").append(this.operator).append("]");
		return sb.toString();
	}
}
