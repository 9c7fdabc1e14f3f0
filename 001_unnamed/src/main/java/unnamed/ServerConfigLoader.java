package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

public class ServerConfigLoader extends HandlerHolder {
	
	private static final Logger LOG = Logger.getLogger(ServerConfigLoader.class);
	
	private XmlNode cachedConfig = null;

	public ServerConfigLoader(RoomHandlerBase appContext) {
		super(appContext);
	}
	
	public final boolean saveConfig(XmlNode curConfig) {
		XmlNode curConfigCopy = curConfig.clone();
		if (super.getHandler().writeConfig(curConfigCopy)) {
			return true;
		} else if (super.getHandler().writeBackupConfig(curConfigCopy)) {
			return true;
		}
		return false;
	}

	public final XmlNode loadConfig(boolean forFile) {
		XmlNode curConfig = null;
		if (forFile) {
			curConfig = this.cachedConfig;
		}

		if (curConfig != null) {
			return curConfig;
		}
		
		try {
			curConfig = super.getHandler().readConfig();
			
			boolean reset = false;
			XmlNode defConfig = ResourceLoader.loadServerConfig();
			if (this.isConfigValid(defConfig, curConfig, false)) {
				reset = true;
			}
			
			if (reset) {
				this.saveConfig(curConfig);
			}
			
			if (curConfig != null) {
				this.cachedConfig = curConfig;
			}
			return curConfig;
		} catch (Exception e) {
			LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "load server configuration error: " + e, 2));
			return null;
		}
	}

	public final void setCachedConfig(XmlNode cachedConfig) {
		this.cachedConfig = cachedConfig;
	}
}
