package unnamed;

public final class RoomSettings2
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

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final boolean isMuted()
	{
		return muted;
	}

	public final void setMuted(boolean muted)
	{
		this.muted = muted;
	}

	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getDescription()
	{
		return description;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final boolean isLocked()
	{
		return locked;
	}

	public final void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public final String getPassword()
	{
		return password;
	}

	public final void setPassword(String password)
	{
		this.password = password;
	}

	public final KeyValuePair getPrimaryHost()
	{
		return primaryHost;
	}

	public final void setPrimaryHost(KeyValuePair primaryHost)
	{
		this.primaryHost = primaryHost;
	}

	public final KeyValuePair getSecondaryHost()
	{
		return secondaryHost;
	}

	public final void setSecondaryHost(KeyValuePair secondaryHost)
	{
		this.secondaryHost = secondaryHost;
	}

	public final boolean isHidden()
	{
		return hidden;
	}

	public final void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public final KeyValuePair getFallbackHost()
	{
		return fallbackHost;
	}

	public final void setFallbackHost(KeyValuePair fallbackHost)
	{
		this.fallbackHost = fallbackHost;
	}


}
