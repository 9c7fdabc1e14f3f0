/*
 * Formats dates in one time zone with three fixed patterns: date, 12-hour time with an AM/PM
 * marker, and both together, all set to the zone named in the constructor.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimeZoneDateFormatter {
	private TimeZoneOffset settings = new TimeZoneOffset();
	private String timeZoneId = "GMT";
	private TimeZone timeZone;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
	
	public TimeZoneDateFormatter(TimeZoneOffset s, String id) {
		this.settings = s;
		this.timeZoneId = id;
		// TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown id
		// formats in GMT.
		this.timeZone = TimeZone.getTimeZone(this.timeZoneId);
		this.dateTimeFormat.setTimeZone(timeZone);
		this.dateFormat.setTimeZone(timeZone);
		this.timeFormat.setTimeZone(timeZone);
	}
	
	/**
	 * Returns the formatter instance itself, so any change to it also affects formatDateTime.
	 */
	public final SimpleDateFormat getDateTimeFormat() {
		return this.dateTimeFormat;
	}

	public final TimeZone getTimeZone() {
		return timeZone;
	}

	public final String getTimeZoneId() {
		return timeZoneId;
	}
	
	public final TimeZoneOffset getSettings() {
		return this.settings;
	}
	
	public final String formatDateTime(Date d) {
		return this.dateTimeFormat.format(d);
	}
	
	public final String formatDate(Date d) {
		return this.dateFormat.format(d);
	}
	
	public final String formatTime(Date d) {
		return this.timeFormat.format(d);
	}
	
	public final long getTodayMillis() {
		long l = 0;
		try {
			// Formatting and then parsing with the date-only pattern drops the time of day, giving
			// the start of today in this zone: at 15:30 it returns the millis of 00:00 that day.
			l = dateFormat.parse(dateFormat.format(new java.util.Date())).getTime();
		} catch (Exception e) {
			// just use current time
			l = System.currentTimeMillis();
		}
		return l;
	}
}
