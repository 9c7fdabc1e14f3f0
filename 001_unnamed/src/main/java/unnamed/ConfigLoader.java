/*
 * Builds a chat group's runtime state from a tree of Message2 configuration elements and then
 * starts and registers the group. initGroup is the entry point: it refuses a group name that is
 * already registered, loads the tree through the room directory and passes it to loadGroupConfig,
 * which calls the load*Settings helpers in a fixed order against either the root element or its
 * "Modules" child. The tree is then saved back, because several loaders rewrite, add or remove
 * fields in it. Most loaders read switches by comparing getField(...).getType() with "on" ignoring
 * case, and consult a flag on the group's license before enabling a module. checkAlert is a
 * separate path that counts license-limit hits and may queue an alert mail. Failures are passed on
 * unchanged through rethrow, so checked exceptions leave these methods without being declared.
 */
package unnamed;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * 配置管理器
 */
public class ConfigLoader {
    /**
     * Shared by every static and instance method here; messages are not written to it directly but
     * wrapped in a LogSource and queued as a DelayedLogTask on the LoggerExecutor singleton.
     */
    protected static final Logger logger = Logger.getLogger(ConfigLoader.class);

    
    /**
     * Rebuilds the storage's room list pages. initGroup calls it near the end, after the rooms are
     * refreshed and the gift categories are set, so the pages are built from the freshly loaded
     * state.
     */
    public static void resetCache(ChatGroup g) {
        g.getStorage().generateRoomListPages();
    }

