package com.alsara.jchat.metadata;

import unnamed.TimeZoneDateFormatter;

/**
 * Read-only view of a logged group record. getDateTime is passed to new Date, so it holds epoch
 * milliseconds.
 */
public interface GroupLog {

	public String getGroupId();

	public String getGroupName();

	public long getDateTime();

	public String getMessage();

	public TimeZoneDateFormatter getGroupDateTime();
}
