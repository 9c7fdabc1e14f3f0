package com.alsara.jchat.metadata;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.FileIoUtils;

/**
 * 
 *Title :每日记录信息文件追加器
 * <ul>
 * <li>个性化修改，主要是在文件生成前写入文件头
 * </ul>
 **/
public class AlsaraDailyRollingFileAppender extends
		FileAppender {
	
	// The code assumes that the following constants are in a increasing
	// sequence.
	static final int TOP_OF_TROUBLE=-1;
	static final int TOP_OF_MINUTE = 0;
	static final int TOP_OF_HOUR   = 1;
	static final int HALF_DAY      = 2;
	static final int TOP_OF_DAY    = 3;
	static final int TOP_OF_WEEK   = 4;
	static final int TOP_OF_MONTH  = 5;

	/**
	 * The default pattern: ".yyyy-MM-dd"
	 */
	private String datePattern = "'.'yyyy-MM-dd";

	/**
	 * The log file will be renamed to the value of the scheduledFilename
	 * variable when the next interval is entered. For example, if the rollover
	 * period is one hour, the log file will be renamed to the value of
	 * "scheduledFilename" at the beginning of the next hour.
	 * 
	 * The precise time when a rollover occurs depends on logging activity.
	 */
	private String scheduledFilename;

	/**
	 * The next time we estimate a rollover should occur.
	 */
	private long nextCheckMillis = System.currentTimeMillis() - 1;

	private Date now = new Date();

	private SimpleDateFormat simpleDateFormat;

	private PeriodCalendar rollingCalendar = new PeriodCalendar();

	// The gmtTimeZone is used only in computeCheckPeriod() method.
	private static TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
	
	/**
	 * The default constructor does nothing.
	 */
	public AlsaraDailyRollingFileAppender() {
	}

	/**
	 * Instantiate a <code>AlsaraDailyRollingFileAppender</code> and open the file
	 * designated by <code>filename</code>. The opened filename will become
	 * the ouput destination for this appender.
	 * 
	 */
	public AlsaraDailyRollingFileAppender(final Layout layout,
			final String filename, final String datePattern) throws IOException {
		super(layout, filename, true);
		this.datePattern = datePattern;
		activateOptions();
	}

	/**
	 * The <b>DatePattern </b> takes a string in the same format as expected by
	 * {@link SimpleDateFormat}. This options determines the rollover schedule.
	 */
	public void setDatePattern(final String pattern) {
		this.datePattern = pattern;
	}

	/** Returns the value of the <b>DatePattern </b> option. */
	public String getDatePattern() {
		return this.datePattern;
	}

	@Override
	public void activateOptions() {
		super.activateOptions();
		if ((this.datePattern != null) && (this.fileName != null)) {
			this.now.setTime(System.currentTimeMillis());
			this.simpleDateFormat = new SimpleDateFormat(this.datePattern);
			final int type = this.computeCheckPeriod();
			this.printPeriodicity(type);
			this.rollingCalendar.periodicity = type;
			final File file = new File(this.fileName);
			this.scheduledFilename = this.fileName
					+ this.simpleDateFormat.format(new Date(file.lastModified()));
		} else
			LogLog.error("Either File or DatePattern options are not set for appender ["
					+ this.name + "].");
	}

	void printPeriodicity(final int type) {
		switch (type) {
		case TOP_OF_MINUTE:
			LogLog.debug("Appender [" + this.name
					+ "] to be rolled every minute.");
			break;
		case TOP_OF_HOUR:
			LogLog.debug("Appender [" + this.name
					+ "] to be rolled on top of every hour.");
			break;
		case HALF_DAY:
			LogLog.debug("Appender [" + this.name
					+ "] to be rolled at midday and midnight.");
			break;
		case TOP_OF_DAY:
			LogLog.debug("Appender [" + this.name
					+ "] to be rolled at midnight.");
			break;
		case TOP_OF_WEEK:
			LogLog.debug("Appender [" + this.name
					+ "] to be rolled at start of week.");
			break;
		case TOP_OF_MONTH:
			LogLog.debug("Appender [" + this.name
					+ "] to be rolled at start of every month.");
			break;
		default:
			LogLog.warn("Unknown periodicity for appender [" + this.name + "].");
		}
	}

	// This method computes the roll over period by looping over the
	// periods, starting with the shortest, and stopping when the r0 and r1
	// (roll-over results) differ.
	int computeCheckPeriod() {
		final PeriodCalendar rollingCalendar = new PeriodCalendar(
				AlsaraDailyRollingFileAppender.gmtTimeZone, Locale.ENGLISH);
		// set sate to 1970-01-01 00:00:00 GMT
		final Date epoch = new Date(0);
		if (this.datePattern != null)
			for (int i = TOP_OF_MINUTE; i <= TOP_OF_MONTH; i++) {
				final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(this.datePattern);
				simpleDateFormat.setTimeZone(AlsaraDailyRollingFileAppender.gmtTimeZone); // all
																					// date
																					// formatting
																					// is
																					// in
																					// GMT
				final String r0 = simpleDateFormat.format(epoch);
				rollingCalendar.periodicity = i;

				final Date next = new Date(rollingCalendar.floorToPeriod(epoch));
				final String r1 = simpleDateFormat.format(next);
				if ((r0 != null) && (r1 != null) && !r0.equals(r1))
					return i;
			}
		return TOP_OF_TROUBLE; // Deliberately head for trouble...
	}

	/**
	 * Rollover the current file to a new file.
	 */
	void rollOver() throws IOException {

		/* Compute filename, but only if datePattern is specified */
		if (this.datePattern == null) {
			this.errorHandler.error("Missing DatePattern option in rollOver().");
			return;
		}

		final String datedFilename = this.fileName
				+ this.simpleDateFormat.format(this.now);
		// It is too early to roll over because we are still within the
		// bounds of the current interval. Rollover will occur once the
		// next interval is reached.
		if (this.scheduledFilename.equals(datedFilename))
			return;

		// write the footer, close current file, and rename it to scheduledFilename
		this.writeFooter();
		this.closeFile();
		
		File target  = new File(this.scheduledFilename);
		if (target.exists()) {
			target.delete();
		}

		final File file = new File(this.fileName);
		final boolean result = file.renameTo(target);
		if(result) {
		  LogLog.debug(this.fileName +" -> "+ this.scheduledFilename);
		} else {
		  LogLog.error("Failed to rename ["+this.fileName+"] to ["+this.scheduledFilename+"].");
		}

		try {
			// This will also close the file. This is OK since multiple
			// close operations are safe.
			this.setFile(this.fileName, false, this.bufferedIO, this.bufferSize);
		} catch (final IOException e) {
			this.errorHandler.error("setFile(" + this.fileName + ", false) call failed.");
		}
		this.scheduledFilename = datedFilename;
	}

	/**
	 * This method differentiates AlsaraDailyRollingFileAppender from its super class.
	 * <p>
	 * Before actually logging, this method will check whether it is time to do
	 * a rollover. If it is, it will schedule the next rollover time and then
	 * rollover.
	 */
	@Override
	protected void subAppend(final LoggingEvent event) {
		final long n = System.currentTimeMillis();
		if (n >= this.nextCheckMillis) {
			this.now.setTime(n);
			this.nextCheckMillis = this.rollingCalendar.floorToPeriod(this.now);
			try {
				this.rollOver();
			} catch (final IOException e) {
				LogLog.error("rollOver() failed.", e);
			}
		}
		super.subAppend(event);
	}
	
	
	
	protected boolean startWith(String content) {
		boolean ret = false;
		
		try {
			File file  = new File(this.fileName);
			if (file.exists() && file.length() > 0) {
				String fileStringContent = FileIoUtils.readFileAsString(file, false);
				
				int appendToLength = fileStringContent.length() > 10 ? 10 : fileStringContent.length();
				String         link                 = fileStringContent.substring(0, appendToLength).trim();
				int contentLength = content.length() > 10 ? 10 : content.length();
				content = content.substring(0, contentLength).trim();
			
				if (content.equalsIgnoreCase(link)) {
					ret = true;
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	protected boolean endWith(String content)  {
		boolean ret = false;
		
		try {
			File file  = new File(this.fileName);
			if (file.exists() && file.length() > 0) {
				String fileStringContent = FileIoUtils.readFileAsString(file, false);
				
				int startIndex = fileStringContent.length() > 10 ? fileStringContent.length() - 10 : 0;
				int endIndex = fileStringContent.length();
				String         link                 = fileStringContent.substring(startIndex, endIndex).trim();
				
				int contentStartIndex = content.length() > 10 ? content.length() - 10 : 0;
				int contentEndIndex = content.length();
				content = content.substring(contentStartIndex, contentEndIndex).trim();
			
				if (content.equalsIgnoreCase(link)) {
					ret = true;
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	//添加头文件
	protected void writeHeader() {
		if (this.layout != null) {
			String header = this.layout.getHeader();
			if (header != null && this.qw != null && !this.startWith(header)) {
				this.qw.write(header);
			}
		}
	}
	
	//添加底部文件
	protected void writeFooter() {
		if (this.layout != null) {
			String tail  = this.layout.getFooter();
			if (tail != null && this.qw != null && !this.endWith(tail)) {
				this.qw.write(tail);
				this.qw.flush();
			}
		}
	}
	
	@Override
	public void setFile(String fileName){
		super.setFile(fileName);
		if(this.getLayout() instanceof AlsaraDailyHtmlLayout) {
			((AlsaraDailyHtmlLayout)this.getLayout()).setFileAppender(this);
		}
	}
} // AlsaraDailyRollingFileAppender
