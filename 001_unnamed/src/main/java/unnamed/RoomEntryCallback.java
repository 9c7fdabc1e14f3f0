/*
 * Finishes a user's entry into a room once an asynchronous lookup reports back through onResult.
 * The status carried in the result's port value decides the outcome. Some codes trigger a new
 * lookup under a generated name. A final code of 0 registers the user in the group and the room
 * session, then broadcasts a reply that lists room members plus names from the room's outbox
 * handlers. Any other final code broadcasts failure with "r" set to 2.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import com.alsara.jchat.ServerBootstrap2;

public final class RoomEntryCallback extends AsyncCallback2
{
  private ChatGroup server;
  private ChatRoom room;
  private ChatRoomSession group;
  private String userName;
  private String userIp;
  private String userId;
  private String lookupResult = "";
  private Message2 response;
  private boolean done = false;
  private AtomicInteger attempts = new AtomicInteger(0);

  public RoomEntryCallback(ChatGroup server, ChatRoom room, ChatRoomSession group, String userName, String userIp, String userId, String callbackData, Message2 response)
  {
    super(null, callbackData);
    this.server = server;
    this.room = room;
    this.group = group;
    this.userName = userName;
    this.userIp = userIp;
    this.userId = userId;
    this.response = response;
  }

  @Override
  public final void onResult(ConnectionInfo2 result, Exception throwable)
  {
	// Codes 0, 1, 2 and 5 start another lookup under a name from generateUniqueName, passing this
	// callback so its result returns here. attempts counts these results, so the third one
	// (attempt 3) is turned into code 2 and fails. If the generated name is empty, no retry is
	// made and the code is used as it is.
	if (result.getPort() == 0 || result.getPort() == 5 || result.getPort() == 1 || result.getPort() == 2) {
      int attempt = this.attempts.incrementAndGet();
      if (attempt < 3) {
        this.lookupResult = ChatGroup.generateUniqueName(this.userId);
        if (this.lookupResult.length() > 0) {
          this.server.getStorage().routeTask(null, this.lookupResult, this.callbackName, false, this.server, this.room, this.session, true, false, this);
          return;
        }
      } else {
        result.setPort(2);
      }
    } else if (result.getPort() == 4) {
      // Code 4 is mapped to 0 and so follows the success path.
      result.setPort(0);
    }
	if (result.getPort() == 0)
    {
      // After a retry the generated name replaces the original user id, so the policy, the
      // registration and the "un" field all use it.
      if (this.lookupResult.length() > 0) {
        this.userId = this.lookupResult;
      }
      String encodedName = ServerBootstrap2.cacheStore.encode(this.userName);
      ServiceHandle roomPlayerService = new ServiceHandle(this.server, this.userName, this.userIp, this.userId, encodedName);
      this.server.addPolicy(this.userId, roomPlayerService);
      this.group.register(this.userId, roomPlayerService);
      this.response.putField("un", this.userId);
      this.response.putField("r", String.valueOf(0));

      ChatRoom room = this.room;
      Message2 response = this.response;

      HostedPlayerProxy[] playerHandlersOfRoom = room.getMembersArray();
      int handlerCount = playerHandlersOfRoom.length; for (int j = 0; j < handlerCount; j++) { HostedPlayerProxy playerHandler = playerHandlersOfRoom[j];
        // Members whose user is hidden and ready are not listed.
        if (playerHandler.getContext().isReady()) continue;
        response.addChild(playerHandler.fillState(new Message2("u")));
      }

      // list at most 300 users in total
      int maxUserCount = 300 - playerHandlersOfRoom.length;

      if (maxUserCount >= 1) {
        int count = 0;
        ChatRoomSession[] registries = room.getOutbox().getHandlers();
        int registryCount = registries.length; for (int m = 0; m < registryCount; m++) { ChatRoomSession playerService = registries[m];
          // The same limit is checked in both loops, so listing stops partway through a handler
          // once count reaches maxUserCount.
          if (count >= maxUserCount) {
            break;
          }
          ServiceHandle[] services = playerService.getHandlers();
          int serviceCount = services.length; for (int n = 0; n < serviceCount; n++) { ServiceHandle roomPlayerService1 = services[n];
            if (count >= maxUserCount) {
              break;
            }
            Message2 userMessage = new Message2("u");
            userMessage.putField("name", roomPlayerService1.getName());
            response.addChild(userMessage);
            count++;
          }
        }
      }

      this.group.broadcast(this.response);
    }
    else
    {
      // Failure, like success, is broadcast through the room session, with only the result code
      // set.
      this.response.putField("r", String.valueOf(2));
      this.group.broadcast(this.response);
    }
  }
}