    /**
     * load Ad Settings
     */
    public static void loadAdSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // settingsElement is the "client" element in loadGroupConfig. The enable switch comes from
        // the "ad" element's "enable" field, while the ad content is the "ad" element's own
        // getType() value, trimmed.
        final Message2 adElement = settingsElement.findChild("ad");
        final boolean isEnable = adElement.getField("enable").getType().equalsIgnoreCase("on");
        final String type = adElement.getType().trim();
        chatGroup.getMediaHandler().getAdSetting().setEnabled(isEnable);
        chatGroup.getMediaHandler().getAdSetting().setContent(type);
    }

    /**
     * load AudioVideo Settings
     */
    public final void loadAudioVideoSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // Runs on every load and has two phases. The first migrates an older flat layout into
        // per-mode child elements, and the second pushes audio, video, per-mode and video-effect
        // settings into the group's message store. This is an instance method, unlike most
        // loaders, and it depends on initGroup saving the tree afterwards so that the migration is
        // kept.
        final Message2 audioVideoElement = settingsElement.findChild("audio-video");
        // An empty defaultMode marks the older layout, in which every per-mode field sits directly
        // on the audio-video element. The block below copies those values into the matching mode
        // child and deletes them. A converted element then carries a non-empty defaultMode, so
        // once the tree has been saved the next load skips this block.
        String defaultMode = audioVideoElement.getField("defaultMode").getType().trim();
        //convert the old configuration
        if (defaultMode.length() == 0) {
            // Every legacy field is optional. When a field is absent, the default written in its
            // declaration is kept: false here, true for canShutOffAdmin, 5 for maxWindow, 160x120
            // for the capture size, 90 for quality and 8 for fps. When a field is present, only
            // the value "on" in any case gives true.
            boolean broadcastAudio = false;
            if(audioVideoElement.getField("broadcastAudio")!=null){
                broadcastAudio=audioVideoElement.getField("broadcastAudio").getType().equalsIgnoreCase("on");
            }
            boolean autoOpen = false;
            if(audioVideoElement.getField("autoOpen")!=null){
                autoOpen=audioVideoElement.getField("autoOpen").getType().equalsIgnoreCase("on");
            }
            // CallModeManager.modeFor derives a mode name from the two legacy flags. That name is
            // written back as defaultMode and decides which child of audio-video-modes receives
            // the migrated values.
            defaultMode = CallModeManager.modeFor(broadcastAudio, autoOpen);
            boolean canShutOffAdmin = true;
            if(audioVideoElement.getField("canShutOffAdmin")!=null){
                canShutOffAdmin=audioVideoElement.getField("canShutOffAdmin").getType().equalsIgnoreCase("on");
            }
            boolean canShutOffModerator = true;
            if(audioVideoElement.getField("canShutOffModerator")!=null){
                canShutOffModerator=audioVideoElement.getField("canShutOffModerator").getType().equalsIgnoreCase("on");
            }
            int maxWindow = 5;
            if(audioVideoElement.getField("maxWindow")!=null){
                // The numeric legacy fields are parsed with Integer.parseInt. A non-numeric value
                // throws NumberFormatException, which passes through loadGroupConfig's rethrow and
                // aborts initGroup before the group is registered.
                maxWindow=Integer.parseInt(audioVideoElement.getField("maxWindow").getType());
            }
            boolean allowGuest = true;
            if(audioVideoElement.getField("allowGuest")!=null){
                allowGuest=audioVideoElement.getField("allowGuest").getType().equalsIgnoreCase("on");
            }
            boolean selectedHandsFree = true;
            if(audioVideoElement.getField("selectedHandsFree")!=null){
                selectedHandsFree=audioVideoElement.getField("selectedHandsFree").getType().equalsIgnoreCase("on");
            }
            boolean selectedAudio = true;
            if(audioVideoElement.getField("selectedAudio")!=null){
                selectedAudio=audioVideoElement.getField("selectedAudio").getType().equalsIgnoreCase("on");
            }
            boolean selectedVideo = true;
            if(audioVideoElement.getField("selectedVideo")!=null){
                selectedVideo=audioVideoElement.getField("selectedVideo").getType().equalsIgnoreCase("on");
            }
            int captureWidth = 160;
            if(audioVideoElement.getField("captureWidth")!=null){
                captureWidth=Integer.parseInt(audioVideoElement.getField("captureWidth").getType());
            }
            int captureHeight = 120;
            if(audioVideoElement.getField("captureHeight")!=null){
                captureHeight=Integer.parseInt(audioVideoElement.getField("captureHeight").getType());
            }
            int outgoingBandwidth = 0;
            if(audioVideoElement.getField("outgoingBandwidth")!=null){
                outgoingBandwidth=Integer.parseInt(audioVideoElement.getField("outgoingBandwidth").getType());
            }
            int quality = 90;
            if(audioVideoElement.getField("quality")!=null){
                quality=Integer.parseInt(audioVideoElement.getField("quality").getType());
            }
            int fps = 8;
            if(audioVideoElement.getField("fps")!=null){
                fps=Integer.parseInt(audioVideoElement.getField("fps").getType());
            }
            boolean customSize = false;
            if(audioVideoElement.getField("customSize")!=null){
                customSize=audioVideoElement.getField("customSize").getType().equalsIgnoreCase("on");
            }
            boolean customQuality = false;
            if(audioVideoElement.getField("customQuality")!=null){
                customQuality=audioVideoElement.getField("customQuality").getType().equalsIgnoreCase("on");
            }
            boolean autoPublish  = false;
            if(audioVideoElement.getField("autoPublish")!=null){
                autoPublish =audioVideoElement.getField("autoPublish").getType().equalsIgnoreCase("on");
            }
            boolean needRequest  = false;
            if(audioVideoElement.getField("needRequest")!=null){
                needRequest =audioVideoElement.getField("needRequest").getType().equalsIgnoreCase("on");
            }
            
            // defaultMode is stored before the loop because resolveDefaultMode reads the element's
            // "defaultMode" field again later, not the local variable.
            audioVideoElement.putField("defaultMode", defaultMode);
            final Message2 modeListElement = audioVideoElement.findChild("audio-video-modes");
            // Only the child whose name equals defaultMode, ignoring case, is rewritten; every
            // other mode child keeps its existing fields. getChildren() is cast to List<Message2>,
            // so every child must be a Message2.
            for (final Message2 element : (List<Message2>) modeListElement.getChildren()) {
                final String name = element.getName();
                if (!name.equalsIgnoreCase(defaultMode)) {
                    continue;
                }
                // Booleans are written as "On" or "Off", the spelling that the second phase reads
                // back with equalsIgnoreCase("on").
                element.putField("canShutOffAdmin", canShutOffAdmin ? "On" : "Off");
                element.putField("canShutOffModerator", canShutOffModerator ? "On" : "Off");
                element.putField("allowGuest", allowGuest ? "On" : "Off");
                element.putField("selectedHandsFree", selectedHandsFree ? "On" : "Off");
                element.putField("selectedAudio", selectedAudio ? "On" : "Off");
                element.putField("selectedVideo", selectedVideo ? "On" : "Off");
                element.putField("captureWidth", String.valueOf(captureWidth));
                element.putField("captureHeight", String.valueOf(captureHeight));
                element.putField("outgoingBandwidth", String.valueOf(outgoingBandwidth));
                element.putField("quality", String.valueOf(quality));
                element.putField("fps", String.valueOf(fps));
                element.putField("customSize", customSize ? "On" : "Off");
                element.putField("customQuality", customQuality ? "On" : "Off");
                element.putField("autoPublish", autoPublish ? "On" : "Off");
                // For video-conference the per-mode limit comes from the flat publicAVLimit field,
                // which must exist here. It is clamped to 12 when it falls outside 1 to 12, and
                // maxWindow is set to one more than the limit: 4 stores maxWindow 5, while 0 or 20
                // both become 12 and store 13. Every other mode gets needRequest and the legacy
                // maxWindow instead.
                if(name.equalsIgnoreCase("video-conference")){
                    int publicAVLimit = Integer.parseInt(audioVideoElement.getField("publicAVLimit").getType());
                    if(publicAVLimit<1 || publicAVLimit>12) publicAVLimit=12;
                    element.putField("publicAVLimit", String.valueOf(publicAVLimit));
                    element.putField("maxWindow",String.valueOf(publicAVLimit+1));
                }else{
                    element.putField("needRequest", needRequest ? "On" : "Off");
                    element.putField("maxWindow",String.valueOf(maxWindow));
                }
            }
            // Every legacy flat field is removed, including adminNeedRequest and
            // moderatorNeedRequest, which are deleted without being read. publicAVLimit was read
            // at 141 above, before this removal.
            audioVideoElement.removeField("needRequest");
            audioVideoElement.removeField("adminNeedRequest");
            audioVideoElement.removeField("moderatorNeedRequest");
            audioVideoElement.removeField("broadcastAudio");
            audioVideoElement.removeField("autoOpen");
            audioVideoElement.removeField("canShutOffAdmin");
            audioVideoElement.removeField("canShutOffModerator");
            audioVideoElement.removeField("maxWindow");
            audioVideoElement.removeField("allowGuest");
            audioVideoElement.removeField("selectedHandsFree");
            audioVideoElement.removeField("selectedAudio");
            audioVideoElement.removeField("selectedVideo");
            audioVideoElement.removeField("captureWidth");
            audioVideoElement.removeField("captureHeight");
            audioVideoElement.removeField("outgoingBandwidth");
            audioVideoElement.removeField("quality");
            audioVideoElement.removeField("fps");
            audioVideoElement.removeField("customSize");
            audioVideoElement.removeField("customQuality");
            audioVideoElement.removeField("autoPublish");
            audioVideoElement.removeField("publicAVLimit");
        }
        // Unlike the per-mode values, audio and video are read on every load from the audio-video
        // element itself, so both fields must exist whether or not a migration ran.
        boolean audio = audioVideoElement.getField("audio").getType().equalsIgnoreCase("on");
        boolean video = audioVideoElement.getField("video").getType().equalsIgnoreCase("on");
        //检测defaultMode值是否正确
        defaultMode = resolveDefaultMode(chatGroup, audio, video, audioVideoElement);
        // The message store is set up only when the license reports isSpeaking or isPinned. When
        // neither holds, nothing below runs and the store keeps the state it already had.
        if (chatGroup.getServerConfig().getLicense().isSpeaking()
                || chatGroup.getServerConfig().getLicense().isPinned()) {
            // The store as a whole is enabled when either audio or video is on; for example, audio
            // on and video off gives enabled true, audioEnabled true and videoEnabled false.
            chatGroup.getMessageStore().setEnabled(audio || video);
            chatGroup.getMessageStore().setAudioEnabled(audio);
            chatGroup.getMessageStore().setVideoEnabled(video);
            //chat mode
            chatGroup.getMessageStore().getState().setMode(defaultMode);
            final Message2 modeListElement = audioVideoElement.findChild("audio-video-modes");
            // The mode groups are cleared before being rebuilt so that a reload does not stack
            // copies. Each mode child produces one GroupRoomSettings from
            // RoomTypeFactory.create(name), and every field read below must be present on every
            // mode child.
            chatGroup.getMessageStore().getState().clearGroups();
            for (final Message2 element : (List<Message2>) modeListElement.getChildren()) {
                final String name = element.getName();
                GroupRoomSettings mode = RoomTypeFactory.create(name);
                // The element fields map to setters exactly as paired here: maxWindow to limit,
                // allowGuest to visible, selectedHandsFree to recordable, selectedAudio to
                // publicRoom and selectedVideo to welcomeEnabled. Anyone renaming a field has to
                // keep these pairings intact.
                mode.setLimit(Integer.parseInt(element.getField("maxWindow").getType()));
                mode.setVisible(element.getField("allowGuest").getType().equalsIgnoreCase("on"));
                mode.setRecordable(element.getField("selectedHandsFree").getType().equalsIgnoreCase("on"));
                mode.setPublicRoom(element.getField("selectedAudio").getType().equalsIgnoreCase("on"));
                mode.setWelcomeEnabled(element.getField("selectedVideo").getType().equalsIgnoreCase("on"));
                mode.setCaptureWidth(Integer.parseInt(element.getField("captureWidth").getType()));
                mode.setCaptureHeight(Integer.parseInt(element.getField("captureHeight").getType()));
                mode.setOutgoingBandwidth(Integer.parseInt(element.getField("outgoingBandwidth").getType()));
                mode.setQuality(Integer.parseInt(element.getField("quality").getType()));
                mode.setFps(Integer.parseInt(element.getField("fps").getType()));
                mode.setCustomSize(element.getField("customSize").getType().equalsIgnoreCase("on"));
                mode.setCustomQuality(element.getField("customQuality").getType().equalsIgnoreCase("on"));
                mode.setAutoPublish(element.getField("autoPublish").getType().equalsIgnoreCase("on"));
                // video-conference uses the same 1 to 12 clamp as the migration and stores the
                // result as the rank, with locked, chat and gifts forced off. Other modes map
                // needRequest to locked, canShutOffAdmin to chatEnabled and canShutOffModerator to
                // giftsEnabled.
                if(name.equalsIgnoreCase("video-conference")){
                    int publicAVLimit = Integer.parseInt(element.getField("publicAVLimit").getType());
                    if(publicAVLimit<1 || publicAVLimit>12) publicAVLimit=12;
                    mode.setRank(publicAVLimit);
                    mode.setLocked(false);
                    mode.setChatEnabled(false);
                    mode.setGiftsEnabled(false);
                }else{                
                    mode.setLocked(element.getField("needRequest").getType().equalsIgnoreCase("on"));
                    mode.setChatEnabled(element.getField("canShutOffAdmin").getType().equalsIgnoreCase("on"));
                    mode.setGiftsEnabled(element.getField("canShutOffModerator").getType().equalsIgnoreCase("on"));
                }
                chatGroup.getMessageStore().getState().addGroup(mode);
            }
            //video effects
            final Message2 videoEffectsElement = audioVideoElement.findChild("video-effects");
            // The effect list is cleared and then rebuilt from the children of "video-effects",
            // and the module switch comes from that element's own "enable" field.
            chatGroup.getMessageStore().getSettings().clear();
            chatGroup.getMessageStore().getSettings().setEnabled(videoEffectsElement.getField("enable").getType().equalsIgnoreCase("on"));
            for (final Message2 element : (List<Message2>) videoEffectsElement.getChildren()) {
                // Field mapping for each effect: categoryId is parsed as a long into the
                // timestamp, name goes to firstValue, thumb to name and src to source.
                final NamedTimestamp videoEffect = new NamedTimestamp();
                videoEffect.setTimestamp(Long.parseLong(element.getField("categoryId").getType()));
                videoEffect.setFirstValue(element.getField("name").getType());
                videoEffect.setName(element.getField("thumb").getType());
                videoEffect.setSource(element.getField("src").getType());
                chatGroup.getMessageStore().getSettings().addEffect(videoEffect);
            }
        }

    }

    /**
     * load Change Nick Settings
     */
    public static void loadChangeNickSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // "change-nick" is optional. When it is missing, the stats object is enabled; when it is
        // present, the uppercased "enable" value must be exactly "ON".
        if (settingsElement.findChild("change-nick") != null) {
            boolean enable = settingsElement.findChild("change-nick").getField("enable").getType().toUpperCase().equals("ON");
            chatGroup.getStats().setEnabled(enable);
        } else {
            chatGroup.getStats().setEnabled(true);
        }
    }

    /**
     * Load Custom Avatar Settings
     */
    public static void loadCustomAvatarSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        // Reads the custom-avatar switch and its upload settings into the group's reporter.
        final Message2 customAvatarSettings = settingsElement.findChild("custom-avatar");
        boolean enable = customAvatarSettings.getField("enable").getType().equalsIgnoreCase("on");

        // When the module is enabled in the file but the license's isFlagged() is false, the
        // method warns and returns before the reporter is touched, so the reporter keeps its
        // earlier state. When the module is disabled in the file, the URLs and size are still read
        // and applied.
        if (!chatGroup.getServerConfig().getLicense().isFlagged() && enable) {
            System.out.println("Warning: You don't have the custom avatar module --  " + chatGroup.getGroupName());
            return;
        }

        // applySettings is called only after all four setters, so it sees the complete set of
        // values.
        chatGroup.getReporter().setEnabled(enable);
        chatGroup.getReporter().setUploadUrl(customAvatarSettings.getField("uploadURL").getType());
        chatGroup.getReporter().setDownloadUrl(customAvatarSettings.getField("downloadURL").getType());
        chatGroup.getReporter().setMaxFileSize(Integer.parseInt(customAvatarSettings.getField("maxFileSize").getType()));
        chatGroup.getReporter().applySettings();
    }

    /**
     * Reads the "data-api" element. The passwords and allow lists are read only when the module is
     * enabled, but both queues always receive the enabled flag at the end. Entries are appended to
     * the allow lists without clearing them first.
     */
    private static void loadDataApiSettings(ChatGroup chatGroup, Message2 settingsElement) {
        final Message2 dataApiElement = settingsElement.findChild("data-api");
        final boolean enable = dataApiElement.getField("enable").getType().equalsIgnoreCase("on");
        if (enable) {
            //read settings
            Message2 queryElement = dataApiElement.findChild("query-allow-access-from");
            String password = queryElement.getField("password").getType();
            chatGroup.getCommandQueue().setPassword(password);
            // Each child's getType() value is added to the command queue's allow list as written,
            // with no trimming or checking, unlike the server-api and notifier host lists.
            for (Message2 ruleElement : (List<Message2>) queryElement.getChildren()) {
                String ruleType = ruleElement.getType();
                chatGroup.getCommandQueue().getAllowList().add(ruleType);
            }
            Message2 pushElement = dataApiElement.findChild("push-allow-access-from");
            password = pushElement.getField("password").getType();
            chatGroup.getEventQueue().setPassword(password);
            for (Message2 ruleElement : (List<Message2>) pushElement.getChildren()) {
                String ruleType = ruleElement.getType();
                chatGroup.getEventQueue().getAllowList().add(ruleType);
            }
        }

        // When the module is disabled, only these flags change; any password or allow entries left
        // from an earlier load stay in place.
        chatGroup.getEventQueue().setEnabled(enable);
        chatGroup.getCommandQueue().setEnabled(enable);
    }

    /**
     * Event Chat Settings
     */
    public static void loadEventChatSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        // The event-chat switch is read from "Modules". If the license's isBanned() is false, an
        // enabled switch is forced off with a warning, so the scheduler always receives a value.
        boolean enable = settingsElement.findChild("event-chat").getField("enable").getType().toUpperCase().equals("ON");
        if (!chatGroup.getServerConfig().getLicense().isBanned() && enable) {
            enable = false;
            System.out.println("Warning: You don't have the event-chat module --  " + chatGroup.getGroupName());
        }
        chatGroup.getScheduler().setEnabled(enable);
    }

    /**
     * Load File Transfer Settings
     */
    public static void loadFileTransferSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // When the module is enabled but the license's isLogged() is false, the method warns and
        // returns before any FileTransferConfig is set. When the module is disabled, every field,
        // including the numeric maxFileSize, is still parsed and a config with enable false
        // replaces the old one.
        final Message2 fileTransferSettings = settingsElement.findChild("file-transfer");
        boolean enable = fileTransferSettings.getField("enable").getType().equalsIgnoreCase("on");

        if (!chatGroup.getServerConfig().getLicense().isLogged() && enable) {
            System.out.println("Warning: You don't have the file transfer module --  " + chatGroup.getGroupName());
            return;
        }

        String uploadURL = fileTransferSettings.getField("uploadURL").getType();
        String downloadURL = fileTransferSettings.getField("downloadURL").getType();
        int maxFileSize = Integer.parseInt(fileTransferSettings.getField("maxFileSize").getType());
        String permission = fileTransferSettings.getField("permission").getType();
        String acceptedExtensions = fileTransferSettings.getField("acceptedExtensions").getType();
        chatGroup.setConfig(new FileTransferConfig(enable, uploadURL, downloadURL, maxFileSize, permission, acceptedExtensions));
    }

    /**
     * Load Filter Word Settings
     */
    public static void loadFilterWordSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // The replace string and the user-name switch configure the name filters. The word list
        // itself is handed to the SetFilterWordsHandler singleton, which receives the whole
        // FilterWords element.
        final Message2 filterWordsElement = settingsElement.findChild("FilterWords");
        final String replaceStr = filterWordsElement.getField("replace").getType();
        //filter user name
        boolean enableFilterUserName = filterWordsElement.getField("enableFilterUserName").getType().equalsIgnoreCase("on");
        chatGroup.getNameFilters().setPattern(replaceStr);
        chatGroup.getNameFilters().setEnabled(enableFilterUserName);

        SetFilterWordsHandler.getInstance().updateFilterWords(chatGroup, filterWordsElement);
    }

    /**
     * Load Flash Media Server Settings
     */
    public static void loadFlashMediaServerSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // The targetURI value is stored as the group prefix exactly as written, with no trimming.
        final Message2 mediaElement = settingsElement.findChild("flash-media-server");
        final String targetURI = mediaElement.getField("targetURI").getType();
        chatGroup.setPrefix(targetURI);
    }

    /**
     * Load FriendList Settings
     */
    public static void loadFriendListSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        // If the license's isAdmin() is false, an enabled friend list is forced off with a warning
        // before the dispatcher is set.
        final Message2 friendListSettings = settingsElement.findChild("friend-list");
        boolean enable = friendListSettings.getField("enable").getType().equalsIgnoreCase("ON");
        if (!chatGroup.getServerConfig().getLicense().isAdmin() && enable) {
            enable = false;
            System.out.println("Warning: You don't have the friend list module --  " + chatGroup.getGroupName());
        }
        chatGroup.getDispatcher().setEnabled(enable);
    }

    /**
     * 游戏设置
     */
    public static void loadGameSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // The "game" switch sets the policy manager's enabled flag, with no license check.
        final Message2 gameSettings = settingsElement.findChild("game");
        boolean enableGame = gameSettings.getField("enable").getType().equalsIgnoreCase("on");
        chatGroup.getPolicyManager().setEnabled(enableGame);
    }

    /**
     * load Group Settings
     * Guest Login,User Register Settings
     */
    public static void loadGeneralSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // Each value is the text of a direct child of the root, parsed where needed and handed to
        // the setter paired with it here; for example, the text of max-connection goes to
        // setTimeoutMillis. A missing numeric child or a non-numeric value aborts the load.
        chatGroup.setGuestAllowed(settingsElement.findChild("enable-guest-login").getType().equalsIgnoreCase("on"));
        chatGroup.setChatEnabled(settingsElement.findChild("enable-user-register").getType().equalsIgnoreCase("on"));
        chatGroup.setTimeoutMillis(Integer.parseInt(settingsElement.findChild("max-connection").getType()));
        chatGroup.setMaxTopicLength(Integer.parseInt(settingsElement.findChild("max-userid-length").getType()));
        chatGroup.setMaxNameLength(Integer.parseInt(settingsElement.findChild("max-passwd-length").getType()));
        chatGroup.setMaxMessageLength(Integer.parseInt(settingsElement.findChild("max-email-length").getType()));
        chatGroup.setListLimit(Integer.parseInt(settingsElement.findChild("talk-interval").getType()));
        chatGroup.setMaxRetries(Integer.parseInt(settingsElement.findChild("max-cached-message-entry").getType()));
        chatGroup.setRetainCount(Integer.parseInt(settingsElement.findChild("kick-ban-timeout").getType()));
        // site-key is optional. When it is missing, the fixed literal below is stored instead of a
        // value from the file.
        if (settingsElement.findChild("site-key") != null) {
            chatGroup.setSiteKey(settingsElement.findChild("site-key").getType());
        } else {
            chatGroup.setSiteKey("XXXX-XXXX-XXXX-XXXX");
        }
        //mod see IP
        chatGroup.setModeratorSeeIp(settingsElement.findChild("moderator-see-ip").getField("enable").getType().equalsIgnoreCase("on"));
    }

    /**
     * Init the group.
     * Returns false if a group with the same name is already registered.
     */
    public final boolean initGroup(ChatGroup chatGroup) {
        // Everything runs inside one try block. Any Throwable, including the Exception thrown for
        // a null group, leaves through rethrow unchanged, so false is returned only when the name
        // is already registered.
        try {
            //check group object
            if (chatGroup == null) {
                throw new Exception("group is null");
            }

            final String groupName = chatGroup.getGroupName();
            //check groupName
            if (ChatGroup.hasGroup(groupName)) {
                return false;
            } else {
                //set start time.
                chatGroup.setCreatedAt(System.currentTimeMillis());
                // beforeInit is an overridable hook that does nothing here. It runs after the
                // creation time is set and before the server resources are copied in.
                beforeInit(chatGroup);
                chatGroup.getUserHandler().setLoaded(false);
                initServerResources(chatGroup);
                //load group settings.
                final Message2 groupConfig = chatGroup.getRoomDirectory().loadConfig(false);
                loadGroupConfig(chatGroup, groupConfig);
                chatGroup.getRoomDirectory().saveConfig(groupConfig);
                // Both connectors start after the config load because they read the callback and
                // driver objects that loadGroupConfig fills through XmlUtil.loadLiveHelp and
                // XmlUtil.loadWebMessenger.
                startPublicChatRoom(chatGroup);
                startPrivateChatRoom(chatGroup);
                //load group sales edition .
                if ((chatGroup.getServerConfig().getLicense().getRank() == 5
                        || chatGroup.getServerConfig().getLicense().getRank() == 1
                        || chatGroup.getServerConfig().getLicense().getRank() == 2
                        || chatGroup.getServerConfig().getLicense().getRank() == 3
                        || chatGroup.getServerConfig().getLicense().getRank() == 8)
                        && chatGroup.getServerConfig().getLicense().getSessionId() != 0) {
                    // This runs only when the license rank is 1, 2, 3, 5 or 8 and its session id
                    // is non-zero. The storage's status tracker then becomes the group's data
                    // store, which checkAlert later updates, and a tracker whose counter is still
                    // 0 triggers addGroupReachLicenseLimitLog.
                    final StatsCounter saleConfig = chatGroup.getStorage().getStatusTracker();
                    if (saleConfig != null) {
                        chatGroup.setDataStore(saleConfig);
                        if (saleConfig.getCounter() == 0) {
                            //add memo to database                    
                            chatGroup.getStorage().addGroupReachLicenseLimitLog();
                        }

                    }
                }
                // The event filter's public, private and group-private templates are taken from
                // three storage queues, and the group's own templates come from a fourth.
                chatGroup.getEventFilter().setPublicTemplate(chatGroup.getStorage().getActiveQueue());
                chatGroup.getEventFilter().setPrivateTemplate(chatGroup.getStorage().getPendingQueue());
                chatGroup.getEventFilter().setGroupPrivateTemplate(chatGroup.getStorage().getHistoryLog());
                chatGroup.setTemplates(chatGroup.getStorage().getTaskQueue());
                // Statistics are zeroed before refreshRooms so that the refreshed rooms start from
                // empty counters.
                resetLayout(chatGroup);
                //register cluster 
                chatGroup.refreshRooms();
                chatGroup.getSyncer().getVirtualGifts().setCategories(chatGroup.getStorage().getSessionStore());
                resetCache(chatGroup);
                ChatGroup.registerGroup(groupName, chatGroup);
                String s = "Start chat group: " + groupName;
                // The start message is queued for asynchronous logging rather than written at
                // once.
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), s, 1));
                return true;
            }
        } catch (Throwable e) {
            // rethrow never returns, because it throws the original Throwable. The throw keyword
            // here exists only to satisfy the compiler's reachability and return checks.
            throw rethrow(e);
        }
    }

    public void loadDateFormatter(ChatGroup chatGroup, Message2 settingsElement) {
        // The formatter is built from the server-wide time zone fields on ServerBootstrap2, not
        // from anything in the group's settings.
        chatGroup.setOwner(new TimeZoneDateFormatter(ServerBootstrap2.serverTimeZone, ServerBootstrap2.timeZoneId));
    }

    /**
     * Does nothing by default; initGroup calls it once per group before any resource or config is
     * loaded, and a subclass may override it.
     */
    public void beforeInit(ChatGroup chatGroup) {
    }

    public void initServerResources(ChatGroup chatGroup) {
        // The IP filter and the shutdown flag are copied from ServerBootstrap2 at init time, and
        // any stored credentials are cleared before the config is loaded.
        chatGroup.setIpFilter(ServerBootstrap2.getIpFilter());
        chatGroup.setShutdownRequested(ServerBootstrap2.shutdownRequested);
        chatGroup.getCredentials().clear();
    }

    /**
     * Start the default chat group.
     */
    public void startServer() {
        try {

            // The group named "default" is fetched from the event bus and passed to initGroup. A
            // null result makes initGroup throw, which lands in the catch below.
            ChatGroup chatGroup = ServerBootstrap2.getEventBus().getGroup("default");
            initGroup(chatGroup);
            // When SystemInfo.defaultLevel equals 3, the method returns before the "Init the chat
            // server" log entry is queued.
            if (SystemInfo.defaultLevel == 3) {
                return;
            }

            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Init the chat server", 3));
        } catch (Exception e) {
            String s = "Start chat server failed: " + e;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), s, 2));
            System.out.println(s);
            DelayedExit.exitAfterDelay();
        }
    }

    public static void loadHandWritingSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        // Same shape as the custom-avatar loader: if the module is enabled in the file but the
        // license's isSound() is false, the method warns and returns, leaving the room store as it
        // was.
        final Message2 handWrittingElement = settingsElement.findChild("hand-writing");
        boolean enableWriteBoard = handWrittingElement.getField("enable").getType().equalsIgnoreCase("on");
        if (!chatGroup.getServerConfig().getLicense().isSound() && enableWriteBoard) {
            System.out.println("Warning: You don't have the hand writing module --  " + chatGroup.getGroupName());
            return;
        }
        chatGroup.getRoomStore().setEnabled(enableWriteBoard);

    }

    /**
     * The defaults below are used whenever neither lobby nor private transfer is on after the
     * license check; the remaining fields are parsed only when at least one of the two is on.
     */
    public static void loadImageTransferSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        final Message2 imageTransferElement = settingsElement.findChild("image-transfer");
        boolean enableImageTransferLobby = false;
        boolean enableImageTransferChat = false;
        String uploadURL = "";
        String downloadURL = "";
        int maxUploadSize = 1024;
        int imageWidth = 200;
        int imageHeight = 200;
        boolean allowGuest = true;
        boolean autoLoadImage = false;
        enableImageTransferLobby = imageTransferElement.getField("enableLobby").getType().equalsIgnoreCase("ON");
        enableImageTransferChat = imageTransferElement.getField("enablePrivate").getType().equalsIgnoreCase("ON");
        // If the license's isIgnored() is false, both switches are forced off, which also skips
        // parsing the remaining fields.
        if (!chatGroup.getServerConfig().getLicense().isIgnored() && (enableImageTransferLobby || enableImageTransferChat)) {
            enableImageTransferLobby = false;
            enableImageTransferChat = false;
            System.out.println("Warning: You don't have the image transfer module --  " + chatGroup.getGroupName());
        }
        if (enableImageTransferLobby || enableImageTransferChat) {
            uploadURL = imageTransferElement.getField("uploadURL").getType();
            downloadURL = imageTransferElement.getField("downloadURL").getType();
            // The field name maxUPLoadSize must match the configuration exactly, since these
            // lookups are case-sensitive as written.
            maxUploadSize = Integer.parseInt(imageTransferElement.getField("maxUPLoadSize").getType());
            imageWidth = Integer.parseInt(imageTransferElement.getField("imageWidth").getType());
            imageHeight = Integer.parseInt(imageTransferElement.getField("imageHeight").getType());
            allowGuest = imageTransferElement.getField("allowGuest").getType().equalsIgnoreCase("On");
            autoLoadImage = imageTransferElement.getField("autoLoadImage").getType().equalsIgnoreCase("On");
        }
        // A new UploadSettings replaces the history object on every load. Its constructor takes
        // allowGuest before the width and height, so the argument order differs from the order in
        // which the fields are read above.
        chatGroup.setHistory(new UploadSettings(enableImageTransferLobby, enableImageTransferChat, uploadURL, downloadURL, maxUploadSize, allowGuest, imageWidth, imageHeight, autoLoadImage));

    }

    /**
     * Load Invite External Friends Module
     */
    public static void loadImFriendsInvitationSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        // If the module is enabled in the file but the license's isAway() is false, the method
        // warns and returns without replacing the group's invitation settings.
        final Message2 invitationSettings = settingsElement.findChild("im-friends-invitation");
        boolean enable = invitationSettings.getField("enable").getType().equalsIgnoreCase("on");
        if (!chatGroup.getServerConfig().getLicense().isAway() && enable) {
            System.out.println("Warning: You don't have the im friends invitation module  --  " + chatGroup.getGroupName());
            return;
        }

        boolean email = invitationSettings.getField("email").getType().equalsIgnoreCase("on");
        boolean im = invitationSettings.getField("im").getType().equalsIgnoreCase("on");
        String invitationMsg = invitationSettings.getField("msg").getType();
        String subject = invitationSettings.getField("subject").getType();
        String content = invitationSettings.getField("content").getType();
        String url = invitationSettings.getField("url").getType();
        // openMode is a fixed literal and is never read from the configuration.
        String openMode = "msn";
        String webServiceUrl = invitationSettings.getField("webservice").getType();
        // invitationTimeInterval is parsed as a long and stored through setTimeoutMillis; a
        // non-numeric value throws NumberFormatException.
        long interval = Long.parseLong(invitationSettings.getField("invitationTimeInterval").getType());
        // A fresh AppSettings is built on every load. loadKeys runs before the setters, and the
        // object replaces the group's earlier invitation settings only at the end.
        AppSettings imFriendsInvitation = new AppSettings();
        imFriendsInvitation.loadKeys();

        imFriendsInvitation.setEnabled(enable);
        imFriendsInvitation.setEmailEnabled(email);
        imFriendsInvitation.setImEnabled(im);
        imFriendsInvitation.setMessage(invitationMsg);
        imFriendsInvitation.setSubject(subject);
        imFriendsInvitation.setContent(content);
        imFriendsInvitation.setProtocol(openMode);
        imFriendsInvitation.setUrl(url);
        imFriendsInvitation.setWebServiceUrl(webServiceUrl);
        imFriendsInvitation.setTimeoutMillis(interval);
        chatGroup.setInvitationSettings(imFriendsInvitation);
    }

    /**
     * 加载集成数据库配置
     *
     * @param chatGroup group object
     * @param rootElement group configuration
     * @return load result
     */
    public static boolean loadDatabaseSettings(ChatGroup chatGroup, Message2 rootElement) {
        // Returns true only when the integrated-database mode is valid and, for the pooled kinds,
        // a test connection succeeds. Any Exception is logged and turned into false, which
        // loadGroupConfig in turn turns into an init failure. The modes are set as follows: NONE
        // 0, mysql 1, oracle 2, common 3, URL 4, odbc 5 and None-URL 8.
        boolean result = false;
        try {
            //check setting
            String otherModule = rootElement.findChild("integrated-other-database").getType().toUpperCase();
            final Message2 authElement = rootElement.findChild("auth-url");
            // The auth URL and charset are stored before the mode is examined, so they are set
            // even when the database part later fails.
            chatGroup.setAuthUrl(authElement.getType());
            String charset = authElement.getField("charset").getType();
            chatGroup.setCharset(charset);
            //load database
            if (otherModule.equalsIgnoreCase("NONE")) {
                chatGroup.setDatabaseMode(0);
                result = true;
            } else if (otherModule.equalsIgnoreCase("URL")) {
                // The encoded result is discarded. The call only checks that the charset is
                // supported, because URLEncoder.encode throws UnsupportedEncodingException for an
                // unknown charset name, and the catch below then returns false.
                URLEncoder.encode("test", charset);
                chatGroup.setDatabaseMode(4);
                result = true;
            } else if (otherModule.equalsIgnoreCase("None-URL")) {
                URLEncoder.encode("test", charset);
                chatGroup.setDatabaseMode(8);
                result = true;
            } else {
                ConnectionPoolConfig databaseConfig = null;
                if (otherModule.equalsIgnoreCase("mysql")) {
                    chatGroup.setDatabaseMode(1);
                    databaseConfig = new UrlDatabaseMode(chatGroup.getStorage());
                } else if (otherModule.equalsIgnoreCase("oracle")) {
                    chatGroup.setDatabaseMode(2);
                    databaseConfig = new OracleDatabaseConfig(chatGroup.getStorage());
                } else if (otherModule.equalsIgnoreCase("common")) {
                    chatGroup.setDatabaseMode(3);
                    databaseConfig = new JdbcConnectionPool(chatGroup.getStorage());
                } else if (otherModule.equalsIgnoreCase("odbc")) {
                    chatGroup.setDatabaseMode(5);
                    databaseConfig = new ScriptDatabaseMode(chatGroup.getStorage());
                }
                // The pool alias joins the group name with a random UUID, so a new pool never
                // shares its alias with the one it may replace.
                databaseConfig.setAlias(chatGroup.getGroupName() + "-" + UUID.randomUUID().toString());
                // buildUrl(true) is called on the config, and its result is stored back as that
                // config's URL before the pool is created from it.
                databaseConfig.setUrl(databaseConfig.buildUrl(true));
                ProxoolConnectionPool pool = DbPoolFactory.create(databaseConfig);
                // The old pool is closed and replaced only after the new one passes
                // testConnection(true). On failure the new pool is closed, the old one stays in
                // use, and the method returns false.
                if (pool.testConnection(true)) {
                    if (chatGroup.getStorage().getConfig().getDbConfig() != null) {
                        chatGroup.getStorage().getConfig().getDbConfig().closePool();
                    }
                    chatGroup.getStorage().getConfig().setDatabase(pool);
                    result = true;
                } else {
                    pool.closePool();
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "init integrated database configuration error: " + e, 2));
            result = false;
        }
        return result;
    }

    /**
     * Invisible Admin Settings
     */
    public static void loadInvisibleAdminSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        // If the license's isHidden() is false, an enabled invisible-admin switch is forced off
        // with a warning, and the notifier always receives the final value.
        boolean enable = settingsElement.findChild("invisible-admin").getField("enable").getType().toUpperCase().equals("ON");
        if (!chatGroup.getServerConfig().getLicense().isHidden() && enable) {
            enable = false;
            System.out.println("Warning: You don't have the invisible admin module --  " + chatGroup.getGroupName());
        }
        chatGroup.getNotifier().setEnabled(enable);
    }

    public static void loadLiveShowSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        // If the module is enabled in the file but the license's isAuthenticated() is false, the
        // method warns and returns, leaving the invite manager unchanged.
        final Message2 liveShowSettings = settingsElement.findChild("live-show");
        boolean enable = liveShowSettings.getField("enable").getType().equalsIgnoreCase("on");
        if (!chatGroup.getServerConfig().getLicense().isAuthenticated() && enable) {
            System.out.println("Warning: You don't have the live show module --  " + chatGroup.getGroupName());
            return;
        }
        chatGroup.getInviteManager().setEnabled(enable);
    }

    /**
     * Set logo
     */
    public static void loadLogoSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        // The href and src values are stored as the logo link and image without trimming or
        // checking.
        Message2 logoSettings = settingsElement.findChild("logo");
        String linkURL = null;
        String imageURL = null;
        linkURL = logoSettings.getField("href").getType();
        imageURL = logoSettings.getField("src").getType();
        chatGroup.setLogoLink(linkURL);
        chatGroup.setLogoImage(imageURL);
    }

    public static void loadLogSettings(ChatGroup chatGroup, Message2 settingsElement) {
        //set log time, days to milliseconds.
        long keepTimes = Long.parseLong(settingsElement.findChild("Logs").getField("keepTimes").getType()) * 1000L * 60L * 60L * 24L;
        
        //get group logs type.
        Message2 logsSettings = settingsElement.findChild("Logs");
        final Message2 groupLogsElement = logsSettings.findChild("group-logs");
        // The group log type and the message log type are read as ints; each setType call below
        // takes one of these values.
        int logerType = Integer.parseInt(groupLogsElement.getField("type").getType());
        
        //check messageLogs.
        final Message2 messageLogsElement = logsSettings.findChild("message-logs");
        int messageType = Integer.parseInt(messageLogsElement.getField("type").getType());

        final Message2 publicMessageElement = messageLogsElement.findChild("public-message");
        boolean enablePublicLogs = publicMessageElement.getField("enable").getType().equalsIgnoreCase("On");
        String exportPath = publicMessageElement.getField("exportPath").getType();
        // A non-empty export path is normalized through ServerBootstrap2.normalizePath and written
        // back into the tree, so the saved config carries the normalized form.
        if (exportPath.length() > 0) {
            exportPath = ServerBootstrap2.normalizePath(exportPath);
            publicMessageElement.putField("exportPath", exportPath);
        }
        String chatRoomURL = publicMessageElement.getField("url").getType();
        // Exactly one trailing slash is removed, so "/logs/" becomes "/logs" but "/logs//" becomes
        // "/logs/". The trimmed URL is also written back into the tree.
        if (chatRoomURL.length() > 0 && chatRoomURL.substring(chatRoomURL.length() - 1).equals("/")) {
            chatRoomURL = chatRoomURL.substring(0, chatRoomURL.length() - 1);
            publicMessageElement.putField("url", chatRoomURL);
        }
        boolean viewMode = publicMessageElement.getField("button").getType().equalsIgnoreCase("on");
        final Message2 privateMessageElement = messageLogsElement.findChild("private-message");
        boolean enablePrivateLogs = privateMessageElement.getField("enable").getType().equalsIgnoreCase("on");
        String exportPrivatePath = privateMessageElement.getField("exportPath").getType();
        if (exportPrivatePath.length() > 0) {
            exportPrivatePath = ServerBootstrap2.normalizePath(exportPrivatePath);
            privateMessageElement.putField("exportPath", exportPrivatePath);
        }
        boolean separateByRoom = privateMessageElement.getField("separateByRoom").getType().equalsIgnoreCase("on");
        //logs config
        chatGroup.getLimiter().setType(logerType);
        chatGroup.getLimiter().setKeepTime(keepTimes);
        //log cache config
        chatGroup.getEventFilter().setType(messageType);
        chatGroup.getEventFilter().setKeepTime(keepTimes);
        chatGroup.getEventFilter().setPublicLogsEnabled(enablePublicLogs);
        chatGroup.getEventFilter().setExportPath(exportPath);
        chatGroup.getEventFilter().setChatRoomUrl(chatRoomURL);
        chatGroup.getEventFilter().setViewMode(viewMode);
        chatGroup.getEventFilter().setPrivateLogsEnabled(enablePrivateLogs);
        chatGroup.getEventFilter().setPrivateExportPath(exportPrivatePath);
        chatGroup.getEventFilter().setSeparateByRoom(separateByRoom);
    }

    /**
     * Moderated chat Settings
     */
    public static void loadModeratedChatSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // If the license's isLocked() is false, moderated chat is forced off with a warning before
        // the room settings are updated.
        boolean enable = settingsElement.findChild("moderated-chat").getField("enable").getType().toUpperCase().equals("ON");
        if (!chatGroup.getServerConfig().getLicense().isLocked() && enable) {
            enable = false;
            System.out.println("Warning: You don't have the moderated chat module --  " + chatGroup.getGroupName());
        }
        chatGroup.getRoomSettings().setEnabled(enable);
    }

    /**
     * Muted User Settings
     */
    public static void loadMuteSettings(ChatGroup chatGroup, Message2 settingsElement) {
        // A new IdleTimeoutConfig replaces the group's security object on every load; timeout is
        // parsed as a long and passed on unchanged.
        IdleTimeoutConfig muted = new IdleTimeoutConfig();
        final Message2 element = settingsElement.findChild("mute");
        muted.setEnabled(element.getField("enable").getType().equalsIgnoreCase("on"));
        muted.setAutoMute(element.getField("autoMute").getType().equalsIgnoreCase("on"));
        muted.setTimeout(Long.parseLong(element.getField("timeout").getType()));
        chatGroup.setSecurity(muted);
    }

    /**
     * Forum and CMS Post Notifier Settings
     */
    static void loadNewPostNotifierSettings(final ChatGroup chatGroup, Message2 settingsElement) {
        // If the module is enabled in the file but the license's isSubscribed() is false, the
        // method warns and returns before the idle timer is touched.
        final Message2 newPostNotifierSettings = settingsElement.findChild("new-post-notifier");
        boolean enable = newPostNotifierSettings.getField("enable").getType().equalsIgnoreCase("on");

        if (!chatGroup.getServerConfig().getLicense().isSubscribed() && enable) {
            System.out.println("Warning: You don't have the forum and cms post notifier module --  " + chatGroup.getGroupName());
            return;
        }

        int postFrequencyLimit = Integer.parseInt(newPostNotifierSettings.getField("postFrequencyLimit").getType());
        chatGroup.getIdleTimer().setEnabled(enable);
        chatGroup.getIdleTimer().setPostFrequencyLimit(postFrequencyLimit);

        // Unlike the data-api lists, this host list is cleared before being rebuilt, so a reload
        // replaces its entries rather than appending to them.
        chatGroup.getIdleTimer().getAllowList().clearHosts();

        Message2 allowAccessElement = newPostNotifierSettings.findChild("allow-access-from");
        String password = allowAccessElement.getField("password").getType();
        chatGroup.getIdleTimer().setPassword(password);
        for (Message2 ruleElement : (List<Message2>) allowAccessElement.getChildren()) {
            // Each host rule is trimmed before addHost, and a value that addHost cannot resolve
            // ends the whole load.
            String ruleType = ruleElement.getType().trim();
            try {
                chatGroup.getIdleTimer().getAllowList().addHost(ruleType);
            } catch (UnknownHostException e) {
                // as for the server api hosts, an unknown host aborts the load
                throw rethrow(e);
            }
        }
    }

    /**
     * 服务器API
     *
     * @param chatGroup 聊天室对象
     * @param settingsElement
     */
    private static void loadServerApiSettings(ChatGroup chatGroup, Message2 settingsElement) throws UnknownHostException {
        // A missing enable field is inserted as "On", so the server API defaults to enabled and
        // the saved config gains the field. Allowed addresses are added to the group without
        // clearing earlier ones.
        Message2 resDoc = settingsElement.findChild("server-api");
        String authPassword = null;
        if (resDoc.getField("enable") == null) {
            resDoc.putField("enable", "On");
        }
        boolean enable = resDoc.getField("enable").getType().toUpperCase().equals("ON");
        if (enable) {
            authPassword = resDoc.findChild("auth-password").getType();
            Message2 pushElement = resDoc.findChild("allow-access-from");
            for (Message2 ruleElement : (List<Message2>) pushElement.getChildren()) {
                String ruleType = ruleElement.getType();
                if (!ruleType.equals("*")) {
                    // The result of getByName is discarded. The call only makes an unresolvable
                    // rule throw UnknownHostException, which this method declares; "*" skips the
                    // lookup and is added as is.
                    InetAddress.getByName(ruleType);
                }
                chatGroup.addAllowedAddress(ruleType);
            }
            chatGroup.setApiPassword(authPassword);
        }
        chatGroup.setServerApiEnabled(enable);
    }

    /**
     * 加载群组配置文件
     *
     * @param chatGroup Chat Group object
     * @param rootElement xml file configuration
     */
    public final void loadGroupConfig(ChatGroup chatGroup, Message2 rootElement) {
        // The order of calls matters: the general and log settings come first, the database must
        // load or the group fails, and the users are loaded before the module settings. Module
        // switches come from the "Modules" child, all other settings from the root.
        // loadUpgradeMembershipSettings must run before loadUserGroups, whose addMembershipGroups
        // reads the membership registry.
        try {
            loadGeneralSettings(chatGroup, rootElement);
            loadLogSettings(chatGroup, rootElement);
            loadDateFormatter(chatGroup, rootElement);
            if (!loadDatabaseSettings(chatGroup, rootElement)) {
                throw new Exception("init group " + chatGroup.getGroupName()
                        + " failed , database configuration error");
            }
            loadUsers(chatGroup, rootElement);
            //robot
            final Message2 robotElement = rootElement.findChild("robot-message");
            final boolean robotEnable = robotElement.getField("enable").getType().equalsIgnoreCase("on");
            chatGroup.setRobotEnabled(robotEnable);
            loadFilterWordSettings(chatGroup, rootElement);
            //load group modules.
            Message2 moduleElement = rootElement.findChild("Modules");
            loadModeratedChatSettings(chatGroup, moduleElement);
            loadChangeNickSettings(chatGroup, moduleElement);
            loadInvisibleAdminSettings(chatGroup, moduleElement);
            // Encrypt-message is handled inline with the same pattern as the other module loaders:
            // if the license's isMuted() is false, an enabled switch is forced off with a warning.
            boolean enable = moduleElement.findChild("encrypt-message").getField("enable").getType().toUpperCase().equals("ON");
            if (!chatGroup.getServerConfig().getLicense().isMuted() && enable) {
                enable = false;
                System.out.println("Warning: You don't have the encrypt message module --  " + chatGroup.getGroupName());
            }
            chatGroup.getCommandRouter().setEnabled(enable);
            loadEventChatSettings(chatGroup, moduleElement);
            loadAudioVideoSettings(chatGroup, moduleElement);
            loadImageTransferSettings(chatGroup, moduleElement);
            loadWhiteBoardSettings(chatGroup, moduleElement);
            loadFlashMediaServerSettings(chatGroup, moduleElement);
            loadFriendListSettings(chatGroup, moduleElement);
            loadVisualAvatarChatSettings(chatGroup, moduleElement);
            loadFileTransferSettings(chatGroup, moduleElement);
            loadHandWritingSettings(chatGroup, moduleElement);
            loadImFriendsInvitationSettings(chatGroup, moduleElement);
            loadLiveShowSettings(chatGroup, moduleElement);
            // Forum and CMS Post Notifier Settings
            loadNewPostNotifierSettings(chatGroup, moduleElement);
            //custom avatar
            loadCustomAvatarSettings(chatGroup, moduleElement);
            loadServerApiSettings(chatGroup, rootElement);
            loadLogoSettings(chatGroup, rootElement);
            final Message2 downwardElement = rootElement.findChild("downward-compatibility");
            final boolean downwardEnable = downwardElement.getField("enable").getType().equalsIgnoreCase("on");
            chatGroup.setDownwardCompatible(downwardEnable);
            loadDataApiSettings(chatGroup, rootElement);
            loadMuteSettings(chatGroup, rootElement);
            //affiliate
            Message2 paleo = rootElement;
            Message2 stageElement = paleo.findChild("affiliate");
            ServerOptions actpar = null;

            if (null != stageElement) {
                boolean enable5 = stageElement.getField("enable").getType().equalsIgnoreCase("on");
                String id = stageElement.getField("id").getType();
                String adwords = stageElement.getField("adwords").getType();

                actpar = new ServerOptions();
                actpar.setEnabled(enable5);
                actpar.setTitle(id);
                actpar.setMessage(adwords);
            }
            if (null == actpar) {
                actpar = new ServerOptions();
                actpar.setTitle("1");
                actpar.setMessage("Add a chat room to your website like this!");
                actpar.setEnabled(false);
                stageElement = AffiliateXmlBuilder.toAffiliateElement(actpar);
                paleo.addChild(stageElement);
            }
            chatGroup.setEventHandler(actpar);

            //是否只从本地数据库检查用户名重复
            final Message2 nameCheckFromDbElement = rootElement.findChild("duplicate-name-check-from-db");
            final boolean nameCheckFromDb = nameCheckFromDbElement.getField("enable").getType().equalsIgnoreCase("on");
            // The duplicate-name-check-from-db switch is stored through setMuted.
            chatGroup.setMuted(nameCheckFromDb);


            Message2 tenElement = rootElement;

            //加载livehelp配置
            Message2 twente = tenElement.findChild("livehelp");
            Message2 op = twente.findChild("operator");
            Message2 de = twente.findChild("department");

            // The callback object is filled from the livehelp element and then cast to
            // LiveHelpSettings for the operators and departments, so it must be of that type or a
            // ClassCastException ends the load.
            XmlUtil.loadLiveHelp(twente, chatGroup.getCallback());
            XmlUtil.loadOperators(op, (LiveHelpSettings) chatGroup.getCallback());
            XmlUtil.loadDepartments(de, (LiveHelpSettings) chatGroup.getCallback());
            // the web messenger settings that WebMessengerConnector saves
            XmlUtil.loadWebMessenger(tenElement.findChild("webmessenger"), chatGroup.getDriver());

            loadGameSettings(chatGroup, rootElement);

            Message2 forkElement = rootElement;

            final Message2 clientElement = forkElement.findChild("client");
            // documentRoot is trimmed. An empty value falls back to getDefaultDocumentRoot, which
            // subclasses may override; a non-empty value is normalized through
            // ServerBootstrap2.normalizePath.
            String filePath = clientElement.getField("documentRoot").getType().trim();
            if (filePath.length() > 0) {
                filePath = ServerBootstrap2.normalizePath(filePath);
            } else {
                filePath = this.getDefaultDocumentRoot(chatGroup);
            }
            chatGroup.getMediaHandler().setDocumentRoot(filePath);
            // The ad settings are read from the client element, which must contain an "ad" child.
            loadAdSettings(chatGroup, clientElement);

            Message2 countElement = rootElement;
            //integrated user data
            Message2 ui = countElement.findChild("integrated-user-data");
            // The integrated-user-data switch, URL and charset configure the session store as
            // given.
            chatGroup.getSessionStore().setEnabled(ui.getField("enable").getType().equalsIgnoreCase("on"));
            chatGroup.getSessionStore().setUrl(ui.getField("url").getType());
            chatGroup.getSessionStore().setCharset(ui.getField("charset").getType());
            loadUpgradeMembershipSettings(chatGroup, rootElement);

            Message2 jElement = rootElement;

            Message2 newWaveElement = jElement.findChild("moderator-room-setting");
            chatGroup.getDatabase().setEnabled(newWaveElement.getField("enable").getType().equalsIgnoreCase("on"));

            // max-connections-per-ip is optional; when it is missing, setMaxDuplicates is not
            // called and the earlier value stays.
            final Message2 limitElement = rootElement.findChild("max-connections-per-ip");
            if (limitElement != null) {
                chatGroup.setMaxDuplicates(Integer.parseInt(limitElement.getType()));
            }

            //load virtual currency.
            loadVirtualCurrencySettings(chatGroup, rootElement);
            //load pay per minute.

            final Message2 payPerMinuteElement = rootElement.findChild("pay-per-mintues");
            // The element name is looked up as "pay-per-mintues", spelled as written here. When
            // the module is enabled but the license's isDeleted() is false, only a warning is
            // printed and nothing is set, not even a disabled flag; otherwise the switch and every
            // master audio-video field are applied.
            final boolean enablePayPerMinute = payPerMinuteElement.getField("enable").getType().equalsIgnoreCase("on");
            if (!chatGroup.getServerConfig().getLicense().isDeleted() && enablePayPerMinute) {
                System.out.println("Warning: You don't have the pay per minute module --  " + chatGroup.getGroupName());
            } else {
                chatGroup.getSyncer().getPayPerMinute().setEnabled(enablePayPerMinute);
                final Message2 masterAVElement = payPerMinuteElement.findChild("master-audio-video");
                chatGroup.getSyncer().getPayPerMinute().getMasterAudioVideo().setAudioEnabled(masterAVElement.getField("audio").getType().equalsIgnoreCase("on"));
                chatGroup.getSyncer().getPayPerMinute().getMasterAudioVideo().setVideoEnabled(masterAVElement.getField("video").getType().equalsIgnoreCase("on"));
                chatGroup.getSyncer().getPayPerMinute().getMasterAudioVideo().setCustomSize(masterAVElement.getField("customSize").getType().equalsIgnoreCase("on"));
                chatGroup.getSyncer().getPayPerMinute().getMasterAudioVideo().setCaptureWidth(Integer.parseInt(masterAVElement.getField("captureWidth").getType()));
                chatGroup.getSyncer().getPayPerMinute().getMasterAudioVideo().setCaptureHeight(Integer.parseInt(masterAVElement.getField("captureHeight").getType()));
                chatGroup.getSyncer().getPayPerMinute().getMasterAudioVideo().setCustomQuality(masterAVElement.getField("customQuality").getType().equalsIgnoreCase("on"));
                chatGroup.getSyncer().getPayPerMinute().getMasterAudioVideo().setFps(Integer.parseInt(masterAVElement.getField("fps").getType()));
                chatGroup.getSyncer().getPayPerMinute().getMasterAudioVideo().setOutgoingBandwidth(Integer.parseInt(masterAVElement.getField("outgoingBandwidth").getType()));
                chatGroup.getSyncer().getPayPerMinute().getMasterAudioVideo().setQuality(Integer.parseInt(masterAVElement.getField("quality").getType()));
            }

            //加载虚拟礼物
            Message2 Plaza = rootElement;
            // The virtual-gifts switch, credits base, auto-play defaults and loop type are read
            // from one element, with the credits base parsed as a long.
            Message2 maxPrincipalityElement = Plaza.findChild("virtual-gifts");
            chatGroup.getSyncer().getVirtualGifts().setEnabled(maxPrincipalityElement.getField("enable").getType().equalsIgnoreCase("on"));
            chatGroup.getSyncer().getVirtualGifts().setCreditsBase(Long.parseLong(maxPrincipalityElement.getField("giftPlayTimesCreditsBaseValue").getType()));
            chatGroup.getSyncer().getVirtualGifts().setAutoPlayGiftToOther(maxPrincipalityElement.getField("defaultAutoPlayGiftToOther").getType().equalsIgnoreCase("on"));
            chatGroup.getSyncer().getVirtualGifts().setAutoPlayGiftToMe(maxPrincipalityElement.getField("defaultAutoPlayGiftToMe").getType().equalsIgnoreCase("on"));
            chatGroup.getSyncer().getVirtualGifts().setLoopType(Integer.parseInt(maxPrincipalityElement.getField("defaultGiftLoopType").getType()));

            //加载用户组相关的权限
            loadUserGroups(chatGroup, rootElement);
            //load social connet
            loadSocialConnectSettings(chatGroup, rootElement);
            //加载自定义房间LOGO
            Message2 logoelement = rootElement;
            Message2 roomLogoElement = logoelement.findChild("custom-room-logo");
            // applySettings runs after all four custom-room-logo values are set on the
            // authenticator.
            chatGroup.getAuthenticator().setEnabled(roomLogoElement.getField("enable").getType().equalsIgnoreCase("on"));
            chatGroup.getAuthenticator().setUploadUrl(roomLogoElement.getField("uploadURL").getType());
            chatGroup.getAuthenticator().setDownloadUrl(roomLogoElement.getField("downloadURL").getType());
            chatGroup.getAuthenticator().setMaxFileSize(Integer.parseInt(roomLogoElement.getField("maxFileSize").getType()));
            chatGroup.getAuthenticator().applySettings();
            Message2 videoElement = rootElement;
            //视频截图
            Message2 video = videoElement.findChild("video-screenshot");
            // For video-screenshot, applySettings runs after the switch, interval and URLs but
            // before the width and height are set.
            chatGroup.getRateTracker().setEnabled(video.getField("enable").getType().equalsIgnoreCase("on"));
            chatGroup.getRateTracker().setInterval(Long.parseLong((video.getField("interval").getType())));
            chatGroup.getRateTracker().setUploadUrl(video.getField("uploadURL").getType());
            chatGroup.getRateTracker().setDownloadUrl(video.getField("downloadURL").getType());
            chatGroup.getRateTracker().applySettings();
            chatGroup.getRateTracker().setWidth(Integer.parseInt(video.getField("width").getType()));
            chatGroup.getRateTracker().setHeight(Integer.parseInt(video.getField("height").getType()));

            //多地登陆 
            boolean muliLocEnable= rootElement.findChild("allow-multi-login").getField("enable").getType().equalsIgnoreCase("on")?true:false;   
            // allow-multi-login is read with the same case-insensitive "on" test as the other
            // switches.
            chatGroup.setMultiLoginAllowed(muliLocEnable);
            
            //Room List
            loadRoomListSettings(chatGroup, rootElement);
        } catch (Throwable e) {
            // Same pass-through as in initGroup: any failure in a loader leaves unchanged and
            // unwrapped.
            throw rethrow(e);
        }
    }

    private static void loadSocialConnectSettings(ChatGroup chatGroup, Message2 globalSettings) {
        // Only children whose lowercased name appears in OAuthProviders.providerNames become
        // providers; other children are skipped. The mapping is apiKey to url, apiSecret to type,
        // mode to index and the optional follow to path. Providers are added without clearing
        // earlier ones.
        Message2 socialConnectModuleElement = globalSettings.findChild("social-connect");
        chatGroup.getRoomBuilder().setEnabled(socialConnectModuleElement.getField("enable").getType().equalsIgnoreCase("on"));
        chatGroup.getRoomBuilder().setDomain(socialConnectModuleElement.getField("domain").getType().trim());
        chatGroup.getRoomBuilder().setAutoPopupInvitePanel(socialConnectModuleElement.getField("autoPopupInviteFriendsPanel").getType().equalsIgnoreCase("on"));
        for (Message2 providerElement : (List<Message2>) socialConnectModuleElement.getChildren()) {
            ResourceEntry provider = new ResourceEntry();
            String providerName = providerElement.getName();
            if (OAuthProviders.providerNames.contains(providerName.toLowerCase())) {
                provider.setName(providerName);
                boolean enable = providerElement.getField("enable").getType().equalsIgnoreCase("on");
                provider.setEnabled(enable);
                provider.setUrl(providerElement.getField("apiKey").getType());
                provider.setType(providerElement.getField("apiSecret").getType());
                provider.setIndex(Integer.parseInt(providerElement.getField("mode").getType()));
                if (providerElement.getField("follow") != null) {
                    provider.setPath(providerElement.getField("follow").getType());
                }
                chatGroup.getRoomBuilder().addProvider(provider);
            }
        }
    }

    private static void loadUpgradeMembershipSettings(ChatGroup chatGroup, Message2 globalSettings) {
        try {
            // The membership registry is cleared and then rebuilt from the children of
            // upgrade-membership. monthlyCredits is trimmed and parsed as a long and stored only
            // when it is positive, so 0 or a negative value leaves lastActive at its default.
            // description is optional.
            Message2 upgradeMembershipModuleElement = globalSettings.findChild("upgrade-membership");
            chatGroup.getSyncer().getMembership().setEnabled(upgradeMembershipModuleElement.getField("enable").getType().equalsIgnoreCase("on"));
            chatGroup.getSyncer().getMembership().clear();
            for (final Message2 element : (List<Message2>) upgradeMembershipModuleElement.getChildren()) {
                String userGroupName = element.getName();
                // If CaseInsensitiveName.isAdminOrBlank reports the name, loading fails with an exception
                // instead of skipping the entry.
                if (CaseInsensitiveName.isAdminOrBlank(userGroupName)) {
                    throw new Exception("user group has exist ");
                }
                CaseInsensitiveName userGroup = new CaseInsensitiveName(userGroupName);
                long monthlyCredits = Long.parseLong(element.getField("monthlyCredits").getType().trim());
                if (monthlyCredits > 0) {
                    userGroup.setLastActive(monthlyCredits);
                }
                if (element.getField("description") != null) {
                    userGroup.setLabel(element.getField("description").getType());
                }
                chatGroup.getSyncer().getMembership().register(userGroup);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void loadUserGroups(ChatGroup chatGroup, Message2 globalSettings) {
        // Each child names a group in its "name" field. An existing group is reused and its
        // permissions overwritten, while an unknown name creates and registers a new group. The
        // fields read unconditionally must be present, including enableSystemMangement and
        // enableIntegrate123LiveHelp, spelled as written here.
        Message2 userGroupsElement = globalSettings.findChild("user-groups");
        for (final Message2 element : (List<Message2>) userGroupsElement.getChildren()) {
            final String userGroup = element.getField("name").getType();
            CaseInsensitiveKey group = null;
            if (chatGroup.getStatsCollector().hasGroup(userGroup)) {
                group = chatGroup.getStatsCollector().getGroup(userGroup);
            } else {
                group = new CaseInsensitiveKey(userGroup);
                chatGroup.getStatsCollector().addGroup(group);
            }
            final Message2 userPermissionElement = element.findChild("user-permission");
            group.getPermission().setEnableLicenseInfo(userPermissionElement.getField("enableLicenseInfo").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableCodeGenerator(userPermissionElement.getField("enableCodeGenerator").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableBasicSettings(userPermissionElement.getField("enableBasicSettings").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableRoomSettings(userPermissionElement.getField("enableRoomSettings").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableSystemSettings(userPermissionElement.getField("enableSystemSettings").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableUserManagement(userPermissionElement.getField("enableUserManagement").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableModuleSettings(userPermissionElement.getField("enableModuleSettings").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableSystemManagement(userPermissionElement.getField("enableSystemMangement").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableGameSetting(userPermissionElement.getField("enableGameSetting").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableIntegrateLiveHelp(userPermissionElement.getField("enableIntegrate123LiveHelp").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableAffiliate(userPermissionElement.getField("enableAffiliate").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableSubmitTicket(userPermissionElement.getField("enableSubmitTicket").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableFamilySoftware(userPermissionElement.getField("enableFamilySoftware").getType().equalsIgnoreCase("on"));
            group.getPermission().setEnableMonitorPanel(userPermissionElement.getField("enableMonitorPanel").getType().equalsIgnoreCase("on"));
            group.getPermission().setParticipateRoomsLimit(Integer.parseInt(userPermissionElement.getField("participateRoomsLimit").getType()));
            // The fields from here on are optional. When one is missing, the permission keeps its
            // current value, which for a reused group is whatever an earlier load set.
            if (userPermissionElement.getField("enableCustomAvatar") != null) {

                group.getPermission().setEnableCustomAvatar(userPermissionElement.getField("enableCustomAvatar").getType().equalsIgnoreCase("on"));
            }
            if (userPermissionElement.getField("enableVirtualCurrency") != null) {
                group.getPermission().setEnableVirtualCurrency(userPermissionElement.getField("enableVirtualCurrency").getType().equalsIgnoreCase("on"));
            }
            if (userPermissionElement.getField("enableSocialConnect") != null) {
                group.getPermission().setEnableSocialConnect(userPermissionElement.getField("enableSocialConnect").getType().equalsIgnoreCase("on"));
            }
            if (userPermissionElement.getField("maxKickTimesPerDay") != null) {
                group.getPermission().setMaxKickTimesPerDay(Integer.parseInt(userPermissionElement.getField("maxKickTimesPerDay").getType()));
            }
            if (userPermissionElement.getField("maxMuteTimesPerDay") != null) {
                group.getPermission().setMaxMuteTimesPerDay(Integer.parseInt(userPermissionElement.getField("maxMuteTimesPerDay").getType()));
            }
            if (userPermissionElement.getField("canNotBeKicked") != null) {
                group.getPermission().setCanNotBeKicked(userPermissionElement.getField("canNotBeKicked").getType().equalsIgnoreCase("on"));
            }
            if (userPermissionElement.getField("canNotBeMuted") != null) {
                group.getPermission().setCanNotBeMuted(userPermissionElement.getField("canNotBeMuted").getType().equalsIgnoreCase("on"));
            }
            if (userPermissionElement.getField("canEnterFullRoom") != null) {
                group.getPermission().setCanEnterFullRoom(userPermissionElement.getField("canEnterFullRoom").getType().equalsIgnoreCase("on"));
            }
            if (userPermissionElement.getField("maxLengthOfTextMessage") != null) {
                group.getPermission().setMaxLengthOfTextMessage((long) (Integer.parseInt(userPermissionElement.getField("maxLengthOfTextMessage").getType())));
            }

            if (userPermissionElement.getField("icon") != null) {
                group.getPermission().setIcon(userPermissionElement.getField("icon").getType());
            }

            if (userPermissionElement.getField("color") != null) {
                group.getPermission().setColor(userPermissionElement.getField("color").getType());
            }
            if (userPermissionElement.getField("bold") != null) {
                // bold is true only for the value "1"; any other value, "on" included, gives
                // false.
                group.getPermission().setBold("1".equalsIgnoreCase(userPermissionElement.getField("bold").getType()));
            }
            if (userPermissionElement.getField("level") != null) {
                group.getPermission().setLevel(Integer.parseInt(userPermissionElement.getField("level").getType()));
            }
            if (userPermissionElement.getField("displayName") != null) {
                group.getPermission().setDisplayName(userPermissionElement.getField("displayName").getType());
            }
            if (userPermissionElement.getField("canUpload") != null) {
                // These four flags use the opposite test from the rest: they are false only for
                // "off", ignoring case, so an empty string or any other word gives true.
                group.getPermission().setCanUpload(!userPermissionElement.getField("canUpload").getType().equalsIgnoreCase("off"));
            }
            if (userPermissionElement.getField("canSendSound") != null) {
                group.getPermission().setCanSendSound(!userPermissionElement.getField("canSendSound").getType().equalsIgnoreCase("off"));
            }
            if (userPermissionElement.getField("canSendEmotion") != null) {
                group.getPermission().setCanSendEmotion(!userPermissionElement.getField("canSendEmotion").getType().equalsIgnoreCase("off"));
            }
            if (userPermissionElement.getField("canSendHandwriting") != null) {
                group.getPermission().setCanSendHandwriting(!userPermissionElement.getField("canSendHandwriting").getType().equalsIgnoreCase("off"));
            }
        }
        // superadmin is built in (EUGPLST never saves it): it holds every permission, whatever the file says
        CaseInsensitiveKey superadmin = new CaseInsensitiveKey("superadmin");
        superadmin.getPermission().grantAll();
        chatGroup.getStatsCollector().addGroup(superadmin);
        // This runs after superadmin is added, so membership groups that were not declared in
        // user-groups are added last, with default permissions.
        addMembershipGroups(chatGroup);
    }

    static void addMembershipGroups(ChatGroup chatGroup) {
        //add the membership user groups that are still missing
        for (final CaseInsensitiveName itemUserGroup : chatGroup.getSyncer().getMembership().getAll()) {
            // For each membership entry, an empty permission group is created only when none is
            // registered under that key; existing groups keep their permissions.
            final String userGroup = itemUserGroup.getKey();
            if (chatGroup.getStatsCollector().getGroup(userGroup) == null) {
                CaseInsensitiveKey group = new CaseInsensitiveKey(userGroup);
                chatGroup.getStatsCollector().addGroup(group);
            }
        }
    }

    /**
     * 加载用户信息
     *
     * @param chatGroup
     * @param globalSettings
     */
    public static void loadUsers(ChatGroup chatGroup, Message2 globalSettings) {
        // The admin and banned-name lists are cleared first, so they hold only what this load
        // reads. Each admin's name is also banned, so no one else can take it. A missing userGroup
        // defaults to "superadmin" and is written back into the tree.
        chatGroup.clearAdmins();
        chatGroup.clearBannedNames();
        final Message2 userElement = globalSettings.findChild("Users");
        final Message2 adminListElement = userElement.findChild("admin");
        for (final Message2 currentAdmin : (List<Message2>) adminListElement.getChildren()) {
            final String name = currentAdmin.getField("name").getType();
            final String passwd = currentAdmin.getField("passwd").getType();
            final boolean md5 = currentAdmin.getField("md5").getType().equalsIgnoreCase("on");
            String s = "superadmin";
            if (currentAdmin.getField("userGroup") != null) {
                s = currentAdmin.getField("userGroup").getType();
            } else {
                currentAdmin.putField("userGroup", s);
            }
            final UserAccount newAdmin = new UserAccount(name, passwd, md5, s);
            //save reserved username
            chatGroup.addBannedName(name);
            //存储admin list
            chatGroup.addAdmin(newAdmin);
        }
        final Message2 reservedUserNameElement = userElement.findChild("ReservedUserName");
        for (final Message2 element : (List<Message2>) reservedUserNameElement.getChildren()) {
            // Reserved names are uppercased before being banned, whereas admin names are banned
            // exactly as written.
            final String reservedName = element.getType().toUpperCase();
            chatGroup.addBannedName(reservedName);
        }
    }

    /**
     * The mode is 1 only for the value "1" and 0 for anything else. For license ranks 5 and 8, a
     * fixed app id and key are installed and the file's appId and appKey are blanked in the tree,
     * so the saved config drops them. Otherwise both are read from the file, and a key that setKey
     * rejects is logged without stopping the load.
     */
    private static void loadVirtualCurrencySettings(ChatGroup chatGroup, Message2 rootElement) {
        Message2 virtualCurrencyModuleElement = rootElement.findChild("virtual-currency");
        chatGroup.getSyncer().getVirtualCurrency().setEnabled(virtualCurrencyModuleElement.getField("enable").getType().equalsIgnoreCase("on"));
        chatGroup.getSyncer().getVirtualCurrency().setMode(
                ("1".equalsIgnoreCase(virtualCurrencyModuleElement.getField("mode").getType()) ? 1 : 0));
        if ((chatGroup.getServerConfig().getLicense().getRank() == 5
                || chatGroup.getServerConfig().getLicense().getRank() == 8)) {
            chatGroup.getSyncer().getVirtualCurrency().setAppId("1");
            chatGroup.getSyncer().getVirtualCurrency().getKeyStore().setKey("30819f300d06092a864886f70d010101050003818d0030818902818100881a7e6a6dff4a4327c9d74ab78dc0c16a768e77cfbdd3e300e004e2ffbf5e30007ab56506d0b2a70aaae1ce98fbd0ed462aa2c530a5178582f4961c718e4998e1aeca2fef423a01c25f86583e575eafcbe50bb37b23d91b6747de4d2baf739720cca6fde361cc50e6f4e6b23c5fbc1ab589e1e733138dfb28ad73ec74ba18770203010001");
            virtualCurrencyModuleElement.putField("appId", "");
            virtualCurrencyModuleElement.putField("appKey", "");

        } else {
            chatGroup.getSyncer().getVirtualCurrency().setAppId(virtualCurrencyModuleElement.getField("appId").getType().trim());
            String appKey = virtualCurrencyModuleElement.getField("appKey").getType().trim();
            // An empty key after trimming is skipped, leaving the key store unchanged.
            if (appKey != null && appKey.length() > 0) {
                try {
                    chatGroup.getSyncer().getVirtualCurrency().getKeyStore().setKey(appKey);
                } catch (Exception e) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "app key error: " + e, 2));
                }
            }
        }

        chatGroup.getSyncer().getVirtualCurrency().getPaymentUrl().setValue(virtualCurrencyModuleElement.findChild("payment-url").getField("url").getType());
        Message2 userElement = virtualCurrencyModuleElement.findChild("user-level-list");
        UserLevelList userLevelList = chatGroup.getSyncer().getVirtualCurrency().getUserLevels();
        // The user and master level lists share one mapping: name to title, icon to description,
        // color to address, credits (as a long) to lastUpdateTime, and bold to enabled. bold is
        // false only for "0", so "1" or "" both give true. Neither list is cleared before levels
        // are added.
        for (final Message2 element : (List<Message2>) userElement.getChildren()) {
            UserLevel session = new UserLevel();
            session.setTitle(element.getField("name").getType());
            session.setLevel(Integer.parseInt(element.getField("level").getType()));
            session.setDescription(element.getField("icon").getType());
            session.setAddress(element.getField("color").getType());
            session.setEnabled("0".equalsIgnoreCase(element.getField("bold").getType()) ? false : true);
            session.setLastUpdateTime(Long.parseLong(element.getField("credits").getType()));
            userLevelList.addLevel(session);
        }
        userElement = virtualCurrencyModuleElement.findChild("master-level-list");
        DefaultConfig masterLevelList = chatGroup.getSyncer().getVirtualCurrency().getMasterLevels();
        for (final Message2 element : (List<Message2>) userElement.getChildren()) {
            UserLevel session = new UserLevel();
            session.setTitle(element.getField("name").getType());
            session.setLevel(Integer.parseInt(element.getField("level").getType()));
            session.setDescription(element.getField("icon").getType());
            session.setAddress(element.getField("color").getType());
            session.setEnabled("0".equalsIgnoreCase(element.getField("bold").getType()) ? false : true);
            session.setLastUpdateTime(Long.parseLong(element.getField("credits").getType()));
            masterLevelList.addLevel(session);
        }
        userElement = virtualCurrencyModuleElement.findChild("payment-list");
        // Payment entries map name to key, sequence to priority and icon to value, and are
        // registered without clearing earlier entries.
        for (final Message2 element : (List<Message2>) userElement.getChildren()) {
            KeyValueEntry key = new KeyValueEntry();
            key.setKey(element.getField("name").getType());
            key.setPriority(Integer.parseInt(element.getField("sequence").getType()));
            key.setValue(element.getField("icon").getType());
            chatGroup.getSyncer().getVirtualCurrency().getPaymentList().register(key);
        }
        userElement = virtualCurrencyModuleElement.findChild("credits-list");
        for (final Message2 element : (List<Message2>) userElement.getChildren()) {
            // Credit entries map credits (as a long) to total, cash (as a double) to ratio and
            // sequence to count.
            Statistics statistics = new Statistics();
            statistics.setTotal(Long.parseLong(element.getField("credits").getType()));
            statistics.setRatio(Double.parseDouble(element.getField("cash").getType()));
            statistics.setCount(Integer.parseInt(element.getField("sequence").getType()));
            chatGroup.getSyncer().getVirtualCurrency().getCreditsList().register(statistics);
        }
        Message2 offerWallElement = virtualCurrencyModuleElement.findChild("offer-wall");
        chatGroup.getSyncer().getVirtualCurrency().getOfferWall().setEnabled(offerWallElement.getField("enable").getType().equalsIgnoreCase("On"));

        Message2 exchangeRateElement = virtualCurrencyModuleElement.findChild("exchange-rate");
        chatGroup.getSyncer().getVirtualCurrency().getExchangeRate().setRate(Long.parseLong(exchangeRateElement.getField("rate").getType()));

        Message2 earnCreditsElement = virtualCurrencyModuleElement.findChild("earn-credits");
        chatGroup.getSyncer().getVirtualCurrency().getEarnCredits().setEnabled(earnCreditsElement.getField("enable").getType().equalsIgnoreCase("On"));
        chatGroup.getSyncer().getVirtualCurrency().getEarnCredits().setNewRegisterUserCredits(Long.parseLong(earnCreditsElement.getField("newRegisterUserCredits").getType()));
        chatGroup.getSyncer().getVirtualCurrency().getEarnCredits().setOnlineCreditsPerMinute(Long.parseLong(earnCreditsElement.getField("availableOnlineUserCreditsPerMinute").getType()));

    }

    public static void loadVisualAvatarChatSettings(ChatGroup chatGroup, Message2 rootElement) {
        // A fresh VideoAvatarConfig is reset, enabled from the file and filled with every child
        // element. It replaces the group's avatar config only when the license's isFollowing() is
        // true; otherwise a warning is printed if the module is enabled, and the old config stays.
        final VideoAvatarConfig currentAvatarInfo = new VideoAvatarConfig(chatGroup);
        final Message2 avatarSettings = rootElement.findChild("visual-avatar-chat");
        currentAvatarInfo.reset();
        currentAvatarInfo.setEnabled(avatarSettings.getField("enable").getType().equalsIgnoreCase("On"));

        if (avatarSettings.getField("skin") != null) {
            avatarSettings.getField("skin");
        }

        List chatAvatarList = avatarSettings.getChildren();
        for (Object obj : chatAvatarList) {
            Message2 childAvatar = (Message2) obj;
            currentAvatarInfo.addAvatar(childAvatar);
        }

        if (!chatGroup.getServerConfig().getLicense().isFollowing()) {
            if (currentAvatarInfo.isEnabled()) {
                System.out.println("Warning: You don't have the visual avatar chat module --  " + chatGroup.getGroupName());
            }
        } else {
            chatGroup.setAvatarConfig(currentAvatarInfo);
        }
    }

    public static void loadWhiteBoardSettings(ChatGroup chatGroup, Message2 rootElement) {
        // The fixed permission strings and the 480x400 size are kept whenever the board ends up
        // disabled. If the license's isWatching() is false, an enabled board is forced off with a
        // warning before any field is read.
        final Message2 whiteBoardElement = rootElement.findChild("white-board");
        boolean enableWriteBoard = whiteBoardElement.getField("enable").getType().equalsIgnoreCase("ON");
        String userGroupDraw = "00000";
        String userGroupModify = "00000";
        int boardWidth = 480;
        int boardHeight = 400;

        if (!chatGroup.getServerConfig().getLicense().isWatching() && enableWriteBoard) {
            enableWriteBoard = false;
            System.out.println("Warning: You don't have the white board module --  " + chatGroup.getGroupName());
        }
        if (enableWriteBoard) {
            userGroupDraw = whiteBoardElement.getField("userDrawPermission").getType();
            userGroupModify = whiteBoardElement.getField("userModifyPermission").getType();
            boardWidth = Integer.parseInt(whiteBoardElement.getField("width").getType());
            boardHeight = Integer.parseInt(whiteBoardElement.getField("height").getType());
        }
        chatGroup.getBroadcaster().setEnabled(enableWriteBoard);
        chatGroup.getBroadcaster().setDrawPermission(userGroupDraw);
        chatGroup.getBroadcaster().setModifyPermission(userGroupModify);
        chatGroup.getBroadcaster().setWidth(boardWidth);
        chatGroup.getBroadcaster().setHeight(boardHeight);

    }

    /**
     * group alert check.
     */
    public final void checkAlert(ChatGroup chatGroup, long currentTime) {
        // Requires the group's data store to be set; initGroup does this only for some license
        // ranks. Every call increments the counter and overwrites firstTime with currentTime. An
        // alert fires only when group settings exist, the edition rank is 3 or 8, and more than
        // max.getLimit() has passed since lastTime; for example, with lastTime 1,000 and a limit
        // of 500, a call at 1,600 alerts but a call at 1,400 does not.
        final MaxUsersAlertConfig max = ServerBootstrap2.getMailSettings();
        chatGroup.getDataStore().incrementCounter();
        chatGroup.getDataStore().setFirstTime(currentTime);

        final boolean alert = ServerBootstrap2.getGroupSettings() != null
                && (ServerBootstrap2.getEditionChecker().getLicense().getRank() == 3 || ServerBootstrap2.getEditionChecker().getLicense().getRank() == 8)
                && currentTime - chatGroup.getDataStore().getLastTime() > max.getLimit();

        if (alert) {
            // The date is taken from firstTime, which the lines above just set to currentTime.
            // lastTime is updated before the mail is built, so the next alert needs another full
            // interval.
            final String dateTime = chatGroup.getOwner().formatDateTime(new Date(chatGroup.getDataStore().getFirstTime()));
            //save the last notify time.
            chatGroup.getDataStore().setLastTime(currentTime);
            //create the alert mail object.
            final String subject = max.getSubject();
            final String templateText = max.getTemplate();
            // The placeholders are replaced in order: %username%, %limit%, %times% and %datetime%.
            // replaceAll treats its second argument as a regex replacement, so a "$" or a
            // backslash in a substituted value has special meaning.
            final String userName = templateText.replaceAll("%username%", chatGroup.getServerConfig().getLicense().getAvatarUrl());
            final String limitUser = userName.replaceAll("%limit%", String.valueOf(chatGroup.getServerConfig().getLicense().getSessionId()));
            final String times = limitUser.replaceAll("%times%", String.valueOf(chatGroup.getDataStore().getCounter()));
            final String body = times.replaceAll("%datetime%", dateTime);
            // The mail is added to a new sender, which is then handed to the executor from
            // ServerBootstrap2.getGroupSettings() to be sent asynchronously.
            final AbstractMailSender mailSender = ModuleInitializer.createMailSender();
            mailSender.addMessage(new MailMessage(chatGroup.getServerConfig().getLicense().getNickname(), subject, body,
                    max.getSender(), "UTF-8", "text/html;charset=UTF-8", new Date(currentTime), null));

            //send.
            ServerBootstrap2.getGroupSettings().execute(mailSender);           
            
        }   
        
        // This runs on every call, alert or not; when addGroupReachLicenseLimitLog returns false,
        // the storage queues are flushed.
        if(!chatGroup.getStorage().addGroupReachLicenseLimitLog()){
            chatGroup.getStorage().flushQueues();
        }
    }

    public static void resetLayout(ChatGroup chatGroup) {
        // Both online-user records are reset to zero users; the second keeps the room count.
        chatGroup.updateStatistics(0, 0);
        chatGroup.checkPermissionLevel(0, 0, chatGroup.getRoomCount());
    }

    /**
     * (re)start the public chat room.
     */
    public static void startPublicChatRoom(ChatGroup chatGroup) {
        // Connects only when the callback is enabled. The client id is the callback's app name, or
        // the group name when the app name is empty, and it is passed to
        // XmlUtil.buildClientConfig.
        if (chatGroup.getCallback().isEnabled()) {
            String clientId = chatGroup.getCallback().getAppName().length() == 0 ? chatGroup.getGroupName() : chatGroup.getCallback().getAppName();
            ServerBootstrap2.getStatusStore().connect(chatGroup.getCallback().getHost(), chatGroup.getCallback().getPort(), XmlUtil.buildClientConfig(clientId), new ChannelRequestHandler(chatGroup, null, null, chatGroup.getCallback().isEnabled(), chatGroup.getCallback().getHost(), chatGroup.getCallback().getPort()));
        }
    }

    public static void startPrivateChatRoom(ChatGroup chatGroup) {
        // Connects only when the driver is enabled, with a server config built from the whole
        // group and a WebMessengerConnector as the handler.
        if (chatGroup.getDriver().isEnabled()) {
            ServerBootstrap2.getStatusStore().connect(chatGroup.getDriver().getHost(), chatGroup.getDriver().getPort(), ConfigXmlBuilder.buildServerConfig(chatGroup), new WebMessengerConnector(chatGroup, null, null, chatGroup.getDriver().isEnabled(), chatGroup.getDriver().getHost(), chatGroup.getDriver().getPort()));
        }
    }

    /**
     * 检查默认模式例如讨论模式
     *
     * @param chatGroup
     * @param hasAudio
     * @param hasVideo
     * @param audioVideoElement
     * @return
     */
    private static String resolveDefaultMode(ChatGroup chatGroup, boolean hasAudio, boolean hasVideo, final Message2 audioVideoElement) {
        // The mode is trimmed and lowercased, then checked by CallModeManager.checkModeAllowed. A
        // ProtocolException always yields "general". A VideoNotAllowedException yields "general"
        // only when audio or video is on and the license reports isSpeaking. A ServiceException
        // yields "video-conference" only when audio or video is on and the license reports
        // isPinned. In any other case the mode is returned unchanged.
        String mode = audioVideoElement.getField("defaultMode").getType().trim().toLowerCase();
        try {
            //判断模式是否允许
            CallModeManager.checkModeAllowed(chatGroup, mode);
        } catch (ProtocolException e) {
            //不能使用这个视频模式                
            mode = "general";
        } catch (VideoNotAllowedException e) {
            if (hasAudio || hasVideo) {
                if (chatGroup.getServerConfig().getLicense().isSpeaking()) {
                    mode = "general";
                }
                System.out.println("Warning: You don't have the video conference module --  " + chatGroup.getGroupName());
            }
        } catch (ServiceException e) {
            if (hasAudio || hasVideo) {
                if (chatGroup.getServerConfig().getLicense().isPinned()) {
                    mode = "video-conference";
                }
                System.out.println("Warning: You don't have the audio video module --  " + chatGroup.getGroupName());
            }
        }
        return mode;
    }

    /**
     * 默认的文档根目录
     *
     * @param chatGroup
     * @return
     */
    protected String getDefaultDocumentRoot(ChatGroup chatGroup) {
        // The fallback document root is the client directory from the server-wide configuration.
        return ServerBootstrap2.getServerConfig().getClientDir();
    }

    private static void loadRoomListSettings(ChatGroup chatGroup, Message2 globalSettings) {
        // roomListLimit goes to minLength and userNumbersCondition to maxLength, and the featured
        // words are cleared and then rebuilt. Blank entries are skipped, but the others are added
        // untrimmed, so "a, b," adds "a" and " b".
        final Message2 roomListElement = globalSettings.findChild("room-list");
        chatGroup.getRoomFilter().setMinLength(Integer.parseInt(roomListElement.getField("roomListLimit").getType()));
        chatGroup.getRoomFilter().setMaxLength(Integer.parseInt(roomListElement.getField("userNumbersCondition").getType()));
        chatGroup.getRoomFilter().clearWords();
        String featureRooms = roomListElement.getField("featuredRoomList").getType();
        String[] r = featureRooms.split(",");
        for (String i : r) {
            if (i.trim().length() > 0) {
                chatGroup.getRoomFilter().addWord(i);
            }
        }
    }

    // throws any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as an unchecked type, so the compiler demands no throws
        // clause. Because generic casts are erased, the cast does nothing at runtime, and the
        // original Throwable is thrown as is.
        throw (T) thrown;
    }
}
