package unnamed;

import java.lang.reflect.Method;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;
import com.alsara.jchat.metadata.AlsaraDailyHtmlLayout;

/**
 * Sets up the file logger of one group or room log: the appender and layout classes given by
 * name, the log file, and for the HTML layouts the page templates and the room they belong to.
 * The logger writes only to this appender, not to the server logs.
 */
public final class Log4jConfigWriter {

	private Log4jConfigWriter() {
	}

	/**
	 * conversionKey and datePatternKey name the layout and appender properties that take
	 * conversionPattern and datePattern; an empty key or a class without that property skips it.
	 * room is null for the logs of a whole group, and template holds the page header (key) and
	 * footer (value) of the HTML layouts.
	 */
	public static void configureLogAppender(String loggerName, String appenderName, String appenderClass,
			String layoutClass, String conversionKey, String conversionPattern, String file, String datePatternKey,
			String datePattern, String level, int versionType, String domain, String messageLogName, ChatRoom room,
			KeyValuePair template) throws Exception {
		Layout layout = (Layout) Class.forName(layoutClass).newInstance();
		setProperty(layout, conversionKey, conversionPattern);

		FileAppender appender = (FileAppender) Class.forName(appenderClass).newInstance();
		appender.setName(appenderName);
		appender.setFile(file);
		appender.setAppend(true);
		setProperty(appender, datePatternKey, datePattern);
		appender.setLayout(layout);

		if (layout instanceof AlsaraDailyHtmlLayout) {
			AlsaraDailyHtmlLayout htmlLayout = (AlsaraDailyHtmlLayout) layout;
			htmlLayout.setVersionType(versionType);
			htmlLayout.setDomain(domain);
			htmlLayout.setMessageLogName(messageLogName);
			htmlLayout.setHeaderTemplate(template == null ? "" : template.getKey());
			htmlLayout.setFooterTemplate(template == null ? "" : template.getValue());
			htmlLayout.setRoomName(room == null ? "" : room.getRoomName());
			htmlLayout.setRoomDesc(room == null ? "" : room.getDescription());
			htmlLayout.setAccessURL(room == null ? "" : room.getChatUrl());
			htmlLayout.setDocumentRoot(room == null ? ServerBootstrap2.getServerConfig().getClientDir()
					: room.getServer().getMediaHandler().getPath());
			htmlLayout.setFileAppender(appender);
		}
		layout.activateOptions();
		appender.activateOptions();

		Logger logger = Logger.getLogger(loggerName);
		logger.removeAllAppenders();
		logger.setAdditivity(false);
		logger.setLevel(Level.toLevel(level));
		logger.addAppender(appender);
	}

	private static void setProperty(Object bean, String key, String value) throws Exception {
		if (key == null || key.length() == 0) {
			return;
		}
		Method setter;
		try {
			setter = bean.getClass().getMethod("set" + key, String.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		setter.invoke(bean, value);
	}
}
