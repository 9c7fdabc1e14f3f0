/*
 * Red5 application for a shared whiteboard. appConnect admits a client only if the page pattern is
 * "*" or the client's pageUrl contains one of the comma-separated patterns. It then sets stream
 * bandwidth limits and defers to the adapter's own check, closing the connection on any refusal.
 * newShape numbers each incoming shape and stores it in a shared object named after the whiteboard
 * name.
 */
package unnamed;

import java.util.HashMap;

import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IConnection;
import org.red5.server.api.Red5;
import org.red5.server.api.so.ISharedObject;
import org.red5.server.api.stream.IStreamCapableConnection;
import org.red5.server.api.stream.support.SimpleBandwidthConfigure;

public final class WhiteboardApplication extends ApplicationAdapter
{
  private String whiteboardName = "";
  private String allowedPagePattern = "*";

  public WhiteboardApplication(String allowedPages)
  {
    this.allowedPagePattern = allowedPages.trim();
  }

  @Override
  public final boolean appConnect(IConnection connection, Object[] params)
  {
    boolean flag = false;
    if (this.allowedPagePattern.equals("*")) {
      flag = true;
    }
    else if (connection.getConnectParams().get("pageUrl") != null) {
      String pageUrl = (String)connection.getConnectParams().get("pageUrl");
      // Patterns are plain substrings and are not trimmed one by one. With "foo,bar", a pageUrl
      // containing "bar" is admitted; with "foo, bar", the second pattern keeps its leading space.
      String[] patterns = this.allowedPagePattern.split(",");
      for (int i = 0; i < patterns.length; i++) {
        if (pageUrl.indexOf(patterns[i]) != -1) {
          flag = true; break;
        }
      }
    }
    else {
      flag = false;
    }

    if (flag) {
      measureBandwidth(connection);
      if ((connection instanceof IStreamCapableConnection)) {
        IStreamCapableConnection streamConnection = (IStreamCapableConnection)connection;
        SimpleBandwidthConfigure bandwidthConfigure = new SimpleBandwidthConfigure();
        // Burst limits are 8388608 (8 × 1024 × 1024) and the overall limit is 2097152 (2 × 1024 ×
        // 1024); only stream-capable connections get them.
        bandwidthConfigure.setMaxBurst(8388608L);
        bandwidthConfigure.setBurst(8388608L);
        bandwidthConfigure.setOverallBandwidth(2097152L);
        streamConnection.setBandwidthConfigure(bandwidthConfigure);
      }
      // Even after the page check passes, the adapter's appConnect can still refuse, and then the
      // connection is closed as well.
      flag = super.appConnect(connection, params);
    }
    if (!flag) {
      connection.close();
    }
    return flag;
  }

  public final void connect(Object client)
  {
  }

  public final void close(Object client)
  {
  }

  public final void newShape(HashMap shape) {
    IConnection connection = Red5.getConnectionLocal();
    ISharedObject sharedObject = this.getSharedObject(connection.getScope(), getSharedObjectName());
    if (sharedObject != null) {
      // beginUpdate and endUpdate group the counter and the shape so they are applied as one
      // change.
      sharedObject.beginUpdate();
      int i = 0;
      if (sharedObject.getAttribute("lastId") != null) {
        // lastId holds the last number handed out. With none stored, the first shape gets 1, clip
        // "s1_mc" and depth "1", and is stored as attribute "s1". Without a shared object, the
        // shape is dropped.
        i = ((Integer)sharedObject.getAttribute("lastId")).intValue();
      }
      i++;
      shape.put("clip", "s" + i + "_mc");
      shape.put("depth", String.valueOf(i));
      sharedObject.setAttribute("lastId", Integer.valueOf(i));
      sharedObject.setAttribute("s" + i, shape);
      sharedObject.endUpdate();
    }
  }

  public final String getSharedObjectName()
  {
    return "FCWhiteBoard." + this.whiteboardName + ".whiteboard";
  }

  /**
   * newShape uses the name current at each call, so after a rename shapes go to a different shared
   * object.
   */
  public final void setName(String name)
  {
    this.whiteboardName = name;
  }
}
