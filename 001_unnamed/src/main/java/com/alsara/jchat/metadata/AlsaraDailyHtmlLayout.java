package com.alsara.jchat.metadata;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;

import org.apache.log4j.FileAppender;
import org.apache.log4j.HTMLLayout;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.HtmlEscaper;

/**
 * log4j layout that writes one HTML table per MessageLog into a room history file, with a header
 * and footer filled from templates.
 */
public class AlsaraDailyHtmlLayout extends HTMLLayout {
	private int versionType = 0;
	private String roomName = "";
	private String headerTemplate = "";
	private String footerTemplate = "";
	private String domain = "";
	private String roomDesc = "";
	private String accessUrl = "";
	private String messageLogName = "";
	private FileAppender fileAppender;
	private String documentRoot = "";
	
	public String getHeaderTemplate() {
		return headerTemplate;
	}

	public void setHeaderTemplate(String headerTemplate) {
		this.headerTemplate = headerTemplate;
	}

	public String getFooterTemplate() {
		return footerTemplate;
	}

	public void setFooterTemplate(String footerTemplate) {
		this.footerTemplate = footerTemplate;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getVersionType() {
		return this.versionType;
	}

	public void setVersionType(int versionType) {
		this.versionType = versionType;
	}

	public String getMessageLogName() {
		return messageLogName;
	}

	public void setMessageLogName(String messageLogName) {
		this.messageLogName = messageLogName;
	}

	public String getRoomDesc() {
		return roomDesc;
	}

	public void setRoomDesc(String roomDesc) {
		this.roomDesc = roomDesc;
	}

	public String getAccessURL() {
		return accessUrl;
	}

	public void setAccessURL(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	
	public String getDocumentRoot() {
		return documentRoot;
	}

	public void setDocumentRoot(String documentRoot) {
		this.documentRoot = documentRoot;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.Layout#format(org.apache.log4j.spi.LoggingEvent)
	 */
	public String format(LoggingEvent event) {
		String formatMessage = "";
		try {
			MessageLog messageLog = (MessageLog) event.getMessage();
			Date date = new Date(messageLog.getDateTime());
			// Dates, times, nicknames and message text are escaped so they show as text in the
			// page.
			String recordDate = HtmlEscaper.escape(messageLog.getGroupDateTime().formatDate(date));
			String recordTime = HtmlEscaper.escape(messageLog.getGroupDateTime().formatTime(date));
			StringBuffer sb = new StringBuffer();
			sb.append("<table cellpadding=\"3\" cellspacing=\"0\">");
			sb.append("<tr valign=\"top\">");
			sb.append("<td class=\"datetd\">").append(recordDate).append("</td>").append(Layout.LINE_SEP);
			sb.append("<td class=\"timetd\">").append(recordTime).append("</td>").append(Layout.LINE_SEP);
			sb.append("<td class=\"fromtd\" title=\"From\">").append(HtmlEscaper.escape(messageLog.getFromUserNickName())).append("</td>").append(Layout.LINE_SEP);
			sb.append("<td class=\"totd\" title=\"To\">").append(HtmlEscaper.escape(messageLog.getToUserNickName())).append("</td>").append(Layout.LINE_SEP);
			sb.append("<td class=\"messagetd\" title=\"Message\">").append(HtmlEscaper.escape(messageLog.getMessage())).append("</td>").append(Layout.LINE_SEP);
			sb.append("</tr>").append(Layout.LINE_SEP);
			sb.append("</table>").append(Layout.LINE_SEP);
			// The UTF-8 round trip returns the same text, except that unpaired surrogates become
			// '?'.
			formatMessage = new String(sb.toString().getBytes("utf-8"), "utf-8");
		} catch (Exception e) {
			// unformattable events are logged as an empty string
		}

		return formatMessage;
	}

	/**
	 * Counts the "../" steps from the log file back to the document root. With root /www and log
	 * /www/logs/room/a.html, the rest is "logs/room/a.html", 3 parts, giving 2. It falls back to 3
	 * when the root is not found in the path or anything fails.
	 */
	protected int getGoToDocumentRootFoloderBackTimes () {
		int resultInt = 3;
		try {
			String logName = getFileAppender().getFile();
			File documentRootFile = new File(getDocumentRoot());
			String logDocumentRootName = documentRootFile.getCanonicalPath();
			// The log path is matched as given, so it must contain the canonical root with '/'
			// separators.
			logDocumentRootName = logDocumentRootName.replaceAll("\\\\", "/");
			int resultInt2 = logName.indexOf(logDocumentRootName);
			String action = "";
			if (resultInt2 != -1) {
				action = logName.substring(resultInt2 + logDocumentRootName.length() + 1);
				resultInt = action.split("/").length - 1;
			}
		} catch (Exception e) {
			resultInt = 3;
		}
		return resultInt;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.Layout#getHeader()
	 */
	public String getHeader() {
		String header = getHeaderTemplate();
		String room = "";
		String nickName = "";
		StringBuffer sb = new StringBuffer();
		int firstDirDeep = getGoToDocumentRootFoloderBackTimes();
		
		for (int i = 0; i < firstDirDeep; i++) {
			sb.append("../");
		}
		nickName = "123flashchat-roomlist";
		sb.append(nickName).append(".html");
		room = sb.toString();

		StringBuffer resultSb = new StringBuffer();
		String temp = "";
		// Access URLs starting with "123flashchat" are treated as relative to the document root
		// and get the same "../" prefix; all others are used as given.
		if (getAccessURL().startsWith("123flashchat")) {
			for (int i = 0; i < firstDirDeep; i++) {
				resultSb.append("../");
			}
			resultSb.append(getAccessURL());
			temp = resultSb.toString();
		} else {
			resultSb.append(getAccessURL());
			temp = resultSb.toString();
		}

		// The values go through replaceAll, where '$' and '\' in a replacement have special
		// meaning, so they are quoted.
		header = header.replaceAll("%ROOMDESC%", Matcher.quoteReplacement(HtmlEscaper.escape(getRoomDesc())));
		header = header.replaceAll("%CHATROOMHREF%", Matcher.quoteReplacement(room));
		header = header.replaceAll("%ROOMHREF%", Matcher.quoteReplacement(temp));
		header = header.replaceAll("%ROOMNAME%", Matcher.quoteReplacement(HtmlEscaper.escape(getRoomName())));
		header = header.replaceAll("%HISTORYLIST%", "");

		return header;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.Layout#getFooter()
	 */
	public String getFooter() {
		String footer = getFooterTemplate();
		String lowerCaseFooter = footer.toLowerCase();
		// Makes sure a </body> exists to replace. If neither tag is present, "</body></html>" is
		// appended; otherwise </body> is put before </html>, in any case.
		if (lowerCaseFooter.indexOf("</body>") == -1) {
			if (lowerCaseFooter.indexOf("</html>") == -1) {
				footer = footer + "</body></html>";
			} else {
				footer = footer.replaceAll("(?i)</html>", "</body></html>");
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"footer\" align=\"right\">");
		// Version types 5 and 8 show the free credit, 4 shows the admin demo credit, and all
		// others list the licensed domains.
		if ((getVersionType() == 5) || (getVersionType() == 8)) {
			sb.append("<a href=\"http://www.vendor.example\" target=\"_blank\">123 Flash Chat</a> Free Version");
		} else {
			if (getVersionType() == 4) {
				sb.append("<a href=\"http://www.vendor.example\" target=\"_blank\">123 Flash Chat</a> Admin Demo Version");
			} else {
				sb.append("<a href=\"http://www.vendor.example\" target=\"_blank\">123 Flash Chat</a> is licensed to ");
				// Domains are comma-separated, and each becomes its own link. For example,
				// "a.example,b.example" gives two links.
				String[] tmp = getDomain().split(",");
				for (int i = 0; i < tmp.length; i++) {
					String str = tmp[i];
					if (i > 0) {
						sb.append(",");
					}
					sb.append("<a href=\"http://").append(str).append("\" target=\"_blank\">").append(str).append("</a>");
				}
			}
		}
		sb.append("</div>");
		sb.append("</body>");

		footer = footer.replaceAll("%ROOMNAME%", Matcher.quoteReplacement(HtmlEscaper.escape(getRoomName())));
		footer = footer.replaceAll("%HISTORYLIST%", "");
		// Every </body>, in any case, becomes the credit div followed by </body>, so the credit
		// stays inside the body.
		footer = footer.replaceAll("(?i)</body>", sb.toString());
		return footer;
	}

	public FileAppender getFileAppender() {
		return fileAppender;
	}

	public void setFileAppender(FileAppender fileAppender) {
		this.fileAppender = fileAppender;
	}

}
