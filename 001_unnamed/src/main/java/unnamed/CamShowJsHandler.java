/*
 * Serves "camshow.js", a script that assigns a JSON array to var camshow. When the group's
 * pay-per-minute is enabled, each room whose broadcast settings are enabled adds an object with
 * id, name, description, logo and one "performers" entry per master in its broadcast list.
 * Otherwise the array stays empty, giving "var camshow=[];". The script is encoded as UTF-8 and
 * written to the connection.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CamShowJsHandler extends HttpRoomHandler {
    @Override
    protected final void respond(HttpConnection connection, HttpResponse response, ChatGroup room) {
        JSONArray data = new JSONArray();
        if (room.getSyncer().getPayPerMinute().isEnabled()) {
            String defaultLogoUrl = this.buildLogoUrl(room);
            ChatRoom[] rooms = room.getRooms();
            int roomCount = rooms.length;

            // Rooms without pay-per-minute audio/video (no cam show) are left out.
            for (int i = 0; i < roomCount; ++i) {
                ChatRoom chatRoom = rooms[i];
                if (chatRoom.getBroadcast().getSettings().isEnabled()) {
                    String logo = this.resolveUrl(chatRoom, defaultLogoUrl);
                    JSONObject roomData = new JSONObject();
                    roomData.accumulate("id", chatRoom.getRoomKey());
                    roomData.accumulate("name", chatRoom.getRoomName());
                    roomData.accumulate("desc", chatRoom.getDescription());
                    roomData.accumulate("logo", logo);
                    ContainerInfo[] stations = chatRoom.getBroadcast().getMasterList().getMasters();
                    int stationCount = stations.length;

                    for (int j = 0; j < stationCount; ++j) {
                        ContainerInfo cInfo = stations[j];
                        HostedPlayerProxy channel = chatRoom.findMember(cInfo.getName());
                        JSONObject channelArray = new JSONObject();
                        channelArray.accumulate("name", cInfo.getName());
                        channelArray.accumulate("credits", cInfo.isEnabled());
                        channelArray.accumulate("paytype", cInfo.getPriority());
                        // A master who is not a member of the room gets status 2 and no extra
                        // fields. A present master gets status 0, a nickname and audio/video
                        // status read from their metrics.
                        channelArray.accumulate("status", channel == null ? 2 : 0);
                        if (channel != null) {
                            channelArray.accumulate("nickname", channel.getContext().getNickname());
                            channelArray.accumulate("audiostatus", channel.getContext().getMetrics().getAudioStatus());
                            channelArray.accumulate("videostatus", channel.getContext().getMetrics().getVideoStatus());
                        }

                        // org.json's accumulate turns a repeated key into an array. With one
                        // master, "performers" is a plain object; with two or more it is a
                        // JSONArray.
                        roomData.accumulate("performers", channelArray);
                    }

                    data.put(roomData);
                }
            }
        }

        String content = "var camshow=" + data.toString() + ";";
        HttpUtils.setFileName(response, "camshow.js");
        response.setContent(ChannelBuffers.wrappedBuffer(content.getBytes(StandardCharsets.UTF_8)));
        connection.write(response, true);
    }
}
