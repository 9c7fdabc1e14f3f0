package unnamed;

import java.util.ArrayList;

public class FileUploadSettings extends ToggleState {
    
    /**
     * Defines the name.
     */
    private String name = "";
    
    /**
     * Defines the description.
     */
    private String description = "";
    
    /**
     * Defines the maximum size.
     */
    private int maxSize = 1024*2;
    
    /**
     * Defines allowed file extensions.
     */
    private String extensions = "*.jpg,*.png,*.gif,*.bmp";
    
    /**
     * Defines the associated request filter.
     */
    private RequestFilter filter;
    
    /**
     * Gets the name.
     *
     * @return return the name.
     */
    public final String getName() {
        return name;
    }
    
    /**
     * Gets the description.
     *
     * @return return the description.
     */
    public final String getDescription() {
        return description;
    }
    
    /**
     * Gets the maximum size.
     *
     * @return return the size.
     */
    public final int getMaxSize() {
        return maxSize;
    }
    
    /**
     * Gets the associated filter.
     *
     * @return return an filter object.
     */
    public final RequestFilter getFilter() {
        return filter;
    }
    
    /**
     * Sets the name.
     *
     * @param name Specified name.
     */
    public final void setName(String name) {
        this.name = name;
    }
    
    /**
     * Sets a description.
     *
     * @param desc Specified description.
     */
    public final void setDescription(String desc) {
        this.description = desc;
    }
    
    /**
     * Sets the maximum size.
     *
     * @param i Specified size.
     */
    public final void setMaxSize(int i) {
        maxSize = i;
    }
    
    /**
     * Builds a new filter according to the extensions.
     *
     */
    public final void buildFilter() {
        ArrayList<String> list = new ArrayList<String>();
        String[] tokens = extensions.split(",");
        for (int i = 0; i < tokens.length; ++i) {
            list.add(tokens[i].trim());
        }
        filter = new DomainListFilter(maxSize, list);
    }

    /** The names the group config loader sets these by: upload url, download url, size. */
    public final void setUploadUrl(String url) { setName(url); }

    public final void setDownloadUrl(String url) { setDescription(url); }

    public final void setMaxFileSize(int size) { setMaxSize(size); }

    public final void applySettings() { buildFilter(); }
}
