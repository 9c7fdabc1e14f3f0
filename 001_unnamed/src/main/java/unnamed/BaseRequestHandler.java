package unnamed;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;

public abstract class BaseRequestHandler implements MessageHandler2 {
    protected static final ChannelBuffer ZERO_CONTENT = ChannelBuffers.wrappedBuffer("0".getBytes());
    protected static final ChannelBuffer ONE_CONTENT = ChannelBuffers.wrappedBuffer("1".getBytes());

    protected static void sendNotFound(HttpConnection httpconnection, HttpResponse httpresponse)
    {
        httpresponse.setStatus(HttpResponseStatus.NOT_FOUND);
        httpconnection.write(httpresponse, true);
    }

    protected static void sendForbidden(HttpConnection httpconnection, HttpResponse httpresponse)
    {
        httpresponse.setStatus(HttpResponseStatus.FORBIDDEN);
        httpconnection.write(httpresponse, true);
    }

    protected static void sendContent(HttpConnection httpconnection, HttpResponse httpresponse, ChannelBuffer channelbuffer)
    {
        httpresponse.headers().set("Content-Type", "text/html");
        httpresponse.setStatus(HttpResponseStatus.OK);
        httpresponse.setContent(channelbuffer);
        httpconnection.write(httpresponse, true);
    }
}
