package unnamed;

/**
 * One preset room message ("rtm" under "rm"): its style flags, its text, the seconds between two
 * sends, its body text and whether it is sent.
 */
public final class AutoMessage {
	private final boolean bold;
	private final boolean underline;
	private final boolean italic;
	private final String text;
	private final int interval;
	private final String body;
	private final boolean enabled;

	public AutoMessage(boolean bold, boolean underline, boolean italic, String text, int interval, String body, boolean enabled) {
		this.bold = bold;
		this.underline = underline;
		this.italic = italic;
		this.text = text;
		this.interval = interval;
		this.body = body;
		this.enabled = enabled;
	}

	public final boolean isBold() {
		return bold;
	}

	public final boolean isUnderline() {
		return underline;
	}

	public final boolean isItalic() {
		return italic;
	}

	public final String getText() {
		return text;
	}

	public final int getInterval() {
		return interval;
	}

	public final String getBody() {
		return body;
	}

	public final boolean isEnabled() {
		return enabled;
	}
}
