/*
 * Mutable value holder with no validation. Every string field starts as an empty string and every
 * number starts at zero, so getters return null only after a setter has stored null.
 */
package unnamed;

public final class MediaItem
{
  /**
   * Being static, this single counter is shared by all instances; being public, any code may
   * change it.
   */
  public static int instanceCount = 0;
  private String name = "";
  private String title = "";
  private String thumbnailUrl = "";
  private int count = 0;
  private long timestamp = 0L;
  private double ratio = 0.0D;
  private String description = "";
  
  public final String getName()
  {
    return this.name;
  }
  
  public final void setName(String name)
  {
    this.name = name;
  }
  
  public final String getTitle()
  {
    return this.title;
  }
  
  public final void setTitle(String title)
  {
    this.title = title;
  }
  
  public final String getThumbnailUrl()
  {
    return this.thumbnailUrl;
  }
  
  public final void setThumbnailUrl(String thumbnailUrl)
  {
    this.thumbnailUrl = thumbnailUrl;
  }
  
  public final int getCount()
  {
    return this.count;
  }
  
  public final void setCount(int count)
  {
    this.count = count;
  }
  
  public final long getTimestamp()
  {
    return this.timestamp;
  }
  
  public final void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }
  
  public final double getRatio()
  {
    return this.ratio;
  }
  
  public final void setRatio(double ratio)
  {
    this.ratio = ratio;
  }
  
  public final String getDescription()
  {
    return this.description;
  }
  
  public final void setDescription(String description)
  {
    this.description = description;
  }
}
