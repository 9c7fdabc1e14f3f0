/*
 * Holds an item list and a millisecond timestamp. reset zeroes the timestamp and empties the list
 * if one is set.
 */
package unnamed;

import java.util.ArrayList;

public final class TimedBuffer
{
  private ArrayList items;
  private long timestamp = 0L;

  public final void reset(){
    this.timestamp = 0L;
    if (this.items != null)
      this.items.clear();
  }

  public final ArrayList getItems() {
    return this.items;
  }

  public final boolean isExpired()
  {
    TimedBuffer buffer = this;
    // A zero timestamp, as after reset, makes this true. Otherwise the buffer expires once more
    // than 60 seconds have passed.
    return System.currentTimeMillis() - this.timestamp > 60000L;
  }

  public final void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public final void setItems(ArrayList items) {
    this.items = items;
  }
}
