package unnamed;

/**
 * The fcserver.xml host/group-reach-license-limit-setting values: the mail sent when a group
 * reaches its licence limit, and the least time in milliseconds between two such mails.
 */
public final class MaxUsersAlertConfig {

	private String sender = "";

	private String subject = "";

	private String template = "";

	private long limit = 0L;

	public final String getSender() {
		return sender;
	}

	public final void setSupportEmail(String sender) {
		this.sender = sender;
	}

	public final String getSubject() {
		return subject;
	}

	public final void setSubjectLine(String subject) {
		this.subject = subject;
	}

	public final String getTemplate() {
		return template;
	}

	public final void setBodyTemplate(String template) {
		this.template = template;
	}

	public final long getLimit() {
		return limit;
	}

	public final void setReminderIntervalMs(long limit) {
		this.limit = limit;
	}
}
