package com.alsara.jchat.metadata;

import java.util.Date;

import unnamed.ChatGroup;
import unnamed.HtmlEscaper;

public class LogUtil {
	public String htmlEscape(String text) {
		return HtmlEscaper.escape(text);
	}

	public String htmlUnescape(String text) {
		return HtmlEscaper.unescape(text);
	}
	
	/**
	 * Formats the time with the room owner's date-time format. Returns "" when no room has that
	 * name.
	 */
	public String getTimeStr(String roomName, long time) {
		String timeStr = "";
		ChatGroup r = ChatGroup.findGroup(roomName);
		if (r != null) {
			timeStr = r.getOwner().getDateTimeFormat().format(new Date(time));
		}
		return timeStr;
	}
}
