/*
 * Answers with a JavaScript file that assigns a JSON array of the room's visible media sessions to
 * the variable roombroadcasters, each entry giving name, nickname and md5name.
 */
package unnamed;

import java.util.Iterator;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomBroadcastersJsHandler extends RoomHttpHandler2 {
   @Override
   protected final void respond(HttpConnection connection, HttpResponse response, ChatRoom room) {
      try {
         JSONArray array = new JSONArray();
         Iterator iterator = room.getMediaConfig().iterateSessions();

         while(iterator.hasNext()) {
            ClientSession usr = (ClientSession)iterator.next();

            try {
               // Hidden users are left out, and a failure on one session drops only that entry
               // rather than the whole list.
               if(!usr.getContext().isHidden()) {
                  JSONObject entry;
                  (entry = new JSONObject()).accumulate("name", usr.getContext().getName());
                  entry.accumulate("nickname", usr.getContext().getNickname());
                  entry.accumulate("md5name", usr.getContext().getMd5Name());
                  array.put(entry);
               }
            } catch (Exception ex) {
               ;
            }
         }

         // For one visible user the result reads var
         // roombroadcasters=[{"name":"ann","nickname":"Ann","md5name":"x"}]; and an empty room
         // gives an empty array.
         String script = "var roombroadcasters=" + array.toString() + ";";
         HttpUtils.setFileName(response, "roombroadcasters.js");
         response.setContent(ChannelBuffers.wrappedBuffer(script.getBytes("UTF-8")));
         connection.write(response, true);
      } catch (Throwable thrown) {
         // Any failure, checked or not, reaches the caller unwrapped.
         throw rethrow(thrown);
      }
   }

   // Rethrows the original throwable unchanged, checked or not.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
