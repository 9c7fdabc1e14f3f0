/*
 * Holds one record's title, start and end times, an ordered list of message strings and several
 * descriptive text fields. Times default to 0 and text fields to null. addItem appends in call
 * order and keeps duplicates, and getItems returns the live list, so changes made through it show
 * up in later calls. No setter checks that the end time follows the start time.
 */
package unnamed;

import java.util.ArrayList;

public final class RecordInfo {
	private String title;
	private long startTime = 0;
	private long endTime = 0;	
	private ArrayList items = new ArrayList();
	private String author;
	private String category;
	private String region;
	private String code;
	private String note;
	
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final void addItem(String message) {
		items.add(message);
	}
	public final ArrayList getItems() {
		return items;
	}
	public final long getStartTime() {
		return startTime;
	}
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public final long getEndTime() {
		return endTime;
	}
	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public final String getNote() {
		return note;
	}
	public final void setNote(String note) {
		this.note = note;
	}
	public final String getAuthor() {
		return author;
	}
	public final void setAuthor(String author) {
		this.author = author;
	}
	public final String getCategory() {
		return category;
	}
	public final void setCategory(String category) {
		this.category = category;
	}
	public final String getRegion() {
		return region;
	}
	public final void setRegion(String region) {
		this.region = region;
	}
	public final String getCode() {
		return code;
	}
	public final void setCode(String code) {
		this.code = code;
	}
}
