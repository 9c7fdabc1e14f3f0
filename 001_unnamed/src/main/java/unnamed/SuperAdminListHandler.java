/*
 * Serves a script that assigns the user name of every connected client to the global
 * superadminlist. The names form a JSON array of objects with one name field, sent as
 * superadminlist.js in UTF-8.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SuperAdminListHandler extends HttpQueryHandler {
    
    @Override
    protected final void respond(final HttpConnection conn,
                                 final HttpResponse response) {
        try {
            final JSONArray array = new JSONArray();
            final UserAccount[] users = ServerBootstrap2.getAllClients();
            
            for (int i = 0; i < users.length; ++i) {
                try {
                    // A client that throws while being read is left out, and the rest are still
                    // listed.
                    final UserAccount user = users[i];
                    final JSONObject obj = new JSONObject();
                    
                    obj.accumulate("name", user.getUsername());
                    array.put(obj);
                } catch (final Exception e) {
                }
            }
            
            // With users a and b this yields var superadminlist=[{"name":"a"},{"name":"b"}];
            final String out = "var superadminlist=" + array.toString() + ";";
            
            HttpUtils.setFileName(response, "superadminlist.js");
            response.setContent(ChannelBuffers.wrappedBuffer(out.getBytes("UTF-8")));
            
            conn.write(response, true);
        } catch (final Throwable t) {
            // Failures such as an encoding error are rethrown unchecked instead of being wrapped.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
