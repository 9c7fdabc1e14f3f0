/*
 * Handles a logged-in user's request to change the chat ad: whether it is on and what markup it
 * shows. After the session and permission checks, it compares the request with the live ad
 * setting. A real change is written into the room directory's config tree and saved under the
 * server lock. Only after a successful save does it update the live setting and rewrite the
 * JavaScript file that embeds the ad. The requester always gets a copy of the request with result
 * field "r". On success that copy is also passed to the session store, tagged with the group name.
 */
package unnamed;

import org.apache.log4j.Logger;

public class EditAdSettingHandler extends AbstractRequestHandler
{
    private final static Logger LOG = Logger.getLogger(EditAdSettingHandler.class);    
    private static String[] resultNames = new String[]{"EDIT_AD_SUCCESS", "EDIT_AD_ERROR"};
    private static final EditAdSettingHandler INSTANCE = new EditAdSettingHandler();

    public static EditAdSettingHandler getInstance()
    {
        return INSTANCE;
    }

    private EditAdSettingHandler()
    {
    }

    @Override
    public final void handle(Connection2 conn, Object o)
    {
        // Starts as error (1). Only the unchanged-setting path and a successful save set 0, and
        // the value indexes resultNames, so it must stay 0 or 1.
        int resultCode = 1;
        Message2 sb = (Message2) o;
        ClientSession psession = null;

        // A null session means there is no one to answer, so the handler returns without any
        // reply.
        if ((psession = resolveUser(conn, o)) == null)
        {
            return;
        }
        if (!psession.isLoggedIn())
        {
            MessageTypes.sendMessage(conn, null);
            return;
        }
        ChatGroup server = psession.getServer();
        String userName = psession.getContext().getUserName();

        // A user whose group lacks basic-settings permission is only logged; no reply message is
        // sent.
        if (!server.getStatsCollector().getGroup(psession.getContext().getSettings().getUserGroup()).getPermission().isEnableBasicSettings())
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "Edit ad setting, no permission - " + userName, 0));
            return;
        }
        try
        {
            // Field "e" equal to "1" enables the ad; any other value disables it.
            boolean enable = sb.getField("e").getType().equals("1");
            String settings = sb.getType().trim();

            // A request matching the live state (content compared ignoring case) counts as success
            // without saving the config or rewriting the script file.
            if ((server.getMediaHandler().getAdSetting().isEnabled() == enable)
                    && (server.getMediaHandler().getAdSetting().getContent().equalsIgnoreCase(settings)))
            {
                resultCode = 0;
            } else
            {
                String content = "";
                // The result is empty only when buildEmbedScript catches an exception, and then
                // nothing is saved and the result stays 1. Empty settings still give a non-empty
                // function with an empty body, so the save goes ahead.
                content = buildEmbedScript(settings);
                if (content.length() > 0)
                {
                    // The config node is edited first and saved next, and the live AdSetting
                    // changes only after the save returns true. Doing all of this under the server
                    // lock keeps other config writers from interleaving.
                    synchronized (server.getLock())
                    {
                        Message2 msg = server.getRoomDirectory().loadConfig(true).findChild("client").findChild("ad");
                        msg.putField("enable", enable ? "On" : "Off");
                        msg.setType(settings);
                        if (server.getRoomDirectory().save(server.getRoomDirectory().loadConfig(true)))
                        {
                            server.getMediaHandler().getAdSetting().setEnabled(enable);
                            server.getMediaHandler().getAdSetting().setContent(settings);
                            resultCode = 0;
                        } else
                        {
                            // On a failed save the node is set back to the live values, so the
                            // in-memory config tree matches the running setting again.
                            msg.putField("enable", server.getMediaHandler().getAdSetting().isEnabled() ? "On" : "Off");
                            msg.setType(server.getMediaHandler().getAdSetting().getContent());
                            resultCode = 1;
                        }
                    }
                    // The script file is written outside the lock and only after a successful
                    // save. Disabling writes an embedAd function with no body, so the function
                    // stays defined.
                    if (resultCode == 0)
                    {
                        if (enable)
                        {
                            writeAdScript(server, content);
                        } else
                        {
                            writeAdScript(server, buildEmbedScript(""));
                        }

                    }
                }
            }
        } catch (Exception e)
        {
            resultCode = 1;
        }

        Message2 returnMsg = sb.clone();
        returnMsg.putField("r", String.valueOf(resultCode));
        if (resultCode == 0)
        {
            Message2 mt = MessageBuilder.build(server.getGroupName(), returnMsg);
            com.alsara.jchat.ServerBootstrap2.getSessionStore().onRequest(mt);
        }
        psession.sendMessage(returnMsg);
        server.sendSystemMessage(psession.getContext().getUserName() + "[ip: " + psession.getPageIndex() + "] edit ad setting -- " + resultNames[resultCode]);
    }

    /**
     * Overwrites a fixed-name script file under the media handler's path. Failures are only logged
     * at level 2 and do not change the result code the caller already set.
     */
    private static void writeAdScript(ChatGroup server, String adContent)
    {
        try
        {
            String adPath = server.getMediaHandler().getPath() + SystemInfo.FILE_SEPARATOR + "123flashchat_ad.js";
            FileIoUtils.writeStringToFile(adPath, adContent);
        } catch (Exception e)
        {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "generator ad script error: " + e, 2));
        }
    }

    /**
     * Builds "function embedAd()" whose body calls document.writeln once per non-blank line, after
     * a leading "<br>". For example, input "a'b\nc" gives writeln('<br>'), writeln('a\'b') and
     * writeln('c'), each line ending in CRLF. Empty input gives only the braces.
     */
    private static String buildEmbedScript(String adContent)
    {
        String embedAd = "";
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("function embedAd()");
            sb.append("\r\n");
            sb.append('{');
            sb.append("\r\n");

            int l = adContent.length();
            if (l > 0)
            {
                sb.append("document.writeln('");
                sb.append("<br>");
                sb.append("');");
                sb.append("\r\n");
                // Escaping "</script>" and single quotes keeps each line valid inside a
                // single-quoted JavaScript string written into a page.
                adContent = adContent.replaceAll("</script>", "<\\\\/script>");
                String str = adContent.replaceAll("'", "\\\\'");
                l = str.length();
                if (l <= 0)
                {
                    return embedAd;
                }
                String[] content = null;
                // The first of CRLF, CR or LF found decides the split, so "a\r\nb\nc" splits only
                // on CRLF into "a" and "b\nc".
                if (str.indexOf("\r\n") != -1)
                {
                    content = str.split("\r\n");
                } else if (str.indexOf("\r") != -1)
                {
                    content = str.split("\r");
                } else if (str.indexOf("\n") != -1)
                {
                    content = str.split("\n");
                } else
                {
                    content = new String[1];
                    content[0] = str;
                }
                for (int i = 0; i < content.length; i++)
                {
                    // Lines are trimmed, and blank lines produce no writeln call.
                    String code = content[i].trim();
                    l = 0;
                    if ((l = code.length()) > 0)
                    {
                        sb.append("document.writeln('");
                        sb.append(code);
                        sb.append("');");
                        sb.append("\r\n");
                    }
                }
            }
            sb.append('}');
            sb.append("\r\n");
            sb.append("");
            embedAd = sb.toString();
        } catch (Exception e)
        {
            embedAd = "";
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "get embed ad function error: " + e, 2));
        }

        return embedAd;
    }
}
