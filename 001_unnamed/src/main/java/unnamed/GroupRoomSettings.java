package unnamed;

public abstract class GroupRoomSettings extends DisplaySettings
{
	private String name = "";
	private int limit = 5;
	private boolean visible = true;
	private boolean locked = false;
	private boolean chatEnabled = true;
	private boolean giftsEnabled = true;
	private boolean micEnabled = false;
	private boolean recordable = true;
	private boolean publicRoom = true;
	private boolean welcomeEnabled = true;
	private boolean silent = false;
	private boolean videoConference = false;
	private int rank = 0;
	
	public final String getName()
	{
		return name;
	}
	
	public final void setName(String name)
	{
		this.name = name;
	}
	
	public final int getLimit()
	{
		return limit;
	}
	
	public final void setLimit(int limit)
	{
		this.limit = limit;
	}
	
	public final boolean isVisible()
	{
		return visible;
	}
	
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	public final boolean isLocked()
	{
		return locked;
	}
	
	public final void setLocked(boolean locked)
	{
		this.locked = locked;
	}
	
	public final boolean isChatEnabled()
	{
		return chatEnabled;
	}
	
	public final void setChatEnabled(boolean chatEnabled)
	{
		this.chatEnabled = chatEnabled;
	}
	
	public final boolean isGiftsEnabled()
	{
		return giftsEnabled;
	}
	
	public final void setGiftsEnabled(boolean giftsEnabled)
	{
		this.giftsEnabled = giftsEnabled;
	}

	public final boolean isMicEnabled()
	{
		return micEnabled;
	}

	protected final void enableMic(boolean micEnabled)
	{
		this.micEnabled = micEnabled;
	}
	
	public final boolean isRecordable()
	{
		return recordable;
	}
	
	public final void setRecordable(boolean recordable)
	{
		this.recordable = recordable;
	}
	
	public final boolean isPublicRoom()
	{
		return publicRoom;
	}
	
	public final void setPublicRoom(boolean publicRoom)
	{
		this.publicRoom = publicRoom;
	}

	public final boolean isWelcomeEnabled()
	{
		return welcomeEnabled;
	}

	public final void setWelcomeEnabled(boolean welcomeEnabled)
	{
		this.welcomeEnabled = welcomeEnabled;
	}

	public final boolean isSilent()
	{
		return silent;
	}

	public final void setSilent(boolean silent)
	{
		this.silent = silent;
	}

	public final boolean isVideoConference()
	{
		return videoConference;
	}

	protected final void setVideoConference(boolean videoConference)
	{
		this.videoConference = videoConference;
	}

	public final int getRank()
	{
		return rank;
	}

	public final void setRank(int rank)
	{
		this.rank = rank;
	}

	/*
	 * The audio/video mode settings under the names of the group config ("audio-video-modes"),
	 * the admin panel (EditAV) and the Init reply: needRequest is the lock, canShutOffAdmin and
	 * canShutOffModerator the chat and gifts flags, maxWindow the limit, allowGuest the
	 * visibility, selectedHandsFree/Audio/Video the recordable, public room and welcome flags,
	 * autoPublish the silent flag, publicAVLimit the rank; the capture size, fps, quality and
	 * outgoing bandwidth are the display width, height, font size, offset and padding, and
	 * customSize/customQuality its compact and avatar flags.
	 */

	/** Guests may use the audio/video of this mode. */
	public final boolean isAllowed() { return isVisible(); }

	public final void setAutoPublish(boolean value) { setSilent(value); }

	public final int getCaptureWidth() { return getWidth(); }

	public final void setCaptureWidth(int value) { setWidth(value); }

	public final int getCaptureHeight() { return getHeight(); }

	public final void setCaptureHeight(int value) { setHeight(value); }

	public final int getFps() { return getFontSize(); }

	public final void setFps(int value) { setFontSize(value); }

	public final int getQuality() { return getOffset(); }

	public final void setQuality(int value) { setOffset(value); }

	public final int getOutgoingBandwidth() { return getPadding(); }

	public final void setOutgoingBandwidth(int value) { setPadding(value); }

	public final boolean isCustomSize() { return isCompact(); }

	public final void setCustomSize(boolean value) { setCompact(value); }

	public final boolean isCustomQuality() { return isShowAvatars(); }

	public final void setCustomQuality(boolean value) { setShowAvatars(value); }
}
