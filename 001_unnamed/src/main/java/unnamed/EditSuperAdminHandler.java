/*
 * Resets a super-admin's password through the HTTP API. After the API password and permission
 * checks pass, it hashes the new password and writes it into the matching super-admin entry of
 * freshly loaded settings. It then saves the settings and updates the in-memory account. The reply
 * is ZERO_CONTENT on success and ONE_CONTENT on any failure or exception.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

public final class EditSuperAdminHandler extends ApiRequestHandler {
	@Override
	public final void handle(final Connection2 connection2, final Object o) {
		final HttpConnection httpConnection = (HttpConnection) connection2;
		final QueryStringDecoder decoder = HttpUtils.decodeQuery((HttpRequest) o);
		final DefaultHttpResponse defaultHttpResponse = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		try {
			if (this.checkApiPassword(decoder, null) && this.checkPermission(httpConnection, null)) {
				// A missing "username" or "password" parameter throws here, and the catch turns
				// that into ONE_CONTENT.
				final String username = decoder.getParameters().get("username").get(0).toString().trim();
				final String password = decoder.getParameters().get("password").get(0).toString();
				final UserAccount client;
				if ((client = ServerBootstrap2.findClient(username)) == null) {
					// An unknown username fails before any hashing or settings load.
					sendContent(httpConnection, defaultHttpResponse, ONE_CONTENT.duplicate());
					return;
				}
				final String hashedPassword = ServerBootstrap2.cacheStore.digest(password);
				final Message2 settings = ServerBootstrap2.getSettingsLoader().load(true);
				final Message2 superAdmin = settings.findChild("host").findChild("super-admin");
				// The first child whose name matches the trimmed username, ignoring case, gets the
				// hash and the md5 flag.
				for (final Message2 message2 : (List<Message2>) superAdmin.getChildren()) {
					if (message2.getField("name").getType().equalsIgnoreCase(username)) {
						message2.putField("passwd", hashedPassword);
						message2.putField("md5", "On");
						break;
					}
				}
				if (SettingsLoader.save(settings)) {
					// The cached account changes only after the save succeeds, so memory follows
					// the stored settings.
					client.setPassword(hashedPassword);
					client.setEncrypted(true);
					sendContent(httpConnection, defaultHttpResponse, ZERO_CONTENT.duplicate());
					return;
				}
				sendContent(httpConnection, defaultHttpResponse, ONE_CONTENT.duplicate());
				return;
			}
			sendContent(httpConnection, defaultHttpResponse, ONE_CONTENT.duplicate());
			return;
		}
		catch (Exception ex) {
			sendContent(httpConnection, defaultHttpResponse, ONE_CONTENT.duplicate());
		}
	}
}
