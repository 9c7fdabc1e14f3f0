/*
 * Fills the HTML header and footer templates from the parent layout with room values, a row of
 * history page links and relative links, for pages written by AlsaraRollingFileAppender. Both
 * getHeader and getFooter cast the attached file appender to AlsaraRollingFileAppender and read
 * its backup index, so that appender must be attached first (its setFile does this) before either
 * method runs. The history links are built the same way in both methods.
 */
package com.alsara.jchat.metadata;

public class AlsaraHtmlLayout extends AlsaraDailyHtmlLayout {
	@Override
	public String getHeader() {
		String header = super.getHeaderTemplate();
		
		AlsaraRollingFileAppender appender = (AlsaraRollingFileAppender)super.getFileAppender();
		long maxIndex = appender.getBackupIndex();
		

		StringBuffer historyList = new StringBuffer();
		historyList.append("<a href=\"").append(super.getMessageLogName()).append(".html\" class=\"home\"><!-- space end--></a>");
		// The history window ends at the larger of the backup index and 20 and starts 20 below
		// that index, but never below 2. With index 5 it runs from 2 to 20; with index 30 it runs
		// from 10 to 30.
		long start = maxIndex - 20;
		if (start < 2) {
			start = 2;
		}
		
		long end   = maxIndex < 20 ? 20 : maxIndex;
		for (long link = start; link <= end; ++link) {
			historyList.append("<a href=\"").append(super.getMessageLogName()).append("-").append(link).append(".html\">").append("</a>");
		}
		
		StringBuffer chatRoomHref = new StringBuffer();
		// Each step up adds "../" to reach the document root, so a value of 2 gives
		// "../../123flashchat-roomlist.html".
		int roomPathTimes = super.getGoToDocumentRootFoloderBackTimes();
		for (int i=0; i<roomPathTimes; ++i) {
			chatRoomHref.append("../");
		}
		chatRoomHref.append("123flashchat-roomlist").append(".html");

		StringBuffer roomHrefBuffer = new StringBuffer();
		// Only an access URL starting with "123flashchat" is treated as root-relative and gets the
		// same "../" prefix; any other URL is used as it is.
		if(getAccessURL().startsWith("123flashchat")){
			for (int i=0; i<roomPathTimes; ++i) {
				roomHrefBuffer.append("../");
			}
			roomHrefBuffer.append(getAccessURL());
		}else{
			roomHrefBuffer.append(getAccessURL());
		}
		
		// replace substitutes literally, while replaceAll reads each placeholder as a regular
		// expression, which matches the same text here because "%" is not a regex metacharacter.
		header = header.replace("%ROOMDESC%", super.getRoomDesc());
		header = header.replaceAll("%CHATROOMHREF%", chatRoomHref.toString());
		header = header.replaceAll("%ROOMHREF%", roomHrefBuffer.toString());
		header = header.replace("%ROOMNAME%", super.getRoomName());
		header = header.replaceAll("%HISTORYLIST%", historyList.toString());
		return header;
	}

	@Override
	public String getFooter(){
		String footer = super.getFooterTemplate();
		String tempTail = footer.toLowerCase();
		// A closing body tag must exist because the footer div is inserted by replacing it below.
		// With neither tag present, "</body></html>" is appended; with only an "</html>" in any
		// case, "</body>" is put in front of it.
		if (tempTail.indexOf("</body>") == -1) {
			if (tempTail.indexOf("</html>") == -1) {
				footer = footer + "</body></html>";
			} else {
				footer = footer.replaceAll("(?i)</html>", "</body></html>");
			}
		}
		AlsaraRollingFileAppender appender = (AlsaraRollingFileAppender)super.getFileAppender();
		long maxIndex = appender.getBackupIndex();
		
		
		StringBuffer historyList = new StringBuffer();
		historyList.append("<a href=\"").append(super.getMessageLogName()).append(".html\" class=\"home\"><!-- space end--></a>");
		long start = maxIndex - 20;
		if (start < 2) {
			start = 2;
		}
		
		long end   = maxIndex < 20 ? 20 : maxIndex;
		for (long link = start; link <= end; ++link) {
			historyList.append("<a href=\"").append(super.getMessageLogName()).append("-").append(link).append(".html\">").append("</a>");
		}
		
		StringBuffer root = new StringBuffer();
		root.append("<div class=\"footer\" align=\"right\">");
		
		// Version types 5 and 8 give the free label and 4 gives the admin demo label. Any other
		// type lists the comma-separated domains as links, so "a.com,b.com" yields two links
		// joined by a comma.
		if(super.getVersionType() == 5 || super.getVersionType() == 8){
			root.append("<a href=\"http://www.123flashchat.com\" target=\"_blank\">123 Flash Chat</a> Free Version");
		}else if(super.getVersionType() == 4){ 
			root.append("<a href=\"http://www.123flashchat.com\" target=\"_blank\">123 Flash Chat</a> Admin Demo Version");
	    }else{
			root.append("<a href=\"http://www.123flashchat.com\" target=\"_blank\">123 Flash Chat</a> is licensed to ");
		    String[] domainArray = super.getDomain().split(",");
		    for (int i=0; i<domainArray.length; ++i) {
		        String domain = domainArray[i];
		        if (i > 0) {
		            root.append(",");
		        }
		        
		        root.append("<a href=\"http://").append(domain).append("\" target=\"_blank\">").append(domain).append("</a>");
		    }
		}
		root.append("</div>");
		root.append("</body>");
		
		footer = footer.replace("%ROOMNAME%", super.getRoomName());
		footer = footer.replaceAll("%HISTORYLIST%", historyList.toString());
		// Every "</body>" in any letter case becomes the footer div followed by a lowercase
		// "</body>".
		footer = footer.replaceAll("(?i)</body>", root.toString());
		return footer;
	}
}
