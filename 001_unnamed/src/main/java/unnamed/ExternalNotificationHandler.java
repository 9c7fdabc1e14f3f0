package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import java.net.URLEncoder;

/**
 * 处理外部异步通知消息
 */
public final class ExternalNotificationHandler extends AbstractRequestHandler {
    @Override
    public final void handle(Connection2 channel, Object object) {
        Message2 request = (Message2) object;
        HostedPlayerProxy user;
        if ((user = resolveRoom(channel, object)) == null) {
            return;
        }
        if (!user.isLoggedIn()) {
            MessageTypes.sendMessage(channel, null);
            return;
        }
        ChatGroup server = user.getServer();
        int responseCode = 1;
        Message2 response = request.clone();
        try {
            if (server.getInvitationSettings().isEnabled()) {
                String transport = request.getField("tp").getType();
                String account = request.getField("au").getType();
                ClaimableTask task;
                if ((task = server.reserveTicket(transport, account)) == null) {
                    //构造Listener并执行
                    ModuleListener listener = new ModuleListener(user, transport, account);
                    TextCodec codec = server.getHttpClient().getCodec();
                    String subject = request.getField("msg").getType();
                    String token = request.getField("pwd").getType();
                    boolean isEmail = request.getField("em").getType().trim().equalsIgnoreCase("1");
                    boolean isIm = request.getField("im").getType().trim().equalsIgnoreCase("1");
                    String url = server.getInvitationSettings().getUrl();
                    if (url.length() == 0 && request.getField("url") != null) url = request.getField("url").getType();
                    url = url.replaceAll("%ROOMID%", user.getRoom().getRoomKey());
                    url = url.replaceAll("%ROOMNAME%", URLEncoder.encode(user.getRoom().getRoomName(), "UTF-8"));
                    String content = server.getInvitationSettings().getSubject();
                    String password = server.getInvitationSettings().getContent();
                    token = codec.encode(token);
                    String displayAccount = account.replaceAll("@", " at ");
                    subject = subject.replaceAll("%ACCOUNT%", displayAccount);
                    password = password.replaceAll("%ACCOUNT%", displayAccount);
                    AppSettings settings = new AppSettings();
                    settings.setEmailEnabled(isEmail);
                    settings.setImEnabled(isIm);
                    settings.setMessage(subject);
                    settings.setSubject(content);
                    settings.setContent(password);
                    settings.setProtocol(transport);
                    settings.setUrl(url);
                    settings.setWebServiceUrl(server.getInvitationSettings().getWebServiceUrl());
                    String username = token;
                    String password1 = account;
                    AbstractClient client = null;
                    if (transport.equalsIgnoreCase("msn")) {
                        client = new MsnChatAdapter(password1, username, "msn", server);
                    } else if (transport.equalsIgnoreCase("gmail")) {
                        client = new GTalkTransport(password1, username, "gmail", server);
                    }

                    if (client != null) {
                        if (settings.getWebServiceUrl().length() > 0) {
                            ConnectionInfo2 conn = new ConnectionInfo2();
                            String chartset = server.getCharset();
                            StringBuffer rUrl = new StringBuffer();
                            rUrl.append(settings.getWebServiceUrl());
                            rUrl.append("?type=");
                            rUrl.append(settings.getProtocol());
                            rUrl.append("&account=");
                            rUrl.append(client.getName());
                            rUrl.append("&password=");
                            rUrl.append(client.getPath());
                            rUrl.append("&groupID=");
                            rUrl.append(client.getContext().getClientId());
                            rUrl.append("&groupName=");
                            rUrl.append(client.getContext().getGroupName());
                            rUrl.append("&roomID=");
                            rUrl.append(user.getRoom().getRoomKey());
                            rUrl.append("&username=");
                            rUrl.append(user.getContext().getUserName());
                            if (settings.isImEnabled()) {
                                rUrl.append("&im=1");
                            } else {
                                rUrl.append("&im=0");
                            }
                            if (settings.isEmailEnabled()) {
                                rUrl.append("&em=1");
                            } else {
                                rUrl.append("&em=0");
                            }
                            rUrl.append("&content=");
                            rUrl.append(URLEncoder.encode(settings.getContent(), "UTF-8"));
                            rUrl.append("&msg=");
                            rUrl.append(URLEncoder.encode(settings.getMessage(), "UTF-8"));
                            rUrl.append("&subject=");
                            rUrl.append(URLEncoder.encode(settings.getSubject(), "UTF-8"));
                            rUrl.append("&url=");
                            rUrl.append(URLEncoder.encode(settings.getUrl(), "UTF-8"));
                            UrlAuthDispatcher.dispatchAuth(chartset, rUrl.toString(), listener, conn);
                        } else {
                            ImInvitationTask modTask = new ImInvitationTask(settings, client, listener);
                            ServerBootstrap2.pendingAdapter.submit(modTask);
                        }
                        responseCode = 0; //invite ok
                    } else {
                        responseCode = 1; //invite error
                    }
                } else {
                    if (!task.isClaimed()) {
                        responseCode = 3;
                    } else {
                        responseCode = 2;
                    }
                }
            }
        } catch (Exception ex) {
            responseCode = 1;
        }
        response.putField("r", String.valueOf(responseCode));
        user.sendMessage(response);
    }
}
