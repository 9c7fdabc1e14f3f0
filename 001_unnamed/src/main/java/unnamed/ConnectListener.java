/*
 * Handles the end of an asynchronous connect attempt. A failure clears the settings' session and
 * counts toward giving the server up. A success records the time, resets the error count and
 * stores the settings in a shared map keyed by the session id as a string.
 */
package unnamed;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;

final class ConnectListener implements IoFutureListener {
   private ServerStatusTask owner;
   private final ServerSettings client;

   ConnectListener(ServerStatusTask owner, ServerSettings client) {
      this.owner = owner;
      this.client = client;
   }

   public final void operationComplete(IoFuture future) {
      ConnectFuture connectFuture = (ConnectFuture)future;
      ConnectListener self = this;

      try {
         if(!connectFuture.isConnected()) {
            self.client.setMode(1);
            self.client.setSession((Connection2)null);
            // When getConnections returns 4, no error is counted. Otherwise the server is marked
            // dead once incrementErrorCount returns 6 or more.
            if(self.client.getConnections() != 4 && self.client.incrementErrorCount() >= 6) {
               self.owner.markServerDead(self.client, "can not connect to the server");
               return;
            }

            return;
         }

         self.client.setLastActivity(System.currentTimeMillis());
         self.client.resetErrorCount(0);
         ServerStatusTask.pendingChecks.put(String.valueOf(connectFuture.getSession().getId()), self.client);
      } catch (Exception ex) {
         ;
      }

   }
}
