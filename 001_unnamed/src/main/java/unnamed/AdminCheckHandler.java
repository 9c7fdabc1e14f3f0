/*
 * Handles an HTTP request that removes a named entry from the host's super-admin list in the saved
 * settings and then drops the connected client with that name. After the API password and
 * permission checks pass, the username must belong to a connected client. The settings tree is
 * then loaded, the entry removed and the tree saved. The HTTP status is OK in every case; the body
 * is ZERO_CONTENT on success and ONE_CONTENT on any failure, including exceptions.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import com.alsara.jchat.ServerBootstrap2;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class AdminCheckHandler extends ApiRequestHandler
{

	@Override
	public final void handle( Connection2 t, Object object )
	{
		HttpConnection conn = (HttpConnection) t;
		HttpRequest r = (HttpRequest) object;
		QueryStringDecoder qd = HttpUtils.parseQuery(r);
		DefaultHttpResponse response = new DefaultHttpResponse(
				HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		try
		{
			// Both checks receive null in place of a chat group.
			if( checkApiPassword(qd, null) && checkPermission(conn, null) )
			{
				// Only the first username value is used, trimmed; a missing parameter throws into
				// the catch below.
				String _username = ( ( String ) ( ( List ) qd.getParameters().get("username") ).get(0) ).toString().trim();
				if( !ServerBootstrap2.hasClient(_username) )
				{
					sendContent(conn, response, ONE_CONTENT.duplicate());
					return;
				}
				Message2 _msg = ServerBootstrap2.getSettingsLoader().loadConfig(true);
				Message2 _host = _msg.findChild("host");
				Message2 _superAdmin = _host.findChild("super-admin");
				Message2 _user = null;
				Iterator<Message2> _userList = _superAdmin.getChildren()
						.iterator();
				// Stops at the first child whose name field matches case-insensitively and is
				// removed; the save below runs even when nothing matched.
				while( _userList.hasNext() )
				{
					_user = _userList.next();
					if( _user.getField("name").getType()
								.equalsIgnoreCase(_username) )
					{
						if( _superAdmin.removeChild(_user) )
						{
							break;
						}
					}
				}
				// The client is dropped only when the edited config is saved; otherwise
				// nothing is removed and an error is returned.
				if( SettingsLoader.save(_msg) )
				{
					ServerBootstrap2.removeClient(_username);
					sendContent(conn, response, ZERO_CONTENT.duplicate());
					return;
				}
				sendContent(conn, response, ONE_CONTENT.duplicate());
				return;
			}
			sendContent(conn, response, ONE_CONTENT.duplicate());
			return;
		}
		catch( Exception e )
		{
			sendContent(conn, response, ONE_CONTENT.duplicate());
			return;
		}
	}

}
