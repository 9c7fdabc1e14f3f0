package unnamed;

import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * 接收API调用虚拟货币钱包信息管理接口
 */
public abstract class AbstractVirtualCurrencyHandler extends ApiRequestHandler {
    private static Logger LOG = Logger.getLogger(AbstractVirtualCurrencyHandler.class);
    private static ChannelBuffer DISABLED_CONTENT = ChannelBuffers.wrappedBuffer("2".getBytes());
    private static ChannelBuffer IP_DENIED_CONTENT = ChannelBuffers.wrappedBuffer("3".getBytes());
    private static ChannelBuffer PASSWORD_ERROR_CONTENT = ChannelBuffers.wrappedBuffer("4".getBytes());
    protected static final ChannelBuffer SUCCESS_RESPONSE = ZERO_CONTENT, successBuffer = ZERO_CONTENT;
    protected static final ChannelBuffer ERROR_RESPONSE = ONE_CONTENT, errorBuffer = ONE_CONTENT;

    @Override
    public final void handle(Connection2 channel, Object object) {
        HttpConnection connection = (HttpConnection) channel;
        HttpRequest request = (HttpRequest) object;
        QueryStringDecoder queryStringDecoder = HttpUtils.parseQuery(request);
        DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        try {
            handleRequest(connection, request, queryStringDecoder, response);
        } catch (Exception e) {
            //处理异常，通过队列记录错误日志
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), new StringBuilder("process virtual currency notification error: ").append(e).toString(), 2));
            sendContent(connection, response, ONE_CONTENT.duplicate());
        }
    }

    protected abstract void handleRequest(HttpConnection connection, HttpRequest request, QueryStringDecoder queryStringDecoder, HttpResponse response);

    protected static String getCharset() {
        return "UTF-8";
    }

    protected static String getClientInfo(HttpConnection connection) {
        String clientAddress = null;
        try {
            clientAddress = connection.getRemoteAddress().getHostAddress();
        } catch (Exception e) {
            clientAddress = "";
        }
        return clientAddress;
    }

    /**
     * 解析请求对应的群组对象
     *
     * @param queryStringDecoder 将URI查询的数据的查询部分解码到解析的参数中。
     * @return 请求中group参数对应的群组对象，未填写时使用default组。
     */
    protected static ChatGroup resolveGroup(QueryStringDecoder queryStringDecoder) {
        String group = "default";
        if (queryStringDecoder.getParameters().get("group") != null) group = queryStringDecoder.getParameters().get("group").get(0).toString();
        /**
         * 根据group获取对应的sever对象
         */
        return ChatGroup.findGroup(group);
    }

    protected final boolean checkAccess(HttpConnection connection, HttpRequest request, QueryStringDecoder queryStringDecoder, HttpResponse response, ChatGroup server) {
        boolean ret = true;
        //判断群组为空
        if (server == null) {
            ret = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "process virtual currency notification error: group is null", 2));
            sendContent(connection, response, ONE_CONTENT.duplicate());
            //判断是否已开启虚拟币
        } else if (!server.getSyncer().getVirtualCurrency().isEnabled()) {
            ret = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "process virtual currency notification error: virtual currency is disabled", 2));
            sendContent(connection, response, DISABLED_CONTENT.duplicate());
            //判断api密码是否正确
        } else if (!checkApiPassword(queryStringDecoder, server)) {
            ret = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "process virtual currency notification error: api password error", 2));
            sendContent(connection, response, PASSWORD_ERROR_CONTENT.duplicate());
            //判断ip访问权限
        } else if (!checkPermission(connection, server)) {
            ret = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "process virtual currency notification error: ip is not allowed", 2));
            sendContent(connection, response, IP_DENIED_CONTENT.duplicate());
        }
        return ret;
    }

    protected static void writeResponse(HttpConnection connection, HttpResponse response, ChannelBuffer content) {
        sendContent(connection, response, content);
    }
}
