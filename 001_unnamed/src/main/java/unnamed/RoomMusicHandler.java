/*
 * Answers a request for a room's emotes node. Unresolved users get nothing, users who are not
 * logged in get a null message, and an unknown room is only logged.
 */
package unnamed;

import org.apache.log4j.Logger;

public class RoomMusicHandler extends AbstractRequestHandler {
   private static final Logger logger = Logger.getLogger(RoomMusicHandler.class);

   @Override
   public final void handle(Connection2 connection, Object request) {
      Message2 m = (Message2)request;
      ClientSession user;
      if((user = this.resolveUser(connection, request)) == null) {
         return;
      } else if(!user.isLoggedIn()) {
         MessageTypes.sendMessage(connection, (Message2)null);
      } else {
         ChatRoom room;
         // The room id is read from the "rid" field's getType, and the reply is tagged with the
         // room's key under "rid".
         if((room = user.getServer().findRoom(m.getField("rid").getType())) != null) {
            Message2 response;
            (response = room.getEmotes().toNode()).putField("rid", room.getRoomKey());
            user.sendMessage(response);
         } else {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "request room music error: room is not found", 0));
         }

      }
   }
}
