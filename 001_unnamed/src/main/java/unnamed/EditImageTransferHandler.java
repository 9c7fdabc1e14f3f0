/*
 * Applies a client's request to change its group's image-transfer module settings and reports the
 * outcome. After the session, login and permission checks, the request fields are parsed and
 * compared with the group's current upload settings; an identical set succeeds without touching
 * storage. Otherwise, under the group lock, the loaded configuration's Modules/image-transfer node
 * is rewritten and saved, and the in-memory settings are replaced only when the save succeeds. The
 * reply is a clone of the request carrying a result code, which also indexes resultMessages for
 * the system log line.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public final class EditImageTransferHandler extends AbstractRequestHandler {
  private static final Logger logger = Logger.getLogger(EditImageTransferHandler.class);
  private static int STATUS_SUCCESS = 0;
  private static int STATUS_ERROR = 1;
  private static int STATUS_NOT_ACTIVE_MODULE = 2;
  /**
   * Indexed by the result code, so its order must match STATUS_SUCCESS, STATUS_ERROR and
   * STATUS_NOT_ACTIVE_MODULE (0, 1, 2).
   */
  private static String[] resultMessages =
      {
          "EDIT_IMAGE_TRANSFER_SUCCESS",
          "EDIT_IMAGE_TRANSFER_ERROR",
          "EDIT_IMAGE_TRANSFER_NOT_ACTIVE_MODULE" };

  public EditImageTransferHandler() {
    super();
  }

  @Override
  public final void handle(Connection2 connection, Object message) {
    Message2 receivedMessage = (Message2) message;
    ClientSession session = resolveUser(connection, message);
    if (session == null) {
      return;
    }
    if (!session.isLoggedIn()) {
      MessageTypes.sendMessage(connection, null);
      return;
    }

    ChatGroup current = session.getServer();
    String uinfo = session.getContext().getName();

    CaseInsensitiveKey sr = current.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
    // A user whose group lacks module-settings rights gets no reply at all; the refusal is only
    // logged asynchronously.
    if (!sr.getStore().isEnableModuleSettings()) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit image transfer module, no permission - " + uinfo, 0));
      return;
    }

    int resultCode;
    try {
      // When the license check does not report ignored, nothing is parsed and the code becomes
      // STATUS_NOT_ACTIVE_MODULE.
      if (current.getServerConfig().getLicense().isIgnored()) {
        // A flag is true only for the exact string "1". A missing field, or a non-numeric size,
        // height or width, throws and ends as STATUS_ERROR in the catch below.
        boolean enableLobby = receivedMessage.getField("el").getType().equals("1");
        boolean enablePrivate = receivedMessage.getField("ep").getType().equals("1");
        String uploadURL = receivedMessage.getField("uu").getType().trim();
        String downloadURL = receivedMessage.getField("du").getType().trim();
        int size;
        size = Integer.parseInt(receivedMessage.getField("mus").getType());
        int maxHeight = Integer.parseInt(receivedMessage.getField("ih").getType());
        int maxWidth = Integer.parseInt(receivedMessage.getField("iw").getType());
        boolean allowGuest = receivedMessage.getField("ag").getType().equals("1");
        boolean autoLoad = receivedMessage.getField("ali").getType().equals("1");
        // The no-op path needs all nine values to equal the current settings, with the URLs
        // compared ignoring case. A single difference, such as a width of 640 against 800, forces
        // a rewrite and save.
        if (current.getHistory().isKeepAspect() == enableLobby && current.getHistory().isStrictMode() == enablePrivate
            && current.getHistory().getPrefix().equalsIgnoreCase(uploadURL) && current.getHistory().getSuffix().equalsIgnoreCase(downloadURL)
            && current.getHistory().getMaxSize() == size && current.getHistory().getMaxWidth() == maxWidth
            && current.getHistory().getMaxHeight() == maxHeight && current.getHistory().isAnimated() == allowGuest
            && current.getHistory().isWatermark() == autoLoad) {
          resultCode = STATUS_SUCCESS;
        } else {
          // Holding the group lock keeps this load, edit, save and rollback of the shared
          // configuration from interleaving with other handlers that lock the same object.
          Object lock = current.getLock();
          synchronized (lock) {
            Message2 originalArguments = current.getRoomDirectory().load(true);
            Message2 settings = originalArguments.findChild("Modules").findChild("image-transfer");
            // Booleans are stored as "On"/"Off" and numbers as decimal text; for example, a size
            // of 2048 becomes maxUPLoadSize "2048".
            settings.putField("enableLobby", (enableLobby) ? "On" : "Off");
            settings.putField("enablePrivate", (enablePrivate) ? "On" : "Off");
            settings.putField("uploadURL", uploadURL);
            settings.putField("downloadURL", downloadURL);
            settings.putField("maxUPLoadSize", String.valueOf(size));
            settings.putField("imageHeight", String.valueOf(maxHeight));
            settings.putField("imageWidth", String.valueOf(maxWidth));
            settings.putField("allowGuest", (allowGuest) ? "On" : "Off");
            settings.putField("autoLoadImage", (autoLoad) ? "On" : "Off");
            if (current.getRoomDirectory().save(current.getRoomDirectory().load(true))) {
              // The group's settings object is replaced only after a successful save. The
              // constructor takes size, allowGuest, width and height in that order, before
              // autoLoad.
              current.setHistory(new UploadSettings(enableLobby, enablePrivate, uploadURL, downloadURL, size, allowGuest, maxWidth, maxHeight,
                  autoLoad));
              resultCode = STATUS_SUCCESS;
            } else {
              // On a failed save, every field of the node is written back from the unchanged
              // current settings, so the loaded tree again matches what is held in memory.
              settings.putField("enableLobby", (current.getHistory().isKeepAspect()) ? "On" : "Off");
              settings.putField("enablePrivate", (current.getHistory().isStrictMode()) ? "On" : "Off");
              settings.putField("uploadURL", current.getHistory().getPrefix());
              settings.putField("downloadURL", current.getHistory().getSuffix());
              settings.putField("maxUPLoadSize", String.valueOf(current.getHistory().getMaxSize()));
              settings.putField("imageHeight", String.valueOf(current.getHistory().getMaxHeight()));
              settings.putField("imageWidth", String.valueOf(current.getHistory().getMaxWidth()));
              settings.putField("allowGuest", (current.getHistory().isAnimated()) ? "On" : "Off");
              settings.putField("autoLoadImage", (current.getHistory().isWatermark()) ? "On" : "Off");
              resultCode = STATUS_ERROR;
            }
          }
        }
      } else {
        resultCode = STATUS_NOT_ACTIVE_MODULE;
      }
    } catch (Exception e) {
      // Any exception during parsing, node lookup or saving maps to STATUS_ERROR.
      resultCode = STATUS_ERROR;
    }
    Message2 resultMessage = receivedMessage.clone();
    resultMessage.putField("result", String.valueOf(resultCode));
    // Only a success is wrapped with the group name and forwarded to the shared session store; the
    // sender gets the reply in every case.
    if (resultCode == STATUS_SUCCESS) {
      Message2 rm = MessageBuilder.build(current.getGroupName(), resultMessage);
      ServerBootstrap2.getSessionStore().onRequest(rm);
    }
    session.sendMessage(resultMessage);
    current.sendSystemMessage(session.getContext().getName() + "[ip: " +
        session.getPageIndex() + "] edit image transfer module -- " + resultMessages[resultCode]);
  }
}
