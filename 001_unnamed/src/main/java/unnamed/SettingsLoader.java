package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

/**
 * Loads the global server configuration, etc/fcserver.xml, completes it with the nodes of the
 * default fcserver.xml resource that it lacks, and keeps it cached until it is saved again.
 */
public final class SettingsLoader extends NodeNameMapper {

	private static final Logger LOG = Logger.getLogger(SettingsLoader.class);

	private static final ConfigStore store = new ConfigStore();

	private static Message2 cachedConfig = null;

	/**
	 * Writes the configuration to etc/fcserver.xml and caches it.
	 */
	public static boolean save(Message2 curConfig) {
		if (store.updateGlobalConfig(curConfig.clone())) {
			cachedConfig = curConfig;
			return true;
		}
		return false;
	}

	/**
	 * With forFile true the cached configuration is returned when there is one. Returns null
	 * when the file cannot be read.
	 */
	public final Message2 loadConfig(boolean forFile) {
		Message2 curConfig = null;
		if (forFile) {
			curConfig = cachedConfig;
		}

		if (curConfig != null) {
			return curConfig;
		}

		try {
			curConfig = store.getGlobalConfig();
			if (curConfig == null) {
				return null;
			}

			Message2 defConfig = ResourceLoader.loadFcServerConfig();
			if (defConfig != null && this.mergeMissing(defConfig, curConfig, false)) {
				save(curConfig);
			}

			cachedConfig = curConfig;
			return curConfig;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "load global configuration error: " + e, 2));
			return null;
		}
	}

	public final Message2 load(boolean forFile) {
		return loadConfig(forFile);
	}
}
