package unnamed;

/**
 * One broadcast of a room master: a row of master_broadcast_log.
 */
public class BroadcastRequest {

    private String transactionId = "";
    private String roomId = "0";
    private String masterName = "";
    private long startDateTime;
    private long endDateTime;

    public final String getTransactionId() {
        return transactionId;
    }

    public final String getRoomId() {
        return roomId;
    }

    public final String getMasterName() {
        return masterName;
    }

    public final long getStartDateTime() {
        return startDateTime;
    }

    public final long getEndDateTime() {
        return endDateTime;
    }
}
