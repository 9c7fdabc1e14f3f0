package com.alsara.jchat.metadata;

import unnamed.ChatRoom;

/**
 * A chat message record that adds room, sender and recipient details to GroupLog.
 * AlsaraDailyHtmlLayout renders these records.
 */
public interface MessageLog extends GroupLog {

	public ChatRoom getRoom();

	public String getRoomId();

	public int getMessageType();

	public String getFromUserName();

	public String getFromUserNickName();

	public String getFromUserIp();

	public String getToUserName();

	public String getToUserNickName();

	public String getToUserIp();

}
