package unnamed;

public final class TimingSettings extends FileUploadSettings {
    
    /**
     * Defines listening timeout.
     */
    private long timeoutSeconds = 60;
    
    /**
     * Defines the maximum number of data records.
     */
    private int maxRecords = 400;
    
    /**
     * Defines the page size.
     */
    private int pageSize = 300;
    
    /**
     * Gets the page size.
     *
     * @return return the page size.
     */
    public final int getPageSize() {
        return pageSize;
    }
    
    /**
     * Gets listening timeout (in second).
     *
     * @return return the timeout.
     */
    public final long getTimeoutSeconds() {
        return timeoutSeconds;
    }
    
    /**
     * Gets maximum number of data records.
     *
     * @return return the number.
     */
    public final int getMaxRecords() {
        return maxRecords;
    }
    
    /**
     * Sets the row number for each page.
     *
     * @param pageSize Page size.
     */
    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    
    /**
     * Sets listening timeout.
     *
     * @param s Timeout in seconds.
     */
    public final void setTimeoutSeconds(long s) {
        timeoutSeconds = s;
    }
    
    /**
     * Sets the maximum number of data records.
     *
     * @param max The maximum number of data records.
     */
    public final void setMaxRecords(int max) {
        maxRecords = max;
    }
    
}
