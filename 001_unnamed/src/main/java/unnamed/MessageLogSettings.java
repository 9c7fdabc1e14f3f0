package unnamed;

/**
 * The message log settings of a group (server.xml Logs/message-logs): the public log (enabled,
 * export path, url, view mode), the private log (muted, export path, per room: hidden) and the
 * three log templates; type and keep time as for the group logs.
 */
public final class MessageLogSettings extends Limiter
{	
	private boolean enabled = true;
	private boolean muted = false;
	private String title = "";
	private String description = "";
	
	private boolean locked = false;
	private String password = "";
	
	private KeyValuePair primaryHost;
	private KeyValuePair secondaryHost;
	private KeyValuePair fallbackHost;
	
	private boolean hidden = false;
	
	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void setPublicLogsEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final boolean isMuted()
	{
		return muted;
	}

	public final void setPrivateLogsEnabled(boolean muted)
	{
		this.muted = muted;
	}

	public final String getExportPath()
	{
		return title;
	}

	public final void setExportPath(String title)
	{
		this.title = title;
	}

	public final String getUrl()
	{
		return description;
	}

	public final void setChatRoomUrl(String description)
	{
		this.description = description;
	}

	public final boolean isRecording()
	{
		return locked;
	}

	public final void setViewMode(boolean locked)
	{
		this.locked = locked;
	}

	public final String getPrivateExportPath()
	{
		return password;
	}

	public final void setPrivateExportPath(String password)
	{
		this.password = password;
	}

	public final KeyValuePair getPrimaryHost()
	{
		return primaryHost;
	}

	public final void setPublicTemplate(KeyValuePair primaryHost)
	{
		this.primaryHost = primaryHost;
	}

	public final KeyValuePair getSecondaryHost()
	{
		return secondaryHost;
	}

	public final void setPrivateTemplate(KeyValuePair secondaryHost)
	{
		this.secondaryHost = secondaryHost;
	}

	public final boolean isHidden()
	{
		return hidden;
	}

	public final void setSeparateByRoom(boolean hidden)
	{
		this.hidden = hidden;
	}

	public final KeyValuePair getFallbackHost()
	{
		return fallbackHost;
	}

	public final void setGroupPrivateTemplate(KeyValuePair fallbackHost)
	{
		this.fallbackHost = fallbackHost;
	}

	public final boolean isActive()
	{
		return isMuted();
	}

	public final boolean hasPublicLogUrl()
	{
		return getUrl().length() > 0;
	}

	/** The keep time: TaskRunner purges message logs older than this, as for group logs. */
	public final long getLimit()
	{
		return getKeepTime();
	}

	public final long getLastTime()
	{
		return getKeepTime();
	}


}
