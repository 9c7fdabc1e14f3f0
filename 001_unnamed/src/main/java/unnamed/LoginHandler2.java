/*
 * Answers a login request and sends the login reply. The singleton's handle method does the
 * following: it resolves the requesting session and its group, checks the "ak" key when the
 * group's isRequireLogin is false, and reads the user id and password. It then passes them, with
 * the room from findRoom, to the group storage's routeTask along with a callback made by the
 * SessionFactory field. sendLogin builds the "Login" reply for a result code. It adds settings,
 * user info and state on success and common flags for every result, then sends the reply to the
 * session.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import org.apache.log4j.Logger;

public class LoginHandler2 extends AbstractRequestHandler {
	
  private static Logger logger = Logger.getLogger(LoginHandler2.class);
  /**
   * Built during instance construction with this handler; handle asks it for a fresh callback per
   * request, which routeTask receives as its last argument.
   */
  private final SessionFactory listener = new SessionFactory(this);
  
  static {
    String resultNames[] = {"LOGIN_SUCCESS","LOGIN_PASSWD_ERROR","LOGIN_NICK_EXIST","LOGIN_ERROR","LOGIN_ERROR_NOUSERID","LOGIN_SUCCESS_ADMIN","LOGIN_NOT_ALLOW_GUEST","LOGIN_USER_BANED","LOGIN_ERROR_NOT_VALID_USERID","LOGIN_NEED_ROOM_PASSWORD","LOGIN_ERROR_AUTH_URL_CONNECTION_TIMEOUT","LOGIN_ERROR_AUTH_URL_RETURN_VALUE_FORMAT_ERROR","LOGIN_ASYNC"};
  }
  
  /**
   * The constructor is private, so this instance, returned by getInstance, is the only one.
   */
  private final static LoginHandler2 instance = new LoginHandler2();
  
  
  public static LoginHandler2 getInstance() {
      return instance;
    }
  
  private LoginHandler2() {}
  
  /**
   * The message variable may be swapped for the value fillPacket returns, so every later field
   * goes on that returned message. On any result other than 0 or 5 the reply holds only the result
   * code, the common fields and the "imc" child.
   */
  public static void sendLogin(ChatGroup chatGroup,ClientSession b,int result) {
      Message2 message = new Message2("Login");
      // 0: LOGIN_SUCCESS, 5: LOGIN_SUCCESS_ADMIN
      if ((result == 0) || (result == 5)) {
        // Group settings go in only when the session context reports hidden; boolean settings
        // travel as "1" or "0" and numbers as their decimal text.
        if (b.getContext().isHidden()) {
          Message2 loginExt = message;
          loginExt.putField("eec", chatGroup.getScheduler().isEnabled() ? "1" : "0");
          loginExt.putField("csid", ServerBootstrap2.getServerConfig().getAppId());
          loginExt.putField("cn", String.valueOf(chatGroup.getFilterChain().getCount()));
          loginExt.putField("ln", String.valueOf(chatGroup.getUserCount()));
          loginExt.putField("cto", String.valueOf(ServerBootstrap2.userConnectionTimeout));
          loginExt.putField("kat", String.valueOf(ServerBootstrap2.userTimeout));
          loginExt.putField("ito", String.valueOf(ServerBootstrap2.userIdleTimeout));
          loginExt.putField("eur", chatGroup.isChatEnabled() ? "1" : "0");
          loginExt.putField("egl", chatGroup.isGuestAllowed() ? "1" : "0");
          loginExt.putField("espumh", chatGroup.getEventFilter().isEnabled() ? "1" : "0");
          loginExt.putField("esprmh", chatGroup.getEventFilter().isActive() ? "1" : "0");
          loginExt.putField("rmm", "1");
          loginExt.putField("fs", SystemInfo.FILE_SEPARATOR);
          loginExt.putField("idb", String.valueOf(chatGroup.getMode()));
          loginExt.putField("uc", chatGroup.getCharset());
          loginExt.putField("au", chatGroup.getLoginUrl());
          loginExt.putField("mc", String.valueOf(chatGroup.getTimeoutMillis()));
          loginExt.putField("kbt", String.valueOf(chatGroup.getRoomLimit()));
          loginExt.putField("mul", String.valueOf(chatGroup.getMaxTopicLength()));
          loginExt.putField("mpl", String.valueOf(chatGroup.getMaxNameLength()));
          loginExt.putField("mel", String.valueOf(chatGroup.getMaxMessageLength()));
          loginExt.putField("mcme", String.valueOf(chatGroup.getRetryCount()));
          loginExt.putField("rllts", String.valueOf(chatGroup.getDataStore().getCounter()));
          loginExt.putField("lrlldt", String.valueOf(chatGroup.getDataStore().getFirstTime()));
          loginExt.putField("rlltni", String.valueOf(ServerBootstrap2.getMailSettings().getLimit()));
          loginExt = chatGroup.getServerConfig().fillPacket(loginExt, chatGroup.getServerConfig().getUserState());
          // Nests an "ad" child inside a "c" child; the ad's enabled flag is a field while its
          // content is set through setType.
          Message2 iconMsg = new Message2("c");
          Message2 adMsg = new Message2("ad");
          adMsg.putField("e", chatGroup.getMediaHandler().getAdSetting().isEnabled() ? "1" : "0");
          adMsg.setType(chatGroup.getMediaHandler().getAdSetting().getContent());
          iconMsg.addChild(adMsg);
          loginExt.addChild(iconMsg);
          message = loginExt;
        }
        if (b.getContext().isGuest() == false) {
          message.addChild(b.getContext().toUserInfo());
        }
        // All three must hold, a nonzero limit, an enabled filter and recording on; otherwise the
        // reply has no "mlt", "puurl" or "pufn" fields.
        if ((chatGroup.getEventFilter().getLimit() != 0) && (chatGroup.getEventFilter().isEnabled()) && (chatGroup.getEventFilter().isRecording())) {
          message.putField("mlt", String.valueOf(chatGroup.getEventFilter().getLimit()));
          message.putField("puurl", String.valueOf(chatGroup.getEventFilter().getUrl()));
          message.putField("pufn", "chat");
        }
        b.fillState(message);
        message.putField("md5un", b.getContext().getEncodedUserId());
        // The responseHandler is notified before the result field is added and before the reply is
        // sent.
        chatGroup.responseHandler.notify(b, 1);
      }
      // From here on the fields are written for every result, failures included.
      message.putField("result", String.valueOf(result));
      String ecn0 = chatGroup.getStats().isEnabled() ? "1" : "0";
      String ebl0 = chatGroup.getDispatcher().isEnabled() ? "1" : "0";
      message.putField("ecn", ecn0);
      message.putField("mml", String.valueOf(chatGroup.getUserHandler().getMaxLength()));
      message.putField("mpr", String.valueOf(chatGroup.getUserHandler().getPriority()));
      message.putField("ebl", ebl0);
      message.putField("msip", chatGroup.isModeratorSeeIp() ? "1" : "0");
      AppSettings imChat = chatGroup.getInvitationSettings();
      Message2 imc = new Message2("imc");
      imc.putField("en", imChat.isEnabled() ? "1" : "0");
      imc.putField("em", imChat.isEmailEnabled() ? "1" : "0");
      imc.putField("im", imChat.isImEnabled() ? "1" : "0");
      imc.putField("msg", imChat.getMessage());
      imc.putField("sb", imChat.getSubject());
      imc.putField("ctt", imChat.getContent());
      imc.putField("tp", imChat.getContent());
      imc.putField("url", imChat.getUrl());
      message.addChild(imc);
      b.sendMessage(message);
    }
  
  public final SessionFactory getListener() {
      return listener;
    }
  
  /**
   * Returns null without consulting the group when the session's locale is empty; otherwise
   * returns whatever the group's findRoom gives for that locale.
   */
  public static ChatRoom findRoom(ChatGroup chatGroup,ClientSession b) {
      ChatRoom result = null;
      if (b.getLocale().length() > 0) {
        result = chatGroup.findRoom(b.getLocale());
      }
      return result;
    }
  
  @Override
  public final void handle(Connection2 connection,Object object) {
      Message2 msg = (Message2)object;
      ClientSession b = resolveUser(connection, object);
      if (b == null) { return; }
      ChatGroup chatGroup = b.getServer();
      if (chatGroup == null) { return; }
      // When the group does not require login, the "ak" field decoded by the HTTP client's codec
      // must equal the session's room name. A missing "ak" compares as the empty string, so only a
      // session with an empty room name passes; a mismatch sends msgType6 and drops the request.
      if (!chatGroup.isRequireLogin()) {
        String id = "";
        if (msg.getField("ak") != null) { id = chatGroup.getHttpClient().getCodec().decode(msg.getField("ak").getValue()); }
        String id2 = b.getRoomName();
        if (!id2.equals(id)) {
          MessageTypes.sendMessage(b.getConnection(), MessageTypes.msgType6);
          return;
        }
      }
      boolean isAdmin = false;
      // The user id is trimmed; the password is kept as sent unless replaced below.
      String userId = msg.getField("userid").getValue().trim();
      String passwd = msg.getField("passwd").getValue();
      // With the command router enabled and a nonempty password, the password is replaced by the
      // session's parameter under that value and then trimmed, and a delayed log task is queued on
      // the shared LoggerExecutor.
      if ((chatGroup.getCommandRouter().isEnabled()) && (passwd.length() > 0)) {
        passwd = b.getParameter(passwd);
        passwd = passwd.trim();
        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "decode passwd", 3));
      }
      // "md5" set to "on" in any letter case turns on isAdmin, which routeTask and the callback
      // both receive.
      if ((msg.getField("md5") != null) && (msg.getField("md5").getValue().equalsIgnoreCase("on"))) {
        isAdmin = true;
      }
      ChatRoom room0 = findRoom(chatGroup, b);
      chatGroup.getStorage().routeTask(null, userId, passwd, isAdmin, chatGroup, room0, b, true, false, this.listener.create(b, userId, passwd, isAdmin, msg));
    }
}
