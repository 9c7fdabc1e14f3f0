/*
 * Plain holder of four values, each reachable through two accessor pairs: the generic session,
 * callback, label2 and retry count names, and the gift-log names that read and write the very same
 * fields.
 */
package unnamed;

/**
 * Holds a ConnectRequest, a UserInfo callback, a label string and a retry count.
 */
public final class RequestState extends Participant {

    private ConnectRequest session;
    private UserInfo callback;
    /**
     * Starts as an empty string, so getLabel2 and getRoomId return "" until set.
     */
    private String label2 = "";
    private int retryCount;

    public ConnectRequest getSession() { return session; }
    public void setSession(ConnectRequest session) { this.session = session; }

    public UserInfo getCallback() { return callback; }
    public void setCallback(UserInfo callback) { this.callback = callback; }

    public String getLabel2() { return label2; }
    public void setLabel2(String label2) { this.label2 = label2; }

    public int getRetryCount() { return retryCount; }
    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }

    // The same fields under the column names of send_gift_log.
    public ConnectRequest getGiftCategory() { return session; }
    public void setGiftCategory(ConnectRequest giftCategory) { this.session = giftCategory; }

    public UserInfo getGift() { return callback; }
    public void setGift(UserInfo gift) { this.callback = gift; }

    public String getRoomId() { return label2; }
    public void setRoomId(String roomId) { this.label2 = roomId; }

    /**
     * Gift amount and retry count share one int, so setting either changes what both getters
     * return.
     */
    public int getGiftsAmount() { return retryCount; }
    public void setGiftsAmount(int giftsAmount) { this.retryCount = giftsAmount; }
}
