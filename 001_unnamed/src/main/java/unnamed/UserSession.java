/*
 * Holds one user's state within a ChatGroup, shared by the ChatSession connections kept in the
 * players map. connect loads the stored profile for a non-guest, repairs its quota counters and
 * gathers social accounts. It then either hands the listener to requestAuthUrl or completes it
 * with nulls. Message builders write status, connection lists and user info from this state. Once
 * the last connection is gone, resetSession saves profile, social data and credits, replaces the
 * per-user objects and removes the user from the group.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class UserSession {
	
  private String userName = "";
  /**
   * An empty token makes the user a guest (see isGuest); getPassword returns it.
   */
  private String token = "";
  /**
   * Read by isHidden and its other-named getters, gates updateFlag, and makes resetSession also
   * call removeMember.
   */
  private boolean hidden = false;
  private boolean flag = false;
  private String channelTag = "";
  /**
   * Written to status messages as "st" only while nonzero; setStatus also moves the timestamp.
   */
  private final AtomicInteger status = new AtomicInteger(0);
  private ServerRegistry buddyList;
  private RequestQuota settings;
  private ChatGroup session = null;
  private String nickname = "";
  /**
   * Maps a caller-chosen key to a ChatSession; resetSession does its work only when this map is
   * empty.
   */
  private final ConcurrentHashMap players = new ConcurrentHashMap();
  private final RequestTracker metrics = new RequestTracker();
  private SessionState3 stats = new SessionState3();
  private final HandlerRegistry history = new HandlerRegistry();
  private String sessionTag = "";
  /**
   * Holds the time of the last setStatus(0) call, and 0 after any other status.
   */
  private final AtomicLong timestamp = new AtomicLong(0);
  /**
   * Computed once in the constructor from userName with UTF-8, so it never follows later name or
   * profile changes.
   */
  private final String encodedUserId;
  
  /**
   * The nickname starts equal to the user name and the buddy list is labelled with it. The
   * RequestQuota made here is the one guests keep; connect replaces it for other users.
   */
  public UserSession(ChatGroup session,String userName,String token) {
    super();
    new AtomicLong(0L);
    new AtomicLong(0L);
    this.session = session;
    this.userName = userName;
    this.nickname = userName;
    this.token = token;
    this.buddyList = new ServerRegistry(this.session);
    this.buddyList.setLabel(this.userName);
    this.settings = new RequestQuota(this);
    this.encodedUserId = ServerBootstrap2.cacheStore.encode(this.userName, "UTF-8");
  }
  
  public final void addPlayer(String key,ChatSession client) {
    this.players.put(key, client);
  }
  
  /**
   * "p" lists each distinct "page(ip)" pair once, comma-joined in the order getPlayers returns the
   * sessions. For example, entries "3(x)", "3(x)", "4(y)" give "3(x),4(y)". No players give an
   * empty string.
   */
  public final Message2 appendPlayerList(Message2 message) {
	ChatSession[] playerList = this.getPlayers();
    StringBuffer idsSb = new StringBuffer();
    ArrayList users = new ArrayList();
    ChatSession[] arr = playerList;
    int ln = arr.length;
    for (int i = 0; i < ln; i++) {
      ChatSession player = arr[i];
      StringBuffer buf = new StringBuffer();
      buf.append(player.getPageIndex()).append("(").append(player.getUserIp()).append(")");
      if (!users.contains(buf.toString())) { users.add(buf.toString()); }
    }
    Iterator it = users.iterator();
    while (it.hasNext()) {
      if (idsSb.length() == 0) { idsSb.append((String)it.next()); }
      else { idsSb.append(",").append((String)it.next()); }
    }
    message.putField("p", idsSb.toString());
    message.putField("sid", this.buildIdList());
    return message;
  }
  
  /**
   * "name" and "nickname" are always written; the other fields appear only when they differ from
   * their defaults, so a receiver must treat an absent field as zero, false or empty. The settings
   * object writes its own fields between them.
   */
  public final Message2 appendStatus(Message2 message) {
    message.putField("name", this.userName);
    if ((message != null) && (this.status.get() != 0)) { message.putField("st", String.valueOf(this.status.get())); }
    if ((message != null) && (this.isGuest())) { message.putField("g", "1"); }
    if ((message != null) && (this.hidden)) { message.putField("a", "1"); }
    if (message != null) { message.putField("nickname", this.nickname); }
    if ((message != null) && (this.channelTag.length() > 0)) { message.putField("c", this.channelTag); }
    this.settings.writeCreditsSent(message);
    this.settings.writeCreditsGet(message);
    this.settings.writeGender(message);
    this.settings.writeAvatar(message);
    this.settings.writeUserGroup(message);
    this.settings.writeGroupEditTime(message);
    RequestTracker alt = this.metrics;
    if ((message != null) && (alt.getErrorCount() != 0)) { message.putField("av", String.valueOf(alt.getErrorCount())); }
    alt = this.metrics;
    if ((message != null) && (alt.getPendingCount() != 0)) { message.putField("ad", String.valueOf(alt.getPendingCount())); }
    alt = this.metrics;
    if ((message != null) && (alt.getSuccessCount() != 0)) { message.putField("vd", String.valueOf(alt.getSuccessCount())); }
    alt = this.metrics;
    if ((message != null) && (alt.getMode().length() > 0)) { message.putField("avid", alt.getMode()); }
    alt = this.metrics;
    if ((message != null) && (alt.getLastAction().length() > 0)) { message.putField("efcs", alt.getLastAction()); }
    alt = this.metrics;
    // Unlike the neighbouring counters, this one is left out when it equals 2 rather than 0.
    if ((message != null) && (alt.getMaxRetries() != 2)) { message.putField("avtp", String.valueOf(alt.getMaxRetries())); }
    alt = this.metrics;
    if ((message != null) && (alt.getActiveCount() != 0)) { message.putField("qlty", String.valueOf(alt.getActiveCount())); }
    if ((message != null) && (this.sessionTag.length() > 0)) { message.putField("sctp", this.sessionTag); }
    return message;
  }
  
  public final long getTimestamp() {
    return this.timestamp.get();
  }
  
  public final ServerRegistry getBuddyList() {
    return this.buddyList;
  }

  public final ServerRegistry getContactList() { return this.buddyList; }
  
  public final ChatGroup getSession() {
    return this.session;
  }
  
  public final boolean isReady() {
    return this.flag;
  }
  
  public final String getEncodedUserId() {
    return this.encodedUserId;
  }

  public final String getMd5Name() { return this.encodedUserId; }
  
  public final String getNickname() {
    return this.nickname;
  }
  
  public final SessionState3 getStatistics() {
    return this.stats;
  }
  
  /**
   * Same joining as the "p" list, but over distinct session ids; two connections sharing an id add
   * it once.
   */
  private String buildIdList() {
    StringBuffer idsSb = new StringBuffer();
    ChatSession[] playerList = this.getPlayers();
    ArrayList ids = new ArrayList();
    ChatSession[] arr = playerList;
    int ln = arr.length;
    for (int i = 0; i < ln; i++) {
      ChatSession player = arr[i];
      if (!ids.contains(player.getSessionId())) { ids.add(player.getSessionId()); }
    }
    Iterator it = ids.iterator();
    while (it.hasNext()) {
      if (idsSb.length() == 0) { idsSb.append((String)it.next()); }
      else { idsSb.append(",").append((String)it.next()); }
    }
    return idsSb.toString();
  }
  
  public final HandlerRegistry getHistory() {
    return this.history;
  }
  
  public final String getSessionTag() {
    return this.sessionTag;
  }
  
  public final int getStatus() {
    return this.status.get();
  }
  
  public final RequestTracker getMetrics() {
    return this.metrics;
  }

  public final RequestTracker getMediaState() { return this.metrics; }
  
  /**
   * The profile packet is always the first child. The "buddylist" child needs the same three
   * conditions connect and resetSession test: a buddy list, a disabled driver and an enabled
   * dispatcher. Each group becomes a config node with one contact child per buddy.
   */
  public final Message2 toUserInfo() {
	Message2 msg = new Message2("UserInfo");
	msg.addChild(this.settings.createPacket(true));
    if ((this.buddyList != null) && (this.session.getDriver().isEnabled() == false) && (this.session.getDispatcher().isEnabled())) {
      ServerRegistry svr1 = this.buddyList;
      Message2 tmp = new Message2("buddylist");
      BuddyGroup[] arr = svr1.getGroups();
      for (int i = 0; i < arr.length; i++) {
        BuddyGroup sg = arr[i];
        Message2 sgMsg = sg.toConfigNode();
        ConnectionInfo[] sws = sg.getBuddies();
        for (int k = 0; k < sws.length; k++) {
          ConnectionInfo sw = sws[k];
          Message2 swMsg = null;
          swMsg = BuddyListHelper.buildContactNode(svr1.getGroup(), sw);
          sgMsg.addChild(swMsg);
        }
        tmp.addChild(sgMsg);
      }
      msg.addChild(tmp);
    }
    return msg;
  }
  
  public final int getGuestFlag() {
    if (this.isGuest()) { return 1; }
    return 0;
  }
  
  public final String getUserNameValue() {
    return this.userName;
  }

  /** The user name under the other names the callers read it by. */
  public final String getUserName() { return this.userName; }

  public final String getName() { return this.userName; }

  public final String getLoginName() { return this.userName; }

  public final String getDisplayName() { return this.userName; }

  public final String getUid() { return this.userName; }
  
  public final RequestQuota getSettings() {
    return this.settings;
  }

  /** The profile and quota under the other names the callers read it by. */
  public final RequestQuota getContext() { return this.settings; }

  public final RequestQuota getAccount() { return this.settings; }

  public final RequestQuota getProfile() { return this.settings; }
  
  /**
   * Returns a new array, so callers can iterate it while connections are added or removed.
   */
  public final ChatSession[] getPlayers() {
    return (ChatSession[])this.players.values().toArray(new ChatSession[0]);
  }
  
  public final boolean isHidden() {
    return this.hidden;
  }

  /** An admin login (the hidden flag). */
  public final boolean isOwner() { return this.hidden; }

  public final boolean isAuthorized() { return this.hidden; }

  public final boolean isHiddenUser() { return this.hidden; }
  
  /**
   * Stops at the first session with a registered handler; an empty players map gives false.
   */
  public final boolean hasPendingAny() {
    ChatSession[] playerList = this.getPlayers();
    ChatSession[] arr = playerList;
    ChatSession[] arr1 = arr;
    int k = arr1.length;
    for (int i = 0; i < k; i++) {
      ChatSession player = arr1[i];
      if (player.countHandlers() > 0) {
        return true;
      }
    }
    return false;
  }
  
  public final boolean isGuest() {
    if (this.token.length() == 0) { return true; }
    return false;
  }
  
  /**
   * The listener is completed directly with nulls, except for a non-guest whose group passes the
   * buddy-list conditions, where it is handed to requestAuthUrl instead. A nonblank room name
   * becomes the profile location in both branches.
   */
  public final void connect(AsyncCallback2 listener,ClientSession client,String roomName,String channelTag) {
    if (!this.isGuest()) {
      this.settings = this.session.getStorage().getUserProfile(this);
      this.settings.applyGroupChange(this.session, channelTag, this.settings.getUserGroup(), this.settings.getGroupEditTime());
      RequestQuota quote = this.settings;
      long l = quote.getWindowEnd();
      long w = quote.getExpiry();
      // The enter window is refilled when its expiry is before its end, or when the enter count
      // lies outside 0 to the limit. For example, a count of 7 with a limit of 5 triggers
      // refillWindow.
      if ((w < l) || (quote.getEnterCount() > quote.getLimit()) || (quote.getEnterCount() < 0)) {
        quote.refillWindow();
      }
      // Slots are refilled on the same pattern: a last reset before the window end, or a slot
      // count outside 0 to the maximum.
      if ((quote.getLastReset() < l) || (quote.getSlots() > quote.getMaxSlots()) || (quote.getSlots() < 0)) {
        quote.refillSlots();
      }
      if (roomName.trim().length() > 0) { this.settings.setLocation(roomName); }
      ClientSession client1 = client;
	  // Only stored accounts whose resource exists and is enabled are registered in the history.
	  if (this.session.getRoomBuilder().isEnabled()) {
        ChatRouter cq = this.session.getStorage();
        ArrayList<SocialAccount> accounts = cq.listMessagesByKey(this.userName);
        for (SocialAccount account : accounts) {
          ResourceEntry type = this.session.getRoomBuilder().findResource(account.getName());
          if ((type == null) || (type.isEnabled() == false)) {}
          else { this.history.register(account); }
        }
        // An account carried by the client with a request token is merged into the registered
        // account of the same name. Its non-null service and token and its non-empty code and
        // state overwrite the stored ones. When no account of that name is registered, it is added
        // as is.
        SocialAccount authStatus = client1.getError();
        if ((authStatus != null) && (authStatus.getRequestToken() != null)) {
          SocialAccount ap = this.history.find(client1.getError().getName());
          if (ap != null) {
            if (authStatus.getService() != null) { ap.setService(authStatus.getService()); }
            if (authStatus.getRequestToken() != null) { ap.setRequestToken(authStatus.getRequestToken()); }
            if ((authStatus.getCode() != null) && (authStatus.getCode().length() > 0)) { ap.setCode(authStatus.getCode()); }
            if ((authStatus.getState() != null) && (authStatus.getState().length() > 0)) { ap.setState(authStatus.getState()); }
          } else {
            this.history.register(authStatus);
          }
        }
      }
      if ((this.buddyList != null) && (this.session.getDriver().isEnabled() == false) && (this.session.getDispatcher().isEnabled())) {
        ChatRouter cq = this.session.getStorage();
        cq.requestAuthUrl(this.userName, listener);
      } else {
        listener.complete(null, null);
      }
    } else {
      if (roomName.trim().length() > 0) {
        this.settings.setLocation(roomName);
      }
      listener.complete(null, null);
    }
  }
  
  /**
   * Returns the removed session, or null when the key was not present.
   */
  public final ChatSession removePlayer(String key) {
    return (ChatSession)this.players.remove(key);
  }
  
  /**
   * Every connection of this user receives the message, each through dispatch with false.
   */
  public final void broadcast(Message2 message) {
    for (ChatSession player : (Collection<ChatSession>)this.players.values()) {
      player.dispatch(message, false);
    }
  }
  
  public final void setHidden(boolean hidden) {
    this.hidden = hidden;
  }
  
  private void setTimestamp(long timestamp) {
    this.timestamp.set(timestamp);
  }
  
  public final void setChannelTag(String channelTag) {
    this.channelTag = channelTag;
  }
  
  /**
   * True only when the user is hidden and the argument is true; any other pair clears the flag,
   * for example hidden false with true gives false.
   */
  public final void updateFlag(boolean flag) {
    if ((this.hidden) & (flag)) {
      this.flag = true;
    } else {
      this.flag = false;
    }
  }
  
  /**
   * Does nothing while any connection remains. For a named non-guest it saves the profile, saves
   * social accounts, sends the buddy sync, records coins as a credit and broadcasts the state. The
   * final cleanup runs for every user, guests included.
   */
  public final void resetSession() {
    if (this.players.size() == 0) {
      if ((this.userName.length() > 0) && (!this.isGuest())) {
        // The profile is saved only when getVisits returns 2; an update whose flag comes back
        // false is followed by createUser.
        if (this.settings.getVisits() == 2) {
          UserRecord user = new UserRecord();
          user.setName(this.userName);
          ChatRouter cq = this.session.getStorage();
          FlagTextHolder sr = cq.updateUser(user, this.settings);
          if (!sr.isFlag()) {
            cq = this.session.getStorage();
            cq.createUser(user, this.settings);
          }
        }
        if (this.session.getRoomBuilder().isEnabled()) {
          SocialAccount[] arr;
          SocialAccount[] arr1 = arr = this.history.getAll();
          SocialAccount[] arr2 = arr;
          int k = arr2.length;
          for (int i = 0; i < k; i++) {
            SocialAccount account = arr2[i];
            // Only accounts listed in basicProviders with a request token are saved.
            // MessageException accounts are only updated; others are added when the update returns
            // false. Related data is updated for every saved account.
            if ((OAuthProviders.basicProviders.contains(account.getName())) && (account.getRequestToken() != null)) {
              if (account instanceof MessageException) {
                ChatRouter cq = this.session.getStorage();
                cq.updateSocialData(this.userName, account);
              } else {
                ChatRouter cq = this.session.getStorage();
                if (!cq.updateSocialData(this.userName, account)) {
                  cq = this.session.getStorage();
                  cq.addSocialData(this.userName, account);
                }
              }
              this.session.getStorage().updateRelatedSocialData(account);
            }
          }
        }
        if ((this.buddyList != null) && (this.session.getDriver().isEnabled() == false) && (this.session.getDispatcher().isEnabled())) {
          BuddyListHelper.broadcastSyncRequest(this.buddyList);
        }
        // A nonzero coin balance becomes an "EarnByAvailable" credit record carrying the coin
        // amount, saved through the group's syncer.
        if (this.settings.getCoins() != 0) {
          CreditManager cq = this.session.getSyncer();
          PaymentRecord credit = cq.createCreditRecord("EarnByAvailable", 0, 1, this.userName, 0, this.settings.getCoins(), 0.0);
          cq = this.session.getSyncer();
          cq.saveCreditRecord(credit);
        }
        if ((this.buddyList != null) && (this.session.getDriver().isEnabled() == false) && (this.session.getDispatcher().isEnabled())) {
          RoomStateHandler.getInstance().broadcastState(this.session, this, 2, false);
        }
      }
      // The fresh settings, buddy list, statistics and empty metrics, history and players leave
      // the object in its just-built state. removeUser runs last.
      if (this.hidden) { this.session.removeMember(this.userName); }
      this.settings = new RequestQuota(this);
      this.buddyList = new ServerRegistry(this.session);
      this.players.clear();
      this.stats = new SessionState3();
      this.metrics.reset();
      this.history.clear();
      this.session.removeUser(this.userName);
    }
  }
  
  public final void setNickname(String nickname) {
    this.nickname = nickname;
  }
  
  public final void setToken(String token) {
    this.token = token;
  }

  /** The password the user logged in with; empty for a guest. */
  public final String getPassword() {
    return this.token;
  }
  
  public final void setSessionTag(String sessionTag) {
    this.sessionTag = sessionTag;
  }
  
  /**
   * After setStatus(0) getTimestamp reports when it was called; any other status resets it to 0,
   * which is also its value before the first call.
   */
  public final void setStatus(int status) {
    this.status.set(status);
    if (status == 0) {
      this.setTimestamp(System.currentTimeMillis());
    } else {
      this.setTimestamp(0);
    }
  }
}
