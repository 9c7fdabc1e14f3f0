/*
 * Base for request filters that keep a kind code and an untyped item list.
 */
package unnamed;

import java.util.ArrayList;

public abstract class AbstractPacketBuffer
  implements RequestFilter
{
  protected int kind;
  protected ArrayList items;

  public AbstractPacketBuffer(int kind, ArrayList items)
  {
    this.kind = kind;
    this.items = items;
  }
}
