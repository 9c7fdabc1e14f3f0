/*
 * Holds a titled URL entry with a description, an enabled flag fixed at construction, and a
 * counter. Only the title and the counter can change afterwards.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectionInfo
{
  private String title;
  private String url;
  private String description;
  private boolean enabled;
  /**
   * An AtomicInteger makes counter reads and writes visible across threads. Each get or set is
   * atomic on its own.
   */
  private AtomicInteger counter = new AtomicInteger(0);

  public ConnectionInfo(String title, String url, String description, boolean enabled, int counter)
  {
    this.title = title;
    this.url = url;
    this.description = description;
    this.enabled = enabled;
    this.counter.set(counter);
  }

  public final String getDescription()
  {
    return this.description;
  }

  public final String getUrl() {
    return this.url;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }

  public final String getTitle() {
    return this.title;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final int getCounter() {
    return this.counter.get();
  }

  public final void setCounter(int counter) {
    this.counter.set(counter);
  }
}
