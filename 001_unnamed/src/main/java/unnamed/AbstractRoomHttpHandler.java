/*
 * Answers room-scoped HTTP requests. It reads the group and room from the query string, checks the
 * group's API password and the connection's access, finds the room and hands it to a subclass's
 * respond method. A missing group or room gives a not-found answer, and a failed check gives a
 * denied answer. handle is final, so subclasses cannot change this order.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public abstract class AbstractRoomHttpHandler extends AbstractApiAuthHandler
{
  @Override
  public final void handle(Connection2 conn, Object msg)
  {
    HttpConnection httpConnection = (HttpConnection)conn;
    HttpRequest httpRequest;
    QueryStringDecoder queryDecoder = HttpUtils.parseQuery(httpRequest = (HttpRequest)msg);
    // The response starts as 200 OK and is passed, still unsent, to whichever respond method is
    // chosen below.
    DefaultHttpResponse responseObject = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
    String groupName = "default";
    String roomIdStr = "1";

    // Only the first value of each parameter is used, trimmed; without the parameter the group
    // stays "default" and the room id "1".
    if (queryDecoder.getParameters().get("group") != null) {
      groupName = ((String)((List)queryDecoder.getParameters().get("group")).get(0)).toString().trim();
    }
    if (queryDecoder.getParameters().get("roomid") != null) {
      roomIdStr = ((String)((List)queryDecoder.getParameters().get("roomid")).get(0)).toString().trim();
    }
    ChatGroup discoveredGroup;
    if ((discoveredGroup = ChatGroup.findGroup(groupName)) != null) {
      // Because of the short-circuit &&, checkAccess runs only after the password check has
      // passed.
      if ((checkApiPassword(queryDecoder, discoveredGroup)) && (checkAccess(httpConnection, discoveredGroup))) {
        ChatRoom room;
        if ((room = discoveredGroup.findRoom(roomIdStr)) != null)
          respond(httpConnection, responseObject, room);
        else
          respondNotFound(httpConnection, responseObject);
      }
      else {
        respondDenied(httpConnection, responseObject);
      }
    }
    else
      respondNotFound(httpConnection, responseObject);
  }

  protected abstract void respond(HttpConnection httpConnection, HttpResponse response, ChatRoom room);
}
