/*
 * Applies a request that changes group-wide system settings, if the sender's user group has the
 * system-settings permission. The current values are read into locals and replaced by any fields
 * the request carries. They are then written into the group's configuration tree under the group
 * lock and saved, and applied to the live group only after a successful save. Once past the login
 * check, the sender gets a "Param" reply with the result code. A successful request is forwarded
 * to other groups, and a system message naming the sender and the result follows in every case.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class SystemParamHandler extends AbstractRequestHandler
{

    public SystemParamHandler()
    {
    }

    @Override
    public final void handle(Connection2 channel, Object obj)
    {
        Message2 metadatamessage = (Message2)obj;
        ClientSession clientsession = resolveUser(channel, obj);
        if(clientsession == null)
            return;
        if(!clientsession.isLoggedIn())
        {
            MessageTypes.sendMessage(channel, null);
            return;
        }
        ChatGroup chatgroup = clientsession.getServer();
        int ret = PARAM_SUCCESS;
        // The permission comes from the sender's user group. Without it the result is
        // PARAM_NOT_PERMISSION and no setting is read or changed.
        CaseInsensitiveKey adminprofile = chatgroup.getStatsCollector().getGroup(clientsession.getContext().getSettings().getUserGroup());
        if(adminprofile.getPermission().isEnableSystemSettings())
        {
            // Because the locals start from the live values, a request may carry only the fields
            // it changes, and absent fields keep their current setting.
            String s = chatgroup.getOwner().getTimeZoneId();
            boolean flag = chatgroup.isChatEnabled();
            boolean flag1 = chatgroup.isGuestAllowed();
            boolean flag2 = chatgroup.getEventFilter().isEnabled();
            boolean flag3 = chatgroup.getEventFilter().isMuted();
            TimeZoneOffset cj = chatgroup.getOwner().getSettings();
            int i = chatgroup.getTimeoutMillis();
            int j = chatgroup.getRoomLimit();
            boolean flag4 = chatgroup.isModeratorSeeIp();
            int k = chatgroup.getMaxTopicLength();
            int l = chatgroup.getMaxNameLength();
            int i1 = chatgroup.getMaxMessageLength();
            int j1 = chatgroup.getMaxRetries();
            int k1 = chatgroup.getListLimit();
            boolean flag5 = chatgroup.isRequireLogin();
            IdleTimeoutConfig ck = chatgroup.getSecurity().clone();
            ModeratorRoomSettings cw = chatgroup.getDatabase().clone();
            // Any exception while parsing, building or saving ends in PARAM_ERROR, for example a
            // non-numeric number field or a missing "eab" field under "mrs".
            try
            {
                // These fields count as true only for the exact string "1"; any other value,
                // including "true", means false.
                if(metadatamessage.getField("eur") != null)
                    flag = metadatamessage.getField("eur").getType().equals("1");
                if(metadatamessage.getField("egl") != null)
                    flag1 = metadatamessage.getField("egl").getType().equals("1");
                if(metadatamessage.getField("espumh") != null)
                    flag2 = metadatamessage.getField("espumh").getType().equals("1");
                if(metadatamessage.getField("esprmh") != null)
                    flag3 = metadatamessage.getField("esprmh").getType().equals("1");
                // The time zone id is built from the parsed offset. A negative offset is appended
                // as it is, and a non-negative one gets a plus sign after "GMT".
                if(metadatamessage.getField("tz") != null)
                {
                    String s1 = "GMT";
                    cj = new TimeZoneOffset(metadatamessage.getField("tz").getType());
                    if(cj.isNegative())
                        s = new StringBuilder(String.valueOf(s1)).append(cj.getValue()).toString();
                    else
                        s = new StringBuilder(String.valueOf(s1)).append("+").append(cj.getValue()).toString();
                }
                if(metadatamessage.getField("mc") != null)
                {
                    i = Integer.parseInt(metadatamessage.getField("mc").getType());
                    if(i < 0)
                        i = 0;
                }
                if(metadatamessage.getField("kbt") != null)
                {
                    j = Integer.parseInt(metadatamessage.getField("kbt").getType());
                    if(j < 0)
                        j = 0;
                }
                if(metadatamessage.getField("msip") != null)
                    flag4 = metadatamessage.getField("msip").getType().equals("1");
                if(metadatamessage.getField("mul") != null)
                {
                    k = Integer.parseInt(metadatamessage.getField("mul").getType());
                    if(k < 0)
                        k = 0;
                }
                if(metadatamessage.getField("mpl") != null)
                {
                    l = Integer.parseInt(metadatamessage.getField("mpl").getType());
                    if(l < 0)
                        l = 0;
                }
                if(metadatamessage.getField("mel") != null)
                {
                    i1 = Integer.parseInt(metadatamessage.getField("mel").getType());
                    if(i1 < 0)
                        i1 = 0;
                }
                // The other numbers are only raised to 0 when negative, but this one is also
                // capped, so 150 becomes 99 and -3 becomes 0.
                if(metadatamessage.getField("mcme") != null)
                {
                    j1 = Integer.parseInt(metadatamessage.getField("mcme").getType());
                    if(j1 < 0)
                        j1 = 0;
                    if(j1 > 99)
                        j1 = 99;
                }
                if(metadatamessage.getField("ti") != null)
                {
                    k1 = Integer.parseInt(metadatamessage.getField("ti").getType());
                    if(k1 < 0)
                        k1 = 0;
                }
                if(metadatamessage.getField("dwcp") != null)
                    flag5 = metadatamessage.getField("dwcp").getType().equals("1");
                // Mute settings come from the optional "mt" child, and each sub-field is applied
                // only when present; "to" is parsed as a long.
                Message2 metadatamessage2 = metadatamessage.findChild("mt");
                if(metadatamessage2 != null)
                {
                    if(metadatamessage2.getField("e") != null)
                        ck.setEnabled(metadatamessage2.getField("e").getType().equalsIgnoreCase("1"));
                    if(metadatamessage2.getField("amt") != null)
                        ck.setAutoMute(metadatamessage2.getField("amt").getType().equalsIgnoreCase("1"));
                    if(metadatamessage2.getField("to") != null)
                        ck.setTimeout(Long.parseLong(metadatamessage2.getField("to").getType()));
                }
                metadatamessage2 = metadatamessage.findChild("mrs");
                if(metadatamessage2 != null)
                    cw.setEnabled(metadatamessage2.getField("eab").getType().equalsIgnoreCase("1"));
                // The lock covers reading, editing, saving and applying the configuration, so
                // updates that hold the same lock do not interleave these steps.
                synchronized(chatgroup.getLock())
                {
                    Message2 metadatamessage3 = chatgroup.getRoomDirectory().loadConfig(true).clone();
                    // Flags are stored in the configuration as "On" or "Off", and numbers as
                    // decimal strings.
                    metadatamessage3.findChild("enable-user-register").setType(flag ? "On" : "Off");
                    metadatamessage3.findChild("enable-guest-login").setType(flag1 ? "On" : "Off");
                    metadatamessage2 = metadatamessage3.findChild("Logs").findChild("message-logs");
                    metadatamessage2.findChild("public-message").getField("enable").setType(flag2 ? "On" : "Off");
                    metadatamessage2.findChild("private-message").getField("enable").setType(flag3 ? "On" : "Off");
                    metadatamessage3.findChild("max-connection").setType(String.valueOf(i));
                    metadatamessage3.findChild("kick-ban-timeout").setType(String.valueOf(j));
                    metadatamessage3.findChild("moderator-see-ip").getField("enable").setType(flag4 ? "On" : "Off");
                    metadatamessage3.findChild("max-userid-length").setType(String.valueOf(k));
                    metadatamessage3.findChild("max-passwd-length").setType(String.valueOf(l));
                    metadatamessage3.findChild("max-email-length").setType(String.valueOf(i1));
                    metadatamessage3.findChild("max-cached-message-entry").setType(String.valueOf(j1));
                    metadatamessage3.findChild("talk-interval").setType(String.valueOf(k1));
                    metadatamessage3.findChild("downward-compatibility").getField("enable").setType(flag5 ? "On" : "Off");
                    // The "mute" and "moderator-room-setting" children are removed and rebuilt
                    // rather than edited, so any field not written here is dropped from them.
                    metadatamessage3.removeChildByName("mute");
                    IdleTimeoutConfig ck1 = ck;
                    Message2 metadatamessage1 = new Message2("mute");
                    metadatamessage1.putField("enable", ck1.isEnabled() ? "On" : "Off");
                    metadatamessage1.putField("autoMute", ck1.isAutoMute() ? "On" : "Off");
                    metadatamessage1.putField("timeout", String.valueOf(ck1.getTimeout()));
                    metadatamessage3.addChild(metadatamessage1);
                    metadatamessage3.removeChildByName("moderator-room-setting");
                    metadatamessage1 = new Message2("moderator-room-setting");
                    metadatamessage1.putField("enable", cw.isEnabled() ? "On" : "Off");
                    metadatamessage3.addChild(metadatamessage1);
                    // these license types keep the time zone per group, the others change the global one
                    if(chatgroup.getServerConfig().getLicense().getRank() == 2 || chatgroup.getServerConfig().getLicense().getRank() == 3 || chatgroup.getServerConfig().getLicense().getRank() == 8)
                    {
                        metadatamessage3.findChild("time-zone").setType(String.valueOf(cj));
                    } else
                    {
                        // The global settings file and the static server time zone change here,
                        // before the group save below, and they stay changed even if that save
                        // fails or throws.
                        Message2 metadatamessage4 = ServerBootstrap2.getSettingsLoader().loadConfig(true);
                        Message2 metadatamessage5 = metadatamessage4.findChild("Global");
                        metadatamessage5.findChild("time-zone").setType(String.valueOf(cj));
                        SettingsLoader.save(metadatamessage4);
                        ServerBootstrap2.serverTimeZone = cj;
                        ServerBootstrap2.timeZoneId = s;
                    }
                    // If saveConfig returns false, every live setting is left unchanged and the
                    // result is PARAM_ERROR.
                    if(chatgroup.getRoomDirectory().saveConfig(metadatamessage3))
                    {
                        chatgroup.getRoomDirectory().setCachedConfig(metadatamessage3);
                        chatgroup.setChatEnabled(flag);
                        chatgroup.setGuestAllowed(flag1);
                        chatgroup.getEventFilter().setPublicLogsEnabled(flag2);
                        chatgroup.getEventFilter().setPrivateLogsEnabled(flag3);
                        chatgroup.setOwner(new TimeZoneDateFormatter(cj, s));
                        // The "mc" value, stored as max-connection, is applied as the timeout, and
                        // the "kbt" value, stored as kick-ban-timeout, is applied as the retain
                        // count.
                        chatgroup.setTimeoutMillis(i);
                        chatgroup.setRetainCount(j);
                        chatgroup.setModeratorSeeIp(flag4);
                        chatgroup.setMaxTopicLength(k);
                        chatgroup.setMaxNameLength(l);
                        chatgroup.setMaxMessageLength(i1);
                        chatgroup.setListLimit(k1);
                        chatgroup.setSecurity(ck);
                        chatgroup.setDatabase(cw);
                        // Recent messages in every room are cleared only when the "mcme" value
                        // differs from the current one.
                        if(chatgroup.getMaxRetries() != j1)
                        {
                            chatgroup.setMaxRetries(j1);
                            ChatRoom rooms[] = chatgroup.getRooms();
                            for(int l1 = 0; l1 < rooms.length; l1++)
                            {
                                ChatRoom room = rooms[l1];
                                room.clearRecent();
                            }

                        }
                        ret = PARAM_SUCCESS;
                    } else
                    {
                        ret = PARAM_ERROR;
                    }
                }
            }
            catch(Exception _ex)
            {
                ret = PARAM_ERROR;
            }
        } else
        {
            ret = PARAM_NOT_PERMISSION;
        }
        Message2 metadatamessage6 = new Message2("Param");
        metadatamessage6.putField("result", String.valueOf(ret));
        clientsession.sendMessage(metadatamessage6);
        // The original request is forwarded to other groups only on success. It carries the public
        // log URL as "puurl" when public logging is on and a URL is set.
        if(ret == PARAM_SUCCESS)
        {
            if(chatgroup.getEventFilter().isEnabled() && chatgroup.getEventFilter().hasPublicLogUrl())
                metadatamessage.putField("puurl", chatgroup.getEventFilter().getUrl());
            chatgroup.requestSender.broadcastToGroups(metadatamessage, true);
        }
        // This system message is sent whatever the result, and RESULT_NAMES turns the code into
        // its name.
        chatgroup.sendSystemMessage(new StringBuilder(String.valueOf(clientsession.getContext().getName())).append(" update the system param -- ").append(RESULT_NAMES[ret]).toString());
    }

    /**
     * Result codes are also indexes into RESULT_NAMES, so a new code needs a matching name at the
     * same position.
     */
    private static int PARAM_SUCCESS = 0;
    private static int PARAM_NOT_PERMISSION = 1;
    private static int PARAM_ERROR = 2;
    private static String RESULT_NAMES[];

    static 
    {
        RESULT_NAMES = (new String[] {
            "PARAM_SUCCESS", "PARAM_NOT_PERMISSION", "PARAM_ERROR"
        });
    }
}
