package com.alsara.jchat.metadata;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.FileIoUtils;

public class AlsaraRollingFileAppender extends
		FileAppender {
	
	/**
     * The default maximum file size is 10MB.
     */
    private long maximumFileSize    = 10*1024*1024;
    /**
     * Index of the current backup file, starting at 1.
     */
    private AtomicLong backupIndex = new AtomicLong(0x01);
    
	/**
	 * The default constructor does nothing.
	 */
	public AlsaraRollingFileAppender() {
	}

	/**
	 * Instantiate a <code>AlsaraRollingFileAppender</code> and open the file
	 * designated by <code>filename</code>. The opened filename will become
	 * the ouput destination for this appender.
	 * 
	 */
	public AlsaraRollingFileAppender(final Layout layout,
			final String filename, final boolean append) throws IOException {
		super(layout, filename, append);
	}
    
	public AlsaraRollingFileAppender(final Layout layout, final String fileName) throws IOException {
		super(layout, fileName);
	}

	/**
     * Returns the maximum size of the output file.
     */
    public long getMaximumFileSize() {
        return maximumFileSize;
    }

 

    /**
      Writes the footer, advances the backup index and moves the current
      file to the backup file name before reopening it.
    */
    public void rollOver() {
        writeFooter();
        
        if (qw != null) {
            long size = ((CountingQuietWriter) qw).getCount();
            LogLog.debug("rolling over count=" + size);
        }
        
        //-->update index
        if (backupIndex.incrementAndGet() == Long.MAX_VALUE) {
        	backupIndex.set(0x02);
        }
        writeBackupIndex();
        LogLog.debug("backupIndex=" + backupIndex);
        //<--update 

		File target  = new File(getBackupFileName());
		if (target.exists()) {
			target.delete();
		}
		
		target  = new File(getBackupFileName());

        this.closeFile();
        
        File file = new File(fileName);
    	LogLog.debug("Renaming file " + file + " to " + target);
    	if (!file.renameTo(target)) {
    		LogLog.error("Failed to rename file " + file + " to " + target);
    		try {
    			super.setFile(fileName, true, bufferedIO, bufferSize);
    			((CountingQuietWriter) qw).setCount(file.length());
    		} catch (IOException e) {
    			LogLog.error("setFile(" + fileName + ", true) call failed.", e);
    		}
    		return;
    	}

        try {
            // This will also close the file. This is OK since multiple
            // close operations are safe.
            this.setFile(fileName, false, bufferedIO, bufferSize);
        } catch (IOException e) {
            LogLog.error("setFile(" + fileName + ", false) call failed.", e);
        }
    }

    /**
     * Set the maximum size that the output file is allowed to reach
     * before being rolled over to backup files.
     */
    public
    void setMaximumFileSize(long maxFileSize) {
        maximumFileSize = maxFileSize;
    }

    

    /**
     * Set the maximum size that the output file is allowed to reach
     * before being rolled over to backup files.
     * <p>
     * This method is equivalent to {@link #setMaximumFileSize} except
     * that is is required for differentiating the setter taking a
     * <code>long</code> argument from the setter taking a
     * <code>String</code> argument by the JavaBeans {@link
     * java.beans.Introspector Introspector}.
     * @see #setMaximumFileSize(long)
     */
    public void setMaxFileSize( String value) {
	maximumFileSize = OptionConverter.toFileSize(value, maximumFileSize + 1);
    }


    protected void setQWForFiles(Writer writer) {
		this.qw = new CountingQuietWriter(writer, errorHandler);
    }

    /**
       This method differentiates AlsaraRollingFileAppender from its super
       class.
    */
    @Override
    protected 
    void subAppend(LoggingEvent event) {
		super.subAppend(event);
		
		if (fileName != null && ((CountingQuietWriter) qw).getCount() >= maximumFileSize) {
		    rollOver();
		}
    }
    
    
    /**
     * 
     * Title : read backup index value
     */
    protected void readBackupIndex() {
    	try {
			File targetFile = new File(fileName);
	    	File backupIndexFile;
	    	if (targetFile.getName().indexOf("private-chat") != -1) {
	    		backupIndexFile = new File(targetFile.getParent() + File.separator + "private-msg.seq");
	    	} else {
	    		backupIndexFile = new File(targetFile.getParent() + File.separator + "msg.seq");
	    	}
	    	
    		if (backupIndexFile.exists()) {
    			backupIndex.set(Integer.parseInt(FileIoUtils.readFileAsString(backupIndexFile, false)));
    		}
		} catch (Exception e) {
			LogLog.error("read backup index error: ", e);
		}
    }
    /**
     * 
     * Title : write back up index value
     */
    protected void writeBackupIndex() {
    	try {
			File targetFile = new File(fileName);
	    	File backupIndexFile;
	    	if (targetFile.getName().indexOf("private-chat") != -1) {
	    		backupIndexFile = new File(targetFile.getParent() + File.separator + "private-msg.seq");
	    	} else {
	    		backupIndexFile = new File(targetFile.getParent() + File.separator + "msg.seq");
	    	}
	    	
			FileIoUtils.writeFile(backupIndexFile, String.valueOf(backupIndex.get()));
		} catch (Exception e) {
			LogLog.error("write backup index error: ", e);
		}
    }
    
    /**
     * 
     * Title : back up full path file name
     */
    protected String getBackupFileName() {
		StringBuffer buf = new StringBuffer();
		if (this.fileName != null) {
			int pos = this.fileName.lastIndexOf(".");
			if (pos != -1) {
				buf.append(this.fileName.substring(0, pos));
				buf.append("-");
				buf.append(this.backupIndex.get());
				buf.append(this.fileName.substring(pos));
			} else {
				buf.append(this.fileName);
				buf.append("-");
				buf.append(this.backupIndex.get());
			}
		}
		
		return buf.toString();
    }
    
    /**
     * 设置当前记录信息的路径,同时将相应的改变传递给显示追加器，得到页面显示生成路径
     * @param fileName
     */
    @Override
    public void setFile(String fileName) {
    	super.setFile(fileName);
    	
    	this.readBackupIndex();
    	if(this.getLayout() instanceof AlsaraHtmlLayout) {
    		((AlsaraHtmlLayout)this.getLayout()).setFileAppender(this);
    	}
    }
    
    
    /**
	    Sets and <i>opens</i> the file where the log output will
	    go. The specified file must be writable.
	
	    <p>If there was already an opened file, then the previous file
	    is closed first.
	
	    <p><b>Do not use this method directly. To configure a FileAppender
	    or one of its subclasses, set its properties one by one and then
	    call activateOptions.</b>
	
	    @param fileName The path to the log file.
	    @param append   If true will append to fileName. Otherwise 
	                    will truncate fileName.
    */
    @Override
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
        LogLog.debug("setFile called: "+fileName+", "+append);

        // It does not make sense to have immediate flush and bufferedIO.
        if(bufferedIO) {
            setImmediateFlush(false);
        }

        reset();
        FileOutputStream ostream = null;
        try {
            //
            //   attempt to create file
            //
            ostream = new FileOutputStream(fileName, append);
        } catch(FileNotFoundException ex) {
            //
            //   if parent directory does not exist then
            //      attempt to create it and try to create file
            //
            String parentName = new File(fileName).getParent();
            if (parentName != null) {
                File parentDir = new File(parentName);
                if(!parentDir.exists() && parentDir.mkdirs()) {
                    ostream = new FileOutputStream(fileName, append);
                } else {
                    throw ex;
                }
            } else {
                throw ex;
            }
        }
        Writer fw = createWriter(ostream);
        if(bufferedIO) {
          fw = new BufferedWriter(fw, bufferSize);
        }
        this.setQWForFiles(fw);
        this.fileName = fileName;
        this.fileAppend = append;
        this.bufferedIO = bufferedIO;
        this.bufferSize = bufferSize;
        
        File f = new File(fileName);
        if (f.length() > 0) { //file is not null, but need to esure the file is added Header
        	this.rollOver();
        } else {
        	//added the header at the beginning
        	this.writeHeader();

            //if the file already has content, need to init the count flag
            if (append) {
                // If qw is not null, set its count to the
                // length if this file being appended to. Otherwise,
                // let the count default to 0.
                ((CountingQuietWriter) qw).setCount(f.length());
            }
        }

        LogLog.debug("setFile ended");
    }
    
	/**
	 * 获取当前最大编号
	 */
	public long getBackupIndex() {
		return this.backupIndex.get();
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
			// 当文件追加器已经启用的条件下
			if (tail != null && this.qw != null && !this.endWith(tail)) {
				this.qw.write(tail);
				this.qw.flush();
			}
		}
	}
    
}
