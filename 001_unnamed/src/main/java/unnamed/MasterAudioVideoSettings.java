package unnamed;

/**
 * The room masters' audio/video settings of the pay-per-minute module ("master-audio-video").
 */
public final class MasterAudioVideoSettings
{
	private boolean audioEnabled = false;
	private boolean videoEnabled = false;
	private boolean customSize = false;
	private int captureWidth = 0;
	private int captureHeight = 0;
	private boolean customQuality = false;
	private int fps = 0;
	private int outgoingBandwidth = 0;
	private int quality = 0;

	public final boolean isAudioEnabled()
	{
		return audioEnabled;
	}

	public final void setAudioEnabled(boolean audioEnabled)
	{
		this.audioEnabled = audioEnabled;
	}

	public final boolean isVideoEnabled()
	{
		return videoEnabled;
	}

	public final void setVideoEnabled(boolean videoEnabled)
	{
		this.videoEnabled = videoEnabled;
	}

	public final boolean isCustomSize()
	{
		return customSize;
	}

	public final void setCustomSize(boolean customSize)
	{
		this.customSize = customSize;
	}

	public final int getCaptureWidth()
	{
		return captureWidth;
	}

	public final void setCaptureWidth(int captureWidth)
	{
		this.captureWidth = captureWidth;
	}

	public final int getCaptureHeight()
	{
		return captureHeight;
	}

	public final void setCaptureHeight(int captureHeight)
	{
		this.captureHeight = captureHeight;
	}

	public final boolean isCustomQuality()
	{
		return customQuality;
	}

	public final void setCustomQuality(boolean customQuality)
	{
		this.customQuality = customQuality;
	}

	public final int getFps()
	{
		return fps;
	}

	public final void setFps(int fps)
	{
		this.fps = fps;
	}

	public final int getOutgoingBandwidth()
	{
		return outgoingBandwidth;
	}

	public final void setOutgoingBandwidth(int outgoingBandwidth)
	{
		this.outgoingBandwidth = outgoingBandwidth;
	}

	public final int getQuality()
	{
		return quality;
	}

	public final void setQuality(int quality)
	{
		this.quality = quality;
	}
}
