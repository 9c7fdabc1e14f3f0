package unnamed;

public final class PaymentRecord extends CounterBase {
	
	private double averageLoad = 0.0;
	private int userCount = 0;
	private String roomName = "";
	private long startTime = 0L;
	private long lastActivity = 0L;
	private int messageCount = 0;
	private String topic = "";
	private double peakLoad = 0.0;
	private long totalBytes = 0L;

	public final double getAverageLoad() {
		return this.averageLoad;
	}

	public final void setAverageLoad(double averageLoad) {
		this.averageLoad = averageLoad;
	}

	public final int getUserCount() {
		return this.userCount;
	}

	public final void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public final String getRoomName() {
		return this.roomName;
	}

	public final void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getLastActivity() {
		return this.lastActivity;
	}

	public final void setLastActivity(long lastActivity) {
		this.lastActivity = lastActivity;
	}

	public final int getMessageCount() {
		return this.messageCount;
	}

	public final void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public final String getTopic() {
		return this.topic;
	}

	public final void setTopic(String topic) {
		this.topic = topic;
	}

	public final double getPeakLoad() {
		return this.peakLoad;
	}

	public final void setPeakLoad(double peakLoad) {
		this.peakLoad = peakLoad;
	}

	public final long getTotalBytes() {
		return this.totalBytes;
	}

	public final void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
}
