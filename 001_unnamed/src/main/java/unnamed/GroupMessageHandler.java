package unnamed;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 处理Message消息
 */
public class GroupMessageHandler extends AbstractRequestHandler {
    private static final Logger LOG = Logger.getLogger(GroupMessageHandler.class);

    @Override
    public final void handle(Connection2 channel, Object object) {
        Message2 request = (Message2) object;
        ChatSession user;
        if ((user = resolveUser(channel, object)) == null) {
            return;
        }
        ChatGroup server;
        if ((server = user.getServer()) == null) {
            return;
        }
        if (!user.isLoggedIn()) {
            MessageTypes.sendMessage(channel, null);
            return;
        }
        if (!server.getConfig().isEnabled()) return;
        Message2 response = request.clone();
        Message2 reciver = request.findChild("to");
        //send message to all chatChanels
        if (reciver.getField("all") != null && reciver.getField("all").getType().equals("1")) {
            HostedPlayerProxy room;
            if ((room = findRoomForRequest(user, request)) != null) {
                if (room.getRoom() != null) {
                    room.getRoom().broadcastMessage(response, channel, null, 0, 0);
                }
            }
        } else {
            //send message to clients in the room
            List children = reciver.getChildren();
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                Message2 node = (Message2) iterator.next();
                String nickName = node.getField("n").getType();
                UserSession client;
                if ((client = server.findMember(nickName)) != null) {
                    client.broadcast(response);
                } else {
                    PresenceInfo chatChannel;
                    if ((chatChannel = server.findChannel(nickName)) != null) {
                        chatChannel.send(response);
                    }
                }
            }
        }
    }
}
