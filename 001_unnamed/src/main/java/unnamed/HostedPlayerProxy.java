/*
 * Presents one ChatSession as a ClientSession for a single room. Most accessors and actions pass
 * straight through to the wrapped session, while this object keeps its own room, turn count, play
 * size and keep-alive flag. The add...Params hooks put short fields on an outgoing Message2
 * according to the user's role in the room or this object's state. setPosition carries out the
 * leave-room cleanup: it unhooks the proxy from the session, moves the session's extra room key,
 * settles the user's metrics, runs pending PayPerMinuteTask entries and finally sets room to null.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps a ChatSession as a member handler within a room, tracking turn count, play size and keep-alive state.
 */
public final class HostedPlayerProxy
  extends ClientSession
{
  private final ChatSession connection;
  private final String profileKey;
  /**
   * Null until setRoom(ChatRoom) runs; the role hooks add nothing while it is null, and
   * setPosition sets it back to null.
   */
  private ChatRoom room;
  private AtomicInteger turnCount = new AtomicInteger(0);
  private String playSize = "";
  private boolean keepAlive = false;
  
  public HostedPlayerProxy(ChatSession session)
  {
    this.connection = session;
    // The user name is read once here and kept, so getProfileKeyValue still returns it if the
    // context later reports another name.
    this.profileKey = this.connection.getContext().getUserName();
  }
  
  public final ChatSession getChatSession()
  {
    return this.connection;
  }
  
  public final ChatRoom getRoom()
  {
    return this.room;
  }
  
  public final void setRoom(ChatRoom roomToEnter)
  {
    this.room = roomToEnter;
  }
  
  public final int getTurnCount()
  {
    return this.turnCount.get();
  }
  
  /**
   * Stores the count first; only a non-zero count with a session present resets the session's
   * updater, and an exception from that reset is swallowed with the new count kept.
   */
  public final void setTurnCount(int count)
  {
    try
    {
      this.turnCount.set(count);
      if (count == 0) {
        return;
      }
      if (this.connection == null) {
        return;
      }
      this.connection.getUpdater().reset();
      return;
    }
    catch (Exception ignored) {}
  }
  
  /**
   * Ignores the value unless the message router is enabled and the session is in chat mode 5, the
   * same test addStatusParams applies before sending it as ps.
   */
  public final void setPlaySize(String size)
  {
    if (this.connection.getServer().getMessageRouter().isEnabled()) {
      if (this.connection.getChatMode() == 5) {
        this.playSize = size;
      }
    }
  }
  
  /**
   * A missing context denies and a hidden context is allowed outright; otherwise the server's
   * isModeratorSeeIp flag, a room, and the user being admin or connected in that room must all
   * hold.
   */
  @Override
  public final boolean isAuthorized()
  {
    if (this.connection.getContext() != null)
    {
      if (!this.connection.getContext().isHidden())
      {
        if (!this.connection.getServer().isModeratorSeeIp()) {
          return false;
        }
        if (this.room == null) {
          return false;
        }
        if ((!this.room.isAdmin(this.connection.getContext())) && 
          (!this.room.isUserConnected(this.connection.getContext()))) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  @Override
  protected final void addRoomParams(Message2 message)
  {
    // Like the other role hooks, this adds its field only for a non-null message while a room is
    // set.
    if (message != null) {
      if (this.room != null) {
        if (this.room.isAdmin(this.connection.getContext())) {
          message.putField("m", "1");
        }
      }
    }
  }
  
  @Override
  protected final void addExtraParams(Message2 message)
  {
    if (message != null) {
      if (this.room != null) {
        if (this.room.isUserConnected(this.connection.getContext())) {
          message.putField("tmpmdrt", "1");
        }
      }
    }
  }
  
  @Override
  protected final void addTimeParams(Message2 message)
  {
    if (message != null) {
      if (this.room != null) {
        if (this.room.isCreator(this.connection.getContext())) {
          message.putField("crt", "1");
        }
      }
    }
  }
  
  @Override
  protected final void addStatusParams(Message2 message)
  {
    if (message != null)
    {
      if (this.connection.getServer().getMessageRouter().isEnabled()) {
        if (this.connection.getChatMode() == 5)
        {
          message.putField("ps", this.playSize);
        }
        else
        {
          // Outside chat mode 5 a random size is sent: nextInt() % 400 lies in -399..399, so after
          // Math.abs the width is 200..599 and the height 150..449; a draw of -1003 gives 203 and
          // width 403. Seeding from the clock makes calls in the same millisecond produce the same
          // pair.
          Random random = new Random(System.currentTimeMillis());
          message.putField("ps", 200 + Math.abs(random.nextInt() % 400) + "," + (150 + Math.abs(random.nextInt() % 300)));
        }
      }
    }
  }
  
  @Override
  protected final void addClientParams(Message2 message)
  {
    if (message != null)
    {
      int i;
      // A zero turn count sends no mt field at all.
      if ((i = this.turnCount.get()) != 0) {
        message.putField("mt", String.valueOf(i));
      }
    }
  }
  
  @Override
  protected final void addUserParams(Message2 message)
  {
    if (message != null) {
      if (this.room != null) {
        if (this.room.isModerator(this.connection.getContext())) {
          message.putField("s", "1");
        }
      }
    }
  }
  
  /**
   * Unlike setRoom(ChatRoom), this hands the value to the session and leaves this proxy's room
   * unchanged.
   */
  @Override
  public final void setRoom(String value)
  {
    this.connection.setRoom(value);
  }
  
  @Override
  public final void refresh()
  {
    this.connection.refresh();
  }
  
  @Override
  public final boolean hasRole(String role)
  {
    return this.connection.hasRole(role);
  }
  
  /**
   * Only switching on while in a room broadcasts ACPRMM with the user name; switching off just
   * clears the flag.
   */
  public final void setKeepAlive(boolean enabled)
  {
    this.keepAlive = enabled;
    if (enabled) {
      if (this.room != null)
      {
        Message2 message = new Message2("ACPRMM");
        message.putField("un", this.connection.getContext().getUserName());
        this.room.broadcastMessage(message, this.connection.getConnection(), null, 0, 0.0F);
      }
    }
  }
  
  public final boolean isKeepAlive()
  {
    return this.keepAlive;
  }
  
  /**
   * The getters and actions from here on forward to the wrapped session without keeping state of
   * their own.
   */
  @Override
  public final String getRoomName()
  {
    return this.connection.getRoomName();
  }
  
  @Override
  public final int getChatMode()
  {
    return this.connection.getChatMode();
  }
  
  @Override
  public final String getLanguage()
  {
    return this.connection.getLanguage();
  }
  
  @Override
  public final Connection2 getConnection()
  {
    return this.connection.getConnection();
  }
  
  @Override
  public final String getUserIp()
  {
    return this.connection.getUserIp();
  }
  
  @Override
  public final ChatGroup getServer()
  {
    return this.connection.getServer();
  }
  
  @Override
  public final String getPageIndex()
  {
    return this.connection.getPageIndex();
  }
  
  @Override
  public final String getLocale()
  {
    return this.connection.getLocale();
  }
  
  @Override
  public final long getConnectTime()
  {
    return this.connection.getConnectTime();
  }
  
  @Override
  public final long getLastActiveTime()
  {
    return this.connection.getLastActiveTime();
  }
  
  @Override
  public final int getStartTime()
  {
    return this.connection.getStartTime();
  }
  
  @Override
  public final Object getAttachment()
  {
    return this.connection.getAttachment();
  }
  
  @Override
  public final String getSessionId()
  {
    return this.connection.getSessionId();
  }
  
  @Override
  public final String getUserName()
  {
    return this.connection.getUserName();
  }
  
  @Override
  public final UserSession getContext()
  {
    return this.connection.getContext();
  }
  
  @Override
  public final long getLastPingTime()
  {
    return this.connection.getLastPingTime();
  }
  
  @Override
  public final boolean isLoggedIn()
  {
    return this.connection.isLoggedIn();
  }
  
  @Override
  public final boolean isRecordingEnabled()
  {
    return this.connection.isRecordingEnabled();
  }
  
  @Override
  public final String getParameter(String name)
  {
    return this.connection.getParameter(name);
  }
  
  @Override
  public final void sendMessage(Message2 message)
  {
    this.connection.dispatch(message, false);
  }
  
  @Override
  public final void setLanguage(String language)
  {
    this.connection.setLanguage(language);
  }
  
  @Override
  public final void disconnect()
  {
    this.connection.disconnect();
  }
  
  /**
   * Works as the leave-room path and uses neither coordinate; it reads the room's key throughout,
   * so room must be set when called, and clears room at the end.
   */
  @Override
  public final void setPosition(int x, int y)
  {
    if (this.connection != null)
    {
      // The handler for this room is removed before the remaining handlers are read below.
      this.connection.removeHandler(this.room.getRoomKey());
      // When the session's extra key names this room, it moves to the room of the last remaining
      // handler; with no handlers it becomes null, a null last handler or one without a room
      // leaves it unchanged, and any exception sets it to null.
      if (this.connection.getExtra() != null) {
        if (this.connection.getExtra().equalsIgnoreCase(this.room.getRoomKey())) {
          try
          {
            HostedPlayerProxy[] handlers;
            int length;
            if ((length = (handlers = this.connection.getHandlers()).length) > 0)
            {
              HostedPlayerProxy lastHandler;
              if ((lastHandler = handlers[(length - 1)]) != null) {
                if (lastHandler.room != null) {
                  this.connection.setExtra(lastHandler.room.getRoomKey());
                }
              }
            }
            else
            {
              this.connection.setExtra(null);
            }
          }
          catch (Exception ignored)
          {
            this.connection.setExtra(null);
          }
        }
      }
      // Metrics are settled only when their mode is this room's key. Max retries 1 with success
      // count 3 broadcasts a playback message; max retries 2 with error count 1 removes this proxy
      // from the media config; max retries 3 does neither. The metrics are reset in every case.
      if (getContext().getMetrics().getMode().equalsIgnoreCase(this.room.getRoomKey()))
      {
        if ((getContext().getMetrics().getMaxRetries() < 2) && ((getContext().getMetrics().getPendingCount() != 0) || (getContext().getMetrics().getSuccessCount() != 0)))
        {
          Message2 message = RoomManager.buildPlaybackMessage(this.room.getRoomKey(), getContext().getUserName(), getContext().getMetrics().getMaxRetries(), 0);
          this.room.broadcastMessage(message, getConnection(), null, 0, 0.0F);
        }
        else if ((getContext().getMetrics().getMaxRetries() == 2) && (getContext().getMetrics().getErrorCount() != 0))
        {
          this.room.getMediaConfig().removeSession(this);
        }
        this.connection.getContext().getMetrics().reset();
      }
      // With the message store on and media config enabled or running, other members with max
      // retries 2 or more, an error count and this room as mode drop any header kept under this
      // user's name; a failure skips only that member.
      if ((this.room.getServer().getMessageStore().isEnabled()) && 
        ((this.room.getMediaConfig().getConfig().isEnabled()) || (this.room.getMediaConfig().getConfig().isRunning())))
      {
        HostedPlayerProxy[] members = this.room.getMembersArray();
        for (int i = 0; i < members.length; i++) {
          try
          {
            HostedPlayerProxy member = members[i];
            if ((member.getContext().getMetrics().getMaxRetries() >= 2) && (member.getContext().getMetrics().getErrorCount() != 0) && (!member.equals(this)))
            {
              if ((member.getContext().getMetrics().getMode().equalsIgnoreCase(this.room.getRoomKey())) && (member.getContext().getMetrics().hasHeader(getContext().getUserName()))) {
                member.getContext().getMetrics().removeHeader(getContext().getUserName());
              }
            }
          }
          catch (Exception ignored) {}
        }
      }
      // Only tasks still in state 0 run, each set to state 1 just before execute; the active
      // session is cleared only if it ran here, while the full list is cleared whenever a registry
      // exists.
      SessionRegistry registry;
      if ((registry = this.room.getBroadcast().getRegistry(getContext().getUserName())) != null)
      {
        PayPerMinuteTask activeTask;
        if ((activeTask = registry.getActiveSession()) != null) {
          if (activeTask.getState() == 0)
          {
            activeTask.setState(1);
            activeTask.execute();
            registry.clearActiveSession();
          }
        }
        PayPerMinuteTask[] tasks = registry.getAllSessions();
        for (int i = 0; i < tasks.length; i++) {
          PayPerMinuteTask task;
          if ((task = tasks[i]) != null) {
            if (task.getState() == 0)
            {
              task.setState(1);
              task.execute();
            }
          }
        }
        registry.clearSessions();
      }
      TaskManager taskManager;
      if ((taskManager = this.room.getBroadcast().getTaskManager(getContext().getUserName())) != null) {
        taskManager.stopAll();
      }
      // Cleared last because every step above reads the room.
      this.room = null;
    }
  }
  
  @Override
  public final long getLastTouchTime()
  {
    return this.connection.getLastTouchTime();
  }
  
  @Override
  public final void touch()
  {
    this.connection.touch();
  }
  
  @Override
  public final boolean isLoadBalanced()
  {
    return this.connection.isLoadBalanced();
  }
  
  @Override
  public final SocialAccount getError()
  {
    return this.connection.getError();
  }
  
  @Override
  public final void setError(SocialAccount account)
  {
    this.connection.setError(account);
  }
  
  public final String getProfileKeyValue()
  {
    return this.profileKey;
  }
}
