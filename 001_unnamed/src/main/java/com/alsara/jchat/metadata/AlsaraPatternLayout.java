package com.alsara.jchat.metadata;

import java.util.Date;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 
 *Title :信息时间模式格式化
 * <ul>
 * <li>利用log4j.properties追加器p配置
 * </ul>
 **/
public class AlsaraPatternLayout extends Layout {
	/**
	 * Set the <b>ConversionPattern </b> option. This is the string which
	 * controls formatting and consists of a mix of literal content and
	 * conversion specifiers.
	 */
	public void setConversionPattern(final String conversionPattern) {
		this.conversionPattern = conversionPattern;
	}

	/**
	 * Returns the value of the <b>ConversionPattern </b> option.
	 */
	public String getConversionPattern() {
		return this.conversionPattern;
	}

	private String conversionPattern;

	private static final String DEFAULT_CONVERSION_PATTEN = "%m%n";

	/**
	 * Constructs a AlsaraPatternLayout using the default conversion pattern
	 * '%m%n'.
	 */
	public AlsaraPatternLayout() {
		this(DEFAULT_CONVERSION_PATTEN);
	}

	/**
	 * Constructs a AlsaraPatternLayout using the supplied conversion pattern.
	 */
	public AlsaraPatternLayout(final String pattern) {
		this.conversionPattern = pattern;
	}

	/**
	 * 
	 * Description :不用进行设置
	 */
	@Override
	public void activateOptions() {
	}// activateOptions

	/**
	 * Does not throw exceptions.
	 */
	@Override
	public boolean ignoresThrowable() {
		return true;
	}

	/**
	 * Returns the PatternParser used to parse the conversion string. Subclasses
	 * may override this to return a subclass of PatternParser which recognize
	 * custom conversion characters.
	 */
	protected PatternParser createPatternParser(final String pattern) {
		return new PatternParser(pattern);
	}

	public String format(final LoggingEvent event) {
		try {
			final StringBuffer message = new StringBuffer();

			if (event.getMessage() instanceof MessageLog) {

				final MessageLog msg = (MessageLog) event.getMessage();
				message.append(msg.getGroupDateTime().formatDateTime(new Date(msg.getDateTime())));
				message.append(' ');
				message.append(msg.getGroupDateTime().getTimeZoneId());
				message.append(" - ");
				if (msg.getMessageType() == 0
						|| msg.getMessageType() == 1) {
					message.append(msg.getFromUserNickName()).append(
							" says");
					if (msg.getToUserNickName().length() > 0) {
						message.append(" to ").append(msg.getToUserNickName());
					}
					message.append(" ").append(msg.getMessage());
				} else {
					message.append(msg.getMessage());
				}
			} else {
				final GroupLog msg = (GroupLog) event.getMessage();
				message.append(msg.getGroupDateTime().formatDateTime(new Date(msg.getDateTime())));
				message.append(' ');
				message.append(msg.getGroupDateTime().getTimeZoneId());
				message.append(" - ");
				message.append(msg.getMessage());
			}

			message.append("\r\n");
			return new String(message.toString().getBytes("utf-8"), "utf-8");
		} catch (final Exception e) {
			return "";
		}
	}
}
