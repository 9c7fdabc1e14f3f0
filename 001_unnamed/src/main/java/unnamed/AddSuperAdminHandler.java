package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

/**
 * addsuperadmin.api: adds a super admin (username, password) to fcserver.xml host/super-admin,
 * with the password stored as md5, and registers it. "0" on success; "1" for a name already
 * there, a failed save, a failed check or any error (twin of editsuperadmin.api, EditSuperAdminHandler).
 */
public final class AddSuperAdminHandler extends ApiRequestHandler {
	@Override
	public final void handle(final Connection2 connection2, final Object o) {
		final HttpConnection httpConnection = (HttpConnection) connection2;
		final QueryStringDecoder decoder = HttpUtils.decodeQuery((HttpRequest) o);
		final DefaultHttpResponse defaultHttpResponse = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		try {
			if (this.checkApiPassword(decoder, null) && this.checkPermission(httpConnection, null)) {
				final String username = ((List) decoder.getParameters().get("username")).get(0).toString().trim();
				final String password = ((List) decoder.getParameters().get("password")).get(0).toString();
				if (username.length() == 0 || ServerBootstrap2.hasClient(username)) {
					sendContent(httpConnection, defaultHttpResponse, ONE_CONTENT.duplicate());
					return;
				}
				final String hashedPassword = ServerBootstrap2.cacheStore.digest(password);
				final Message2 settings = ServerBootstrap2.getSettingsLoader().load(true);
				final Message2 superAdmin = settings.findChild("host").findChild("super-admin");
				final Message2 user = new Message2("user");
				user.putField("name", username);
				user.putField("passwd", hashedPassword);
				user.putField("md5", "On");
				superAdmin.addChild(user);
				if (SettingsLoader.save(settings)) {
					ServerBootstrap2.registerClient(new UserAccount(username, hashedPassword, true, "superadmin"));
					sendContent(httpConnection, defaultHttpResponse, ZERO_CONTENT.duplicate());
					return;
				}
				// Not saved: the cached configuration must not keep the new entry.
				superAdmin.removeChild(user);
			}
			sendContent(httpConnection, defaultHttpResponse, ONE_CONTENT.duplicate());
		} catch (Exception ex) {
			sendContent(httpConnection, defaultHttpResponse, ONE_CONTENT.duplicate());
		}
	}
}
