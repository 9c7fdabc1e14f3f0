/*
 * Handles an HTTP payment notification after checkAccess passes. Subclasses supply the account,
 * amount, comment and kind readers plus applyTransaction. The request is logged as a MediaItem and
 * matched to a stored PaymentRecord. Kind 1 confirms a pending record and kind 2 refunds a
 * confirmed one; each saves the record, applies it to the group's syncer and answers
 * SUCCESS_RESPONSE. Every other outcome here answers ERROR_RESPONSE, and any throwable is rethrown
 * unchanged.
 */
package unnamed;

import java.net.URLEncoder;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public abstract class AbstractTransactionHandler extends AbstractVirtualCurrencyHandler {
    protected abstract String getAccount(QueryStringDecoder queryStringDecoder);

    protected abstract double getAmount(QueryStringDecoder queryStringDecoder);

    protected abstract String getComment(QueryStringDecoder queryStringDecoder);

    protected abstract void applyTransaction(MediaItem mediaItem);

    protected abstract int getTransactionKind(QueryStringDecoder queryStringDecoder);

    @Override
    protected final void handleRequest(HttpConnection httpConnection, HttpRequest httpRequest, QueryStringDecoder queryStringDecoder, HttpResponse httpResponse) {
        try {
            int transactionKind = getTransactionKind(queryStringDecoder);
            ChatGroup group = resolveGroup(queryStringDecoder);
            if (checkAccess(httpConnection, httpRequest, queryStringDecoder, httpResponse, group)) {
                String account = getAccount(queryStringDecoder);
                double amount = getAmount(queryStringDecoder);
                String comment = getComment(queryStringDecoder);
                // Kind 2 is a refund, so a positive amount is stored negative (5.0 becomes -5.0).
                // A negative kind 1 amount throws, which leaves through the catch before any
                // response is written here.
                if (transactionKind == 2 && amount > 0.0d) {
                    amount = -amount;
                } else if (transactionKind == 1 && amount < 0.0d) {
                    throw new Exception("cash amount is negative");
                }
                MediaItem item = new MediaItem();
                item.setTimestamp(System.currentTimeMillis());
                item.setName(account);
                item.setRatio(amount);
                item.setTitle(comment);
                // The thumbnail field carries the whole query as rebuilt by encodeParameters, and
                // the description carries the client info.
                item.setThumbnailUrl(encodeParameters(queryStringDecoder));
                item.setDescription(getClientInfo(httpConnection));
                applyTransaction(item);
                // The lookup uses the absolute amount, so a refund of -5.0 finds the record logged
                // for 5.0.
                PaymentRecord record = group.getStorage().getPaymentLog(item.getName(), Math.abs(item.getRatio()));
                if (group.getStorage().addPaymentNotificationApiAccessLog(item) && record != null) {
                    long now = System.currentTimeMillis();
                    // Only two moves are accepted: status 0 to 1 on kind 1, and status 1 to 2 on
                    // kind 2. Any other pairing sets the kind to 0, so the status check below
                    // rejects it.
                    if (transactionKind == 1 && record.getStatus() == 0) {
                        record.setVerifiedDateTime(now);
                    } else if (transactionKind == 2 && record.getStatus() == 1) {
                        record.setRefundDateTime(now);
                        record.setCashAmount(-Math.abs(item.getRatio()));
                        record.setCreditsAmount(-Math.abs(record.getCreditsAmount()));
                    } else {
                        transactionKind = 0;
                    }
                    record.setStatus(transactionKind);
                    record.setTransactionId(item.getTitle());
                    // Status 0 answers ERROR without calling updatePaymentData, and credits are
                    // applied only after a successful save.
                    if (record.getStatus() == 0 || !group.getStorage().updatePaymentData(record)) {
                        writeResponse(httpConnection, httpResponse, ERROR_RESPONSE.duplicate());
                        return;
                    } else {
                        group.getSyncer().applyCreditRecord(record);
                        writeResponse(httpConnection, httpResponse, SUCCESS_RESPONSE.duplicate());
                        return;
                    }
                }
                writeResponse(httpConnection, httpResponse, ERROR_RESPONSE.duplicate());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Uses only the first value of each key, in the key set's order, URL-encoded with getCharset()
     * and with "%40" turned back into "@". An empty value yields just "key=", so a=["x y"], b=[""]
     * gives "a=x+y&b=".
     */
    private String encodeParameters(QueryStringDecoder queryStringDecoder) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            String[] strArr = (String[]) queryStringDecoder.getParameters().keySet().toArray(new String[0]);
            int length = strArr.length - 1;
            for (int i = 0; i < strArr.length; i++) {
                String str = strArr[i];
                String obj = queryStringDecoder.getParameters().get(str).get(0).toString();
                stringBuffer.append(str);
                stringBuffer.append("=");
                if (obj.length() > 0) {
                    stringBuffer.append(URLEncoder.encode(obj, getCharset()).replaceAll("%40", "@"));
                }
                // The ampersand goes only between pairs; with no parameters the loop never runs
                // and the result is empty.
                if (i != length) {
                    stringBuffer.append("&");
                }
            }
            return stringBuffer.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared return type lets callers write throw sneakyThrow(e), so the compiler sees
        // the path end.
        throw (T) thrown;
    }
}
