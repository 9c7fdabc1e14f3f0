/*
 * Loads the server configuration through the handler and fills in missing entries from a default
 * resource. When anything was filled in, the result is saved back, and it is then cached. load and
 * getSettings delegate to loadConfig, and save delegates to saveConfig.
 */
package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

public class ServerConfigLoader extends HandlerHolder {
	
	private static final Logger LOG = Logger.getLogger(ServerConfigLoader.class);
	
	/**
	 * loadConfig(true) returns this node itself, so callers that edit it are editing the cached
	 * copy.
	 */
	private Message2 cachedConfig = null;

	public ServerConfigLoader(RoomHandlerBase appContext) {
		super(appContext);
	}
	
	/**
	 * Saves a clone, trying an update first and falling back to an add only when the update
	 * reports false.
	 */
	public final boolean saveConfig(Message2 curConfig) {
		Message2 curConfigCopy = curConfig.clone();
		if (super.getHandler().updateServerConfiguration(curConfigCopy)) {
			return true;
		} else if (super.getHandler().addServerConfiguration(curConfigCopy)) {
			return true;
		}
		return false;
	}

	/**
	 * With forFile false the cache is skipped and the configuration is read again; a non-null
	 * result replaces the cache. Any exception is logged and yields null.
	 */
	public final Message2 loadConfig(boolean forFile) {
		Message2 curConfig = null;
		if (forFile) {
			curConfig = this.cachedConfig;
		}

		if (curConfig != null) {
			return curConfig;
		}
		
		try {
			curConfig = super.getHandler().getServerConfiguration();
			
			boolean reset = false;
			Message2 defConfig = ResourceLoader.loadServerConfig();
			// A true result from mergeMissing triggers a save of the merged configuration.
			if (this.mergeMissing(defConfig, curConfig, false)) {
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

	public final Message2 load(boolean forFile) {
		return loadConfig(forFile);
	}

	public final boolean save(Message2 curConfig) {
		return saveConfig(curConfig);
	}

	public final Message2 getSettings(boolean forFile) {
		return loadConfig(forFile);
	}

	public final void setCachedConfig(Message2 cachedConfig) {
		this.cachedConfig = cachedConfig;
	}
}
