/*
 * Extends BaseServer with a single MasterAudioVideoSettings object, created by the constructor and
 * replaceable through the setter.
 */
package unnamed;

public final class ConfigHolder extends BaseServer
{

	private MasterAudioVideoSettings settings;

	public ConfigHolder( )
	{
		settings = new MasterAudioVideoSettings();
	}

	public final MasterAudioVideoSettings getMasterAudioVideo( )
	{
		return settings;
	}

	public final void setMasterAudioVideo(MasterAudioVideoSettings settings)
	{
		this.settings = settings;
	}

}
