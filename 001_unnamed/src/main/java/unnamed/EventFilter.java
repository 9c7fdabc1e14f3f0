package unnamed;

/**
 * The group's message log settings ("Logs/message-logs" in the group config): where messages are
 * logged (type), how long they are kept, the public log (export path, chat room url, view button)
 * and the private log (export path, one log per room), plus the page templates (header as key,
 * footer as value) the group storage gives for the public, private and group private logs.
 */
public final class EventFilter {
	private int type = 0;
	private long keepTime = 0L;
	private volatile boolean publicLogsEnabled = false;
	private String exportPath = "";
	private String chatRoomUrl = "";
	private boolean viewMode = false;
	private volatile boolean privateLogsEnabled = false;
	private String privateExportPath = "";
	private boolean separateByRoom = false;
	private KeyValuePair publicTemplate;
	private KeyValuePair privateTemplate;
	private KeyValuePair groupPrivateTemplate;

	/** The message log type: 0 logs to the group database. */
	public final int getMode() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	/** How long logged messages are kept, in milliseconds. */
	public final long getLimit() {
		return keepTime;
	}

	public final void setKeepTime(long keepTime) {
		this.keepTime = keepTime;
	}

	/** Public messages are logged. */
	public final boolean isEnabled() {
		return publicLogsEnabled;
	}

	public final boolean isPublicLogEnabled() {
		return publicLogsEnabled;
	}

	public final void setPublicLogsEnabled(boolean enabled) {
		this.publicLogsEnabled = enabled;
	}

	public final void setPublicLogEnabled(boolean enabled) {
		this.publicLogsEnabled = enabled;
	}

	public final String getExportPath() {
		return exportPath;
	}

	public final void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	/** The url the public log is viewed at. */
	public final String getUrl() {
		return chatRoomUrl;
	}

	public final String getPublicLogUrl() {
		return chatRoomUrl;
	}

	public final boolean hasPublicLogUrl() {
		return chatRoomUrl.length() > 0;
	}

	public final void setChatRoomUrl(String url) {
		this.chatRoomUrl = url;
	}

	/** The client shows the button that opens the public log. */
	public final boolean isRecording() {
		return viewMode;
	}

	public final void setViewMode(boolean viewMode) {
		this.viewMode = viewMode;
	}

	/** Private messages are logged. */
	public final boolean isActive() {
		return privateLogsEnabled;
	}

	public final boolean isMuted() {
		return privateLogsEnabled;
	}

	public final boolean isPrivateLogEnabled() {
		return privateLogsEnabled;
	}

	public final void setPrivateLogsEnabled(boolean enabled) {
		this.privateLogsEnabled = enabled;
	}

	public final void setPrivateLogEnabled(boolean enabled) {
		this.privateLogsEnabled = enabled;
	}

	public final String getPrivateExportPath() {
		return privateExportPath;
	}

	public final void setPrivateExportPath(String path) {
		this.privateExportPath = path;
	}

	/** Private messages are logged per room. */
	public final boolean isHidden() {
		return separateByRoom;
	}

	public final void setSeparateByRoom(boolean separateByRoom) {
		this.separateByRoom = separateByRoom;
	}

	public final KeyValuePair getPublicTemplate() {
		return publicTemplate;
	}

	public final void setPublicTemplate(KeyValuePair template) {
		this.publicTemplate = template;
	}

	public final KeyValuePair getPrivateTemplate() {
		return privateTemplate;
	}

	public final void setPrivateTemplate(KeyValuePair template) {
		this.privateTemplate = template;
	}

	public final KeyValuePair getGroupPrivateTemplate() {
		return groupPrivateTemplate;
	}

	public final void setGroupPrivateTemplate(KeyValuePair template) {
		this.groupPrivateTemplate = template;
	}

	/** The keep time again: TaskRunner purges message logs older than this, as for group logs. */
	public final long getLastTime() {
		return keepTime;
	}
}
