package unnamed;

/**
 * The video screenshot settings of a group (server.xml video-screenshot): the switch, the upload
 * (name) and download (description) urls, the seconds between two screenshots and their size.
 * Screenshots are uploaded without a password.
 */
public final class TimingSettings extends FileUploadSettings {
    
    /**
     * The seconds between two screenshots.
     */
    private long timeoutSeconds = 60;
    
    /**
     * The screenshot width.
     */
    private int maxRecords = 400;
    
    /**
     * The screenshot height.
     */
    private int pageSize = 300;

    private String password = "";
    
    /**
     * Gets the page size.
     *
     * @return return the page size.
     */
    public final int getHeight() {
        return pageSize;
    }
    
    /**
     * Gets listening timeout (in second).
     *
     * @return return the timeout.
     */
    public final long getInterval() {
        return timeoutSeconds;
    }
    
    /**
     * Gets maximum number of data records.
     *
     * @return return the number.
     */
    public final int getWidth() {
        return maxRecords;
    }
    
    /**
     * Sets the row number for each page.
     *
     * @param pageSize Page size.
     */
    public final void setHeight(int pageSize) {
        this.pageSize = pageSize;
    }
    
    /**
     * Sets listening timeout.
     *
     * @param s Timeout in seconds.
     */
    public final void setInterval(long s) {
        timeoutSeconds = s;
    }
    
    /**
     * Sets the maximum number of data records.
     *
     * @param max The maximum number of data records.
     */
    public final void setWidth(int max) {
        maxRecords = max;
    }

    public final String getUploadUrl() {
        return getName();
    }

    public final String getDownloadUrl() {
        return getDescription();
    }

    public final String getPassword() {
        return password;
    }
    
}
