/*
 * Periodic job that walks every chat group on each tick. For each group it reports every room's
 * load and online users to storage, resets all user sessions and updates statistics and permission
 * levels from the filter, user and room counts. It then runs the group's task runner. Every fifth
 * tick it also restarts the public and private chat rooms and resets the config cache. Each group
 * runs in its own try block, so an error is logged and the next group still runs.
 */
package unnamed;

import java.util.Iterator;

import com.alsara.jchat.ServerBootstrap2;

public class RoomUpdateTask extends PeriodicTask
{
  private int tickCount = 0;

  @Override
  public final void runTick()
  {
    boolean flag = false;

    // every fifth tick also refreshes the group's loaded configuration
    if (++this.tickCount == 5) {
      flag = true;
      this.tickCount = 0;
    }

    ChatGroup[] groups = ChatGroup.allGroups();
    int groupCount = groups.length; for (int i = 0; i < groupCount; i++) { ChatGroup fileServer = groups[i];
      try {
        ChatRoom[] rooms = fileServer.getRooms();
        int roomTotal = rooms.length; for (int j = 0; j < roomTotal; j++) {
          sendPendingMessages(fileServer, rooms[j]);
        }

        flushRoomQueues(fileServer);
        int filterCount = fileServer.getFilterChain().count();
        int userCount = fileServer.getUserCount();
        int roomCount = fileServer.getRoomCount();
        fileServer.updateStatistics(filterCount, userCount);
        applyRoomUpdate(fileServer, filterCount, userCount, roomCount);

        fileServer.getTaskRunner().run();

        if (flag) {
          ConfigLoader.startPublicChatRoom(fileServer);
          ConfigLoader.startPrivateChatRoom(fileServer);
          ConfigLoader.resetCache(fileServer);
        }
      }
      catch (Exception e)
      {
        // Logged through the async logger with level argument 2.
        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder("group and room task process group ").append(fileServer.getGroupName()).append(" error: ").append(e).toString(), 2));
      }
    }
  }

  /**
   * Protected so a subclass can change how the three counts are applied; here they go straight to
   * checkPermissionLevel in the same order.
   */
  protected void applyRoomUpdate(ChatGroup group, int i, int j, int k)
  {
    group.checkPermissionLevel(i, j, k);
  }

  private static void flushRoomQueues(ChatGroup group) {
    Iterator iterator = group.getUserIterator();
    while (iterator.hasNext())
      try {
        ((UserSession)iterator.next()).resetSession();
      }
      catch (Exception e)
      {
      }
  }

  protected void sendPendingMessages(ChatGroup group, ChatRoom room)
  {
    long now = System.currentTimeMillis();
    int memberCount = room.getMemberCount();
    // An empty room is reported only once. lastTick 0 means not yet reported, so the load state is
    // written with zero users and an empty user list, and lastTick is set to now so later empty
    // ticks skip it.
    if (memberCount == 0) {
      long lastTick = room.getLastTick();
      if (lastTick == 0L) {
        room.setLastTick(now);
        group.getStorage().updateRoomLoadState(ServerBootstrap2.getServerConfig().getAppId(), 
          0, 0, room.getStartTime(), true, "", null, true, room.getRoomKey(), null);
        group.getStorage().updateRoomOnlineUserList(room.getRoomId(), "");
      }
    }
    else {
      if (room.getLastTick() > 0L) {
        // Resetting lastTick to 0 makes sure the next time the room empties is reported again.
        room.setLastTick(0L);
      }

      // Occupied rooms are written on every tick, with nicknames joined by commas for the load
      // state and by CRLF for the online list.
      group.getStorage().updateRoomLoadState(ServerBootstrap2.getServerConfig().getAppId(), 
        room.getUserCount(), room.getMediaConfig().getLimit(), room.getStartTime(), true, room.joinNicks(","), 
        null, true, room.getRoomKey(), null);
      group.getStorage().updateRoomOnlineUserList(room.getRoomId(), room.joinNicks("\r\n"));
    }
  }
}
