/*
 * Applies a client's request to change a group's visual avatar chat module. The client must be
 * logged in and its user group must have module-settings permission. The handler then builds a
 * VideoAvatarConfig from the request under the group lock, swaps the visual-avatar-chat entry
 * under Modules in the room directory and saves it. The numeric result (0 success, 1 error, 2
 * module not licensed) goes back in a copy of the request, is passed to the session store on
 * success, and is logged as a system message.
 */
package unnamed;

import org.apache.log4j.Logger;

public final class EditVisualAvatarChatHandler extends AbstractRequestHandler
{
    private static final Logger LOGGER = Logger.getLogger(EditVisualAvatarChatHandler.class);

    private static int STATUS_SUCCESS = 0;

    private static int STATUS_ERROR = 1;

    private static int STATUS_NOT_ACTIVE = 2;

    /**
     * Indexed by the status codes above, so those codes must stay 0, 1 and 2 in this order;
     * STATUS_NOT_ACTIVE (2), for example, selects the NOT_ACTIVE_MODULE text.
     */
    private static String[] RESULT_MESSAGES = { "EDIT_VISUAL_AVATAR_CHAT_SUCCESS", "EDIT_VISUAL_AVATAR_CHAT_ERROR", "EDIT_VISUAL_AVATAR_CHAT_NOT_ACTIVE_MODULE" };

    @Override
    public final void handle(Connection2 connection, Object message)
    {
        Message2 param = (Message2)message;

        ClientSession client = resolveUser(connection, message);
        if (client == null) {
            return;
        }
        if (!client.isLoggedIn()) {
            // A client that is not logged in gets sendMessage with null, and nothing is changed.
            MessageTypes.sendMessage(connection, null);
            return;
        }

        ChatGroup channel = client.getServer();
        String externalId = client.getContext().getDisplayName();

        // Without permission the attempt is only logged through the asynchronous logger, and the
        // client gets no response at all.
        if (!channel.getStatsCollector().getGroup(client.getContext().getSettings().getUserGroup()).getPermission().isEnableModuleSettings()) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOGGER), new StringBuilder("edit visual avatar chat module, no permission - ").append(externalId).toString(), 0));

            return;
        }

        int resultCode = 0;

        try
        {
            if (channel.getServerConfig().getLicense().isFollowing()) {
                // The lock serialises this load, modify and save of the room directory with any
                // other code that synchronises on the same group lock.
                synchronized (channel.getLock())
                {
                    VideoAvatarConfig config = new VideoAvatarConfig(channel);
                    config.initialize();

                    // Field e equal to "1" in any case enables the module, and any other value
                    // disables it; a missing e field throws, which ends in STATUS_ERROR.
                    config.setEnabled(param.getField("e").getType().equalsIgnoreCase("1"));

                    if (param.getField("s") != null) {
                        param.getField("s");
                    }

                    config.parseItems(param.getChildren());
                    Message2 roomDir = channel.getRoomDirectory().loadConfig(true);
                    Message2 modules = roomDir.findChild("Modules");

                    // Removing before adding keeps a single visual-avatar-chat entry under
                    // Modules.
                    modules.removeChildByName("visual-avatar-chat");
                    modules.addChild(config.toVisualAvatarXml());

                    boolean successful = channel.getRoomDirectory().save(channel.getRoomDirectory().loadConfig(true));

                    if (successful) {
                        resultCode = STATUS_SUCCESS;
                        // The group's live config is replaced only after the save reports success.
                        channel.setAvatarConfig(config);
                    } else {
                        resultCode = STATUS_ERROR;

                        // Restore the previous module entry
                        modules.removeChildByName("visual-avatar-chat");
                        modules.addChild(channel.getMessageRouter().toVisualAvatarXml());
                    }
                }
            } else {
                resultCode = STATUS_NOT_ACTIVE;
            }
        } catch (Exception ex) {
            // Any exception, such as a missing field or a missing Modules node, becomes
            // STATUS_ERROR instead of propagating, so the client still gets a reply.
            resultCode = STATUS_ERROR;
        }

        // The reply is the request with a result field added, so the client gets its own fields
        // back.
        Message2 response = param.clone();
        response.putField("result", String.valueOf(resultCode));

        // Only a successful change is forwarded to the session store.
        if (resultCode == STATUS_SUCCESS) {
            Message2 configMessage = MessageBuilder.build(channel.getGroupName(), response);
            com.alsara.jchat.ServerBootstrap2.getSessionStore().onRequest(configMessage);
        }

        client.sendMessage(response);

        // Every outcome past the permission check is logged here, with the display name and the
        // getPageIndex value shown after "ip:".
        channel.sendSystemMessage(new StringBuilder(String.valueOf(client.getContext().getDisplayName())).append("[ip: ").append(client.getPageIndex()).append("] edit visual avatar chat module -- ").append(RESULT_MESSAGES[resultCode]).toString());
    }
}
