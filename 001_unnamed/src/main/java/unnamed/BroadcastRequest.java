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

    public final void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public final String getRoomId() {
        return roomId;
    }

    public final void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public final String getMasterName() {
        return masterName;
    }

    public final void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public final long getStartDateTime() {
        return startDateTime;
    }

    public final void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    public final long getEndDateTime() {
        return endDateTime;
    }

    public final void setEndDateTime(long endDateTime) {
        this.endDateTime = endDateTime;
    }
}
