/*
 * Answers an HTTP request for a chat group with a camshow.xml document that lists the group's
 * broadcasting rooms and their performers. The tree is camshow, then room, then performers, then
 * user, built from Message2 nodes and serialized through toString as UTF-8. When pay-per-minute is
 * off, the response still goes out with an empty camshow element.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

public final class CamshowXmlHandler extends HttpRoomHandler {
	@Override
	protected final void respond(final HttpConnection httpConnection, final HttpResponse httpResponse, final ChatGroup chatGroup) {
		final Message2 message2 = new Message2("camshow");
		if (chatGroup.getSyncer().getPayPerMinute().isEnabled()) {
			final String logoBase = buildLogoUrl(chatGroup);
			// Rooms whose broadcast settings are disabled are skipped entirely, not listed as
			// empty.
			for (final ChatRoom broadcaster : chatGroup.getRooms()) {
				if (broadcaster.getBroadcast().getSettings().isEnabled()) {
					final String url = resolveUrl(broadcaster, logoBase);
					final Message2 message3;
					(message3 = new Message2("room")).putField("id", broadcaster.getRoomKey());
					message3.putField("name", broadcaster.getRoomName());
					message3.putField("desc", broadcaster.getDescription());
					message3.putField("logo", url);
					final Message2 message4 = new Message2("performers");
					for (final ContainerInfo containerInfo : broadcaster.getBroadcast().getMasterList().getMasters()) {
						// A performer on the master list who isn't a current room member still
						// gets a user entry, with status 2 and no nickname or media fields.
						final HostedPlayerProxy member = broadcaster.findMember(containerInfo.getName());
						final Message2 message5;
						(message5 = new Message2("user")).putField("name", containerInfo.getName());
						// The credits field carries the container's enabled flag as the text true
						// or false.
						message5.putField("credits", String.valueOf(containerInfo.isEnabled()));
						message5.putField("paytype", String.valueOf(containerInfo.getPriority()));
						message5.putField("status", (member == null) ? String.valueOf(2) : String.valueOf(0));
						if (member != null) {
							message5.putField("nickname", member.getContext().getNickname());
							message5.putField("audiostatus", String.valueOf(member.getContext().getMediaState().getAudioStatus()));
							message5.putField("videostatus", String.valueOf(member.getContext().getMediaState().getVideoStatus()));
						}
						message4.addChild(message5);
					}
					message3.addChild(message4);
					message2.addChild(message3);
				}
			}
		}
		HttpUtils.setFileName(httpResponse, "camshow.xml");
		final ChannelBuffer wrappedBuffer;
		if ((wrappedBuffer = ChannelBuffers.wrappedBuffer(message2.toString().getBytes(StandardCharsets.UTF_8))) != null) {
			httpResponse.setContent(wrappedBuffer);
			httpConnection.write(httpResponse, true);
		}
	}
}
