/*
 * Handles a request that rewrites a chat group's audio-video module settings. handle checks login,
 * the module-settings permission and the license. updateModules then builds a copy of the live
 * module with copyModule, applies the message fields to the chosen mode and fills in video
 * effects. Under the group lock it swaps the audio-video node in the room directory's Modules node
 * using writeAudioVideo. The copy becomes the group's store only after the directory saves, so a
 * failure leaves the live settings unchanged.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Request handler that updates the audio-video module configuration.
 */
public class EditAudioVideoHandler extends AbstractRequestHandler {
    private static final Logger log = Logger.getLogger(EditAudioVideoHandler.class);

    private static int RESULT_OK = 0;
    private static int RESULT_ERROR = 1;
    private static int RESULT_NOT_ACTIVE = 2;

    /**
     * Indexed by the result codes above; a result of 2 prints EDIT_AUDIO_VIDEO_NOT_ACTIVE_MODULE.
     */
    private static String[] RESULT_MESSAGES = new String[] {"EDIT_AUDIO_VIDEO_SUCCESS",
                                                            "EDIT_AUDIO_VIDEO_ERROR",
                                                            "EDIT_AUDIO_VIDEO_NOT_ACTIVE_MODULE"};

    @Override
    public final void handle(Connection2 connection, Object input) {
        Message2 message = (Message2) input;

        ClientSession session = resolveUser(connection, input);
        if (session == null) {
            return;
        }
        
        if (!session.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }

        ChatGroup group = session.getServer();
        String sender = session.getContext().getName();

        CaseInsensitiveKey key = group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
        // Without module-settings permission the attempt is logged, and the sender gets no reply.
        if (!key.getStore().isEnableModuleSettings()) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "edit audio video module, no permission - " + sender, 0));
            return;
        }
        
        int result = RESULT_OK;

        try {
            // The module counts as active when the license reports either isSpeaking or isPinned;
            // otherwise no change is attempted.
            boolean active = group.getServerConfig().getLicense().isSpeaking() || group.getServerConfig().getLicense().isPinned();
            if (!active) {
                result = RESULT_NOT_ACTIVE;
            }
            else {
                result = updateModules(group, message);
            }
        } catch (Exception ex) {
            result = RESULT_ERROR;
        }

        Message2 reply = message.clone();
        reply.putField("result", String.valueOf(result));
        
        // Send request response.
        if (result == RESULT_OK) {
            // A successful reply is broadcast through requestSender; errors go only to the
            // requester.
            group.requestSender.broadcastToGroups(reply, true);
        } else {
            session.sendMessage(reply);
        }

        group.sendSystemMessage(session.getContext().getName() + "[ip: " + session.getPageIndex() + "] " + 
                "edit audio video module" + " -- " + RESULT_MESSAGES[result]);
    }
    
    /**
     * Perform update for program module information.
     * 
     * @param group Chat group.
     * @param message Input message.
     * @return Operation code. 0 for success, non-zero for error.
     */
    private static int updateModules(ChatGroup group, Message2 message) throws Exception {
        // All edits go to this copy; the live store is replaced only after the directory save
        // succeeds.
        SessionFlags audioVideo = copyModule(group);
        
        // The a and v fields are required: if either is absent, getField gives null and this line
        // throws, which handle reports as an error.
        boolean audio = message.getField("a").getType().equals("1");        
        boolean video = message.getField("v").getType().equals("1");
        audioVideo.setAudioEnabled(audio);
        audioVideo.setVideoEnabled(video);
        // Example: a=1 and v=0 enable audio only and still mark the module enabled.
        audioVideo.setEnabled(audio || video);
        
        String classicType = null;
        // An explicit dftmd wins and is trimmed and lowercased; otherwise the mode comes from the
        // bcad and atop flags, each false when absent.
        if (message.getField("dftmd") != null) {
            classicType = message.getField("dftmd").getType().trim().toLowerCase();
        } else {
            boolean broadcast = false;
            if (message.getField("bcad") != null) {
                broadcast = message.getField("bcad").getType().equals("1");
            }
            boolean auto = false;
            if (message.getField("atop") != null) {
                auto = message.getField("atop").getType().equals("1");
            }
            classicType = CallModeManager.modeFor(broadcast, auto);
        }
        
        // The mode is checked against the group before it is stored in the copy.
        CallModeManager.checkModeAllowed(group, classicType);
        audioVideo.getState().setMode(classicType);
        // Only the chosen mode's settings are edited; every other mode keeps the values copied
        // from the live store.
        GroupRoomSettings settings = audioVideo.getState().getGroup(classicType);
                        
        // Each optional field below changes its setting only when present; a flag is true only for
        // the exact string 1, so 0, yes or true all give false.
        if (message.getField("csoa") != null) {
            settings.setChatEnabled(message.getField("csoa").getType().equals("1"));
        }
        
        if (message.getField("csom") != null) {
            settings.setGiftsEnabled(message.getField("csom").getType().equals("1"));
        }
        
        if (message.getField("mw") != null) {
            // Numeric fields go through Integer.parseInt, so a non-numeric value throws
            // NumberFormatException and the whole update fails.
            settings.setLimit(Integer.parseInt(message.getField("mw").getType()));
        }
        
        if (message.getField("ag") != null) {
            settings.setVisible(message.getField("ag").getType().equals("1"));
        }
        
        if (message.getField("slthdfr") != null) {
            settings.setRecordable(message.getField("slthdfr").getType().equals("1"));
        }
        
        if (message.getField("sltad") != null) {
            settings.setPublicRoom(message.getField("sltad").getType().equals("1"));
        }
        
        if (message.getField("sltvd") != null) {
            settings.setWelcomeEnabled(message.getField("sltvd").getType().equals("1"));
        }
        
        if (message.getField("cptwd") != null) {
            settings.setCaptureWidth(Integer.parseInt(message.getField("cptwd").getType()));
        }
        
        if (message.getField("cptht") != null) {
            settings.setCaptureHeight(Integer.parseInt(message.getField("cptht").getType()));
        }
        
        if (message.getField("ogbw") != null) {
            settings.setOutgoingBandwidth(Integer.parseInt(message.getField("ogbw").getType()));
        }
        
        if (message.getField("qlt") != null) {
            settings.setQuality(Integer.parseInt(message.getField("qlt").getType()));
        }
        
        if (message.getField("fps") != null) {
            settings.setFps(Integer.parseInt(message.getField("fps").getType()));
        }
        
        if (message.getField("cstmsz") != null) {
            settings.setCustomSize(message.getField("cstmsz").getType().equals("1"));
        }
        
        if (message.getField("cstmqlt") != null) {
            settings.setCustomQuality(message.getField("cstmqlt").getType().equals("1"));
        }
        
        if (message.getField("atpb") != null) {
            settings.setSilent(message.getField("atpb").getType().equals("1"));
        }
        
        if (message.getField("pblcavlmt") != null) {
            // video-conference needs a value from 1 to 12 and every other mode needs exactly 0.
            // Example: pblcavlmt=5 is kept for video-conference but throws for any other mode.
            int rank = Integer.parseInt(message.getField("pblcavlmt").getType());
            if (classicType.equalsIgnoreCase("video-conference")) {
                if (rank < 1 || rank > 12) {
                    throw new ProtocolException3();
                }
            } else {
                if (rank != 0) {
                    throw new ProtocolException3();
                }
            }
            settings.setRank(rank);
        }
        
        if (message.getField("nr") != null) {
            // nr=1 on video-conference throws; nr=0 is accepted there.
            boolean locked = message.getField("nr").getType().equals("1");
            if (classicType.equalsIgnoreCase("video-conference") && locked) {
                throw new ProcessingException();
            }
            settings.setLocked(locked);
        }
        
        // Parse effects, or keep the current ones when none are given.
        parseVideoEffects(message, audioVideo);
        // copyModule copies no effects, so when vdefcs is absent the live effects are copied entry
        // by entry, together with the live enabled flag.
        if (message.findChild("vdefcs") == null) {
            NamedTimestamp[] effects = group.getMessageStore().getSettings().getEffects();
            for (int i = 0; i < effects.length; i++) {
                NamedTimestamp entry = new NamedTimestamp();
                entry.setTimestamp(effects[i].getTimestamp());
                entry.setFirstValue(effects[i].getFirstValue());
                entry.setName(effects[i].getName());
                entry.setSource(effects[i].getSource());
                audioVideo.getSettings().addEffect(entry);
            }
            audioVideo.getSettings().setEnabled(group.getMessageStore().getSettings().isEnabled());
        }

        // The node swap, the save and the store replacement all run under the group lock, as one
        // step for any code that takes the same lock.
        synchronized (group.getLock()) {
            Message2 modulesNode = group.getRoomDirectory().load(true).findChild("Modules");
            // The removed node is kept so that it can be put back if the save fails.
            Message2 oldAudioVideo = modulesNode.removeChildByName("audio-video");
            writeAudioVideo(modulesNode, audioVideo);
            
            // Save the configuration; restore the old node if saving fails.
            if (group.getRoomDirectory().save(group.getRoomDirectory().load(true))) 
            {
                // Apply the new module settings.
                group.setMessageStore(audioVideo);
                return RESULT_OK;
            } else {
                // Rollback: drops the node written above and re-adds the old one.
                modulesNode.removeChildByName("audio-video");
                modulesNode.addChild(oldAudioVideo);
                return RESULT_ERROR;
            }
        }
    }
    
    /**
     * Clone program module status.
     * 
     * @param group Chat group.
     * @return Clone of program module.
     */
    private static SessionFlags copyModule(ChatGroup group) {
        // Starts from a new SessionFlags and copies the module flags and the mode; effects are
        // left to the caller.
        SessionFlags copy = new SessionFlags();
        copy.setEnabled(group.getMessageStore().isEnabled());
        copy.setAudioEnabled(group.getMessageStore().isAudioEnabled());
        copy.setVideoEnabled(group.getMessageStore().isVideoEnabled());

        // Clone all group rooms.
        copy.getState().setMode(group.getMessageStore().getState().getMode());
        GroupRoomSettings[] groups = group.getMessageStore().getState().getGroups();
        for (int i = 0; i < groups.length; i++) {
            GroupRoomSettings src = groups[i];
            // A new settings object per mode is created by name, and every property is copied, so
            // editing dest does not change src.
            GroupRoomSettings dest = RoomTypeFactory.create(src.getName());
            
            dest.setCaptureHeight(src.getCaptureHeight());
            dest.setCaptureWidth(src.getCaptureWidth());
            dest.setFps(src.getFps());
            dest.setLimit(src.getLimit());
            dest.setOutgoingBandwidth(src.getOutgoingBandwidth());
            dest.setRank(src.getRank());
            dest.setQuality(src.getQuality());
            dest.setVisible(src.isVisible());
            dest.setSilent(src.isSilent());
            dest.setChatEnabled(src.isChatEnabled());
            dest.setGiftsEnabled(src.isGiftsEnabled());
            dest.setCustomQuality(src.isCustomQuality());
            dest.setCustomSize(src.isCustomSize());
            dest.setPublicRoom(src.isPublicRoom());
            dest.setRecordable(src.isRecordable());
            dest.setWelcomeEnabled(src.isWelcomeEnabled());
            dest.setLocked(src.isLocked());
            
            copy.getState().addGroup(dest);
        }

        return copy;
    }
    
    /**
     * Parse the video effects set from given message.
     * 
     * @param message Input message.
     * @param audioVideo The Audio&Video object to set.
     */
    private static void parseVideoEffects(Message2 message, SessionFlags audioVideo) {
        Message2 effectsSet = message.findChild("vdefcs");
        if (effectsSet != null) {
            // The eab field is required whenever vdefcs is present.
            boolean enable = effectsSet.getField("eab").getType().equals("1");
            
            List children = effectsSet.getChildren();
            Iterator i = children.iterator();
            while (i.hasNext()) {
                Message2 item = (Message2) i.next();
                // Each item needs cgid, n, tb and s, and cgid must parse as a long. The mapping is
                // cgid to timestamp, n to first value, tb to name and s to source, the reverse of
                // writeAudioVideo.
                long id = Long.parseLong(item.getField("cgid").getType());
                String itemName = item.getField("n").getType();
                String thumb = item.getField("tb").getType();
                String src = item.getField("s").getType();
                
                NamedTimestamp entry = new NamedTimestamp();
                entry.setTimestamp(id);
                entry.setFirstValue(itemName);
                entry.setName(thumb);
                entry.setSource(src);
                audioVideo.getSettings().addEffect(entry);
            }
            
            audioVideo.getSettings().setEnabled(enable);
        }
    }
    
    /**
     * Write audio-video node to given node.
     * 
     * @param parent Parent node.
     * @param audioVideo Module status.
     */
    private static void writeAudioVideo(Message2 parent, SessionFlags audioVideo) {
        // Builds a new audio-video node from the module state and appends it to parent;
        // updateModules removes any previous node first.
        Message2 audioVideoNode = new Message2("audio-video");
        
        // Booleans are written as On or Off.
        audioVideoNode.putField("audio", audioVideo.isAudioEnabled() ? "On" : "Off");
        audioVideoNode.putField("video", audioVideo.isVideoEnabled() ? "On" : "Off");
        audioVideoNode.putField("defaultMode", audioVideo.getState().getMode());
        
        // Write room modes.
        Message2 modesNode = new Message2("audio-video-modes");
        
        GroupRoomSettings[] groups = audioVideo.getState().getGroups();
        for (int i = 0; i < groups.length; i++) {
            GroupRoomSettings settings = groups[i];
            // One child per mode, named after that mode.
            Message2 modeNode = new Message2(settings.getName());
            modeNode.putField("maxWindow", String.valueOf(settings.getLimit()));
            modeNode.putField("allowGuest", settings.isVisible() ? "On" : "Off");
            modeNode.putField("selectedHandsFree", settings.isRecordable() ? "On" : "Off");
            modeNode.putField("selectedAudio", settings.isPublicRoom() ? "On" : "Off");
            modeNode.putField("selectedVideo", settings.isWelcomeEnabled() ? "On" : "Off");
            modeNode.putField("captureWidth", String.valueOf(settings.getCaptureWidth()));
            modeNode.putField("captureHeight", String.valueOf(settings.getCaptureHeight()));
            modeNode.putField("outgoingBandwidth", String.valueOf(settings.getOutgoingBandwidth()));
            modeNode.putField("quality", String.valueOf(settings.getQuality()));
            modeNode.putField("fps", String.valueOf(settings.getFps()));
            modeNode.putField("customSize", settings.isCustomSize() ? "On" : "Off");
            modeNode.putField("customQuality", settings.isCustomQuality() ? "On" : "Off");
            modeNode.putField("autoPublish", settings.isSilent() ? "On" : "Off");
            // video-conference stores only publicAVLimit, taken from rank. Other modes store
            // needRequest, canShutOffAdmin and canShutOffModerator from locked, chatEnabled and
            // giftsEnabled, so those three are not written for video-conference.
            if (settings.getName().equalsIgnoreCase("video-conference")) {
                modeNode.putField("publicAVLimit", String.valueOf(settings.getRank()));
            } else {
                modeNode.putField("needRequest", settings.isLocked() ? "On" : "Off");
                modeNode.putField("canShutOffAdmin", settings.isChatEnabled() ? "On" : "Off");
                modeNode.putField("canShutOffModerator", settings.isGiftsEnabled() ? "On" : "Off");
            }
            modesNode.addChild(modeNode);
        }
        
        audioVideoNode.addChild(modesNode);
                
        // Write video effects.
        Message2 effectsSet = new Message2("video-effects");
        effectsSet.putField("enable", 
                            audioVideo.getSettings().isEnabled() ? "On" : "Off");

        NamedTimestamp[] effects = audioVideo.getSettings().getEffects();
        for (int i = 0; i < effects.length; i++) {
            NamedTimestamp entry = effects[i];
            
            Message2 item = new Message2("item");
            // Example: an effect with timestamp 7, first value x, name y and source z is written
            // as categoryId 7, name x, thumb y and src z.
            item.putField("categoryId", String.valueOf(entry.getTimestamp()));
            item.putField("name", entry.getFirstValue());
            item.putField("thumb", entry.getName());
            item.putField("src", entry.getSource());
            effectsSet.addChild(item);
        }
        audioVideoNode.addChild(effectsSet);
        
        parent.addChild(audioVideoNode);
    }
}
