package com.alsara.jchat.metadata;

import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

import unnamed.DelayedLogTask;
import unnamed.LogSource;
import unnamed.LoggerExecutor;
import unnamed.Message2;
import unnamed.ServiceContainer;
import unnamed.XmlUtil;

/**
 * Loads XML resources bundled in this class's package and parses each into a Message2. Every call
 * reads and parses again, because nothing is cached here.
 */
public class ResourceLoader {

	private static Logger log = Logger.getLogger(ResourceLoader.class);

	/**
	 * Load fcserver.xml file.
	 * 
	 * @return fcserver.xml Message2.
	 */
	public static Message2 loadFcServerConfig() {
		Message2 fcServerConfigBeanNode = null;
		try {
			// Each loader logs any failure, including a missing resource, and returns null, so
			// callers must handle null.
			URL fcServerConfigUrl = ResourceLoader.class.getResource("fcserver.xml");
			fcServerConfigBeanNode = ServiceContainer.getInstance().getRegistry().parse(XmlUtil.readXmlFromUrl(fcServerConfigUrl), true);
		} catch (Exception e) {
			fcServerConfigBeanNode = null;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get default fcserver xml error: " + e, 2));
		}
		return fcServerConfigBeanNode;
	}

	/**
	 * Load server.xml file.
	 * 
	 * @return server.xml Message2.
	 */
	public static Message2 loadServerConfig() {
		Message2 serverNode = null;
		try {
			URL serverUrl = ResourceLoader.class.getResource("server.xml");
			serverNode = ServiceContainer.getInstance().getRegistry().parse(XmlUtil.readXmlFromUrl(serverUrl), true);
		} catch (Exception e) {
			serverNode = null;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get default server xml error: " + e, 2));
		}
		return serverNode;
	}

	/**
	 * Load client.xml file.
	 * 
	 * @return client.xml Message2.
	 */
	public static Message2 loadClientConfig() {
		Message2 clientBeanNode = null;
		try {
			URL clientUrl = ResourceLoader.class.getResource("client.xml");
			clientBeanNode = ServiceContainer.getInstance().getRegistry().parse(XmlUtil.readXmlFromUrl(clientUrl), true);
		} catch (Exception e) {
			clientBeanNode = null;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get default client xml error: " + e, 2));
		}
		return clientBeanNode;
	}

	/**
	 * Load color.xml file.
	 * 
	 * @return color.xml Message2.
	 */
	public static Message2 loadColorConfig() {
		Message2 colorBeanNode = null;
		try {
			URL colorXmlUrl = ResourceLoader.class.getResource("color.xml");
			colorBeanNode = ServiceContainer.getInstance().getRegistry().parse(XmlUtil.readXmlFromUrl(colorXmlUrl), true);
		} catch (Exception e) {
			colorBeanNode = null;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get default color xml error: " + e, 2));
		}
		return colorBeanNode;
	}

	/**
	 * Load skin.xml file.
	 * 
	 * @return skin.xml Message2.
	 */
	public static Message2 loadSkinConfig() {
		Message2 skinBeanNode = null;
		try {
			URL skinXmlUrl = ResourceLoader.class.getResource("skin.xml");
			skinBeanNode = ServiceContainer.getInstance().getRegistry().parse(XmlUtil.readXmlFromUrl(skinXmlUrl), true);
		} catch (Exception e) {
			skinBeanNode = null;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get default skin xml error: " + e, 2));
		}
		return skinBeanNode;
	}

	/**
	 * Load language_en.xml file.
	 * 
	 * @return language_en.xml Message2.
	 */
	public static Message2 loadLanguageConfig() {
		Message2 languageEnglishBeanNode = null;
		try {
			// Only the English language file is loaded here.
			URL languageEnglishUrl = ResourceLoader.class.getResource("language_en.xml");
			languageEnglishBeanNode = ServiceContainer.getInstance().getRegistry().parse(XmlUtil.readXmlFromUrl(languageEnglishUrl), true);
		} catch (Exception e) {
			languageEnglishBeanNode = null;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get default language xml error: " + e, 2));
		}
		return languageEnglishBeanNode;
	}

	/**
	 * Get a resource as stream.
	 * 
	 * @param name
	 *            the resource name.
	 * @return the resource stream, or null on error.
	 */
	public static InputStream getResourceStream(String name) {
		InputStream resourceStream = null;
		try {
			// Names without a leading "/" resolve in this package. A missing resource gives null
			// without an exception, so null means either missing or failed. The caller must close
			// the stream.
			resourceStream = ResourceLoader.class.getResourceAsStream(name);
		} catch (Exception e) {
			resourceStream = null;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get resource as stream error: " + e, 2));
		}
		return resourceStream;

	}

}
