package unnamed;

import java.util.TimeZone;

/**
 * An offset from GMT as the configuration writes it in time-zone: hours such as "8" or "-5",
 * optionally with minutes as "5:30" or as a fraction of an hour such as "5.5". getOffset() gives
 * the text that follows "GMT" in a time zone id, without a "+" for offsets east of GMT.
 */
public final class TimeZoneOffset {

	private final int minutes;

	public TimeZoneOffset() {
		this.minutes = 0;
	}

	/**
	 * A value that cannot be read throws NumberFormatException.
	 */
	public TimeZoneOffset(String value) {
		String text = value.trim();
		boolean negative = text.startsWith("-");
		if (negative || text.startsWith("+")) {
			text = text.substring(1).trim();
		}
		int total;
		int colon = text.indexOf(':');
		if (colon >= 0) {
			total = Integer.parseInt(text.substring(0, colon).trim()) * 60
				+ Integer.parseInt(text.substring(colon + 1).trim());
		} else {
			total = (int) Math.round(Double.parseDouble(text) * 60);
		}
		this.minutes = negative ? -total : total;
	}

	private TimeZoneOffset(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * The current offset of the system's default time zone.
	 */
	public static TimeZoneOffset fromSystem() {
		TimeZone zone = TimeZone.getDefault();
		return new TimeZoneOffset(zone.getOffset(System.currentTimeMillis()) / 60000);
	}

	public final boolean isNegative() {
		return minutes < 0;
	}

	public final String getOffset() {
		int abs = Math.abs(minutes);
		String text = String.valueOf(abs / 60);
		if (abs % 60 != 0) {
			text += ":" + (abs % 60 < 10 ? "0" : "") + (abs % 60);
		}
		return isNegative() ? "-" + text : text;
	}

	public final String getValue() {
		return getOffset();
	}

	@Override
	public final String toString() {
		return getOffset();
	}
}
