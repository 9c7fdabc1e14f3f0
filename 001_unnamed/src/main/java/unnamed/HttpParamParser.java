package unnamed;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * The common payment notification API (common-payment-notification.api): confirms (st=1) or
 * refunds (st=2) the payment of order "odid" with cash amount "csamt"; "tsid" is the payment
 * platform's transaction id.
 */
public final class HttpParamParser extends AbstractTransactionHandler {
    /**
     * Type of this API in the payment notification API access log.
     */
    private static final int API_TYPE = 0;

    private static final HttpParamParser INSTANCE = new HttpParamParser();

    public static HttpParamParser getInstance() {
        return INSTANCE;
    }

    private HttpParamParser() {
    }

    private static String getParameter(QueryStringDecoder queryStringDecoder, String name) {
        String value = "";
        if (queryStringDecoder.getParameters().get(name) != null) {
            value = queryStringDecoder.getParameters().get(name).get(0).toString().trim();
        }
        return value;
    }

    @Override
    protected String getAccount(QueryStringDecoder queryStringDecoder) {
        return getParameter(queryStringDecoder, "odid");
    }

    @Override
    protected double getAmount(QueryStringDecoder queryStringDecoder) {
        return Double.parseDouble(getParameter(queryStringDecoder, "csamt"));
    }

    @Override
    protected String getComment(QueryStringDecoder queryStringDecoder) {
        return getParameter(queryStringDecoder, "tsid");
    }

    @Override
    protected void applyTransaction(MediaItem mediaItem) {
        mediaItem.setCount(API_TYPE);
    }

    @Override
    protected int getTransactionKind(QueryStringDecoder queryStringDecoder) {
        return Integer.parseInt(getParameter(queryStringDecoder, "st"));
    }
}
