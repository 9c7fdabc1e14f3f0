/*
 * Answers an HTTP request for a room with an XML list of the users in its media configuration's
 * sessions, giving name, nickname and md5 name for each user not marked hidden. The list is sent
 * as a UTF-8 body under the download file name roombroadcasters.xml.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

public final class RoomBroadcastersHandler extends RoomHttpHandler2 {

	@Override
	protected final void respond(final HttpConnection c, final HttpResponse response,
			final ChatRoom room) {

		final Message2 m = new Message2("roombroadcasters");
		final Iterator it = room.getMediaConfig().iterateSessions();
		ClientSession publisher;
		Message2 user;
		while (it.hasNext()) {
			publisher = (ClientSession) it.next();
			// An exception for one session is swallowed, so that user is left out while the rest
			// of the list is still sent.
			try {
				if (publisher.getUser().isHidden()) {
					continue;
				}
				user = new Message2("user");
				user.putField("name", publisher.getUser()
						.getName());
				user.putField("nickname", publisher.getUser()
						.getNickname());
				user.putField("md5name", publisher.getUser()
						.getMd5Name());
				m.addChild(user);
			} catch (Exception ex) {
			}
		}
		HttpUtils.setFileName(response, "roombroadcasters.xml");
		final ChannelBuffer buffer = ChannelBuffers
				.wrappedBuffer(m.toString().getBytes(StandardCharsets.UTF_8));
		if (buffer != null) {
			response.setContent(buffer);
			c.send(response, true);
		}
	}
}
