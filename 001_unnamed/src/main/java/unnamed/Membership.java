package unnamed;

/**
 * One upgrade of a user's membership (user group) paid with credits: a row of
 * upgrade_member_ship_log. The credit manager reads and writes it under its own names (id,
 * timestamp, group name, level, amount, target), which are the same fields.
 */
public class Membership {

    private String transactionId = "";
    /** The room the upgrade was made in, "0" for none. */
    private String roomId = "0";
    private String userGroupName = "";
    /** Monthly price of the user group. */
    private long credits;
    /** Days the upgrade lasts. */
    private int duration;
    private String userName = "";
    private int userLevel;
    /** Credits charged. */
    private long creditsAmount;
    private String toUserName = "";
    private int toUserLevel;
    private long dateTime;

    public final String getTransactionId() { return transactionId; }

    public final void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public final void setId(String id) { this.transactionId = id; }

    public final String getRoomId() { return roomId; }

    public final void setOwnerId(long ownerId) { this.roomId = String.valueOf(ownerId); }

    public final String getUserGroupName() { return userGroupName; }

    public final void setUserGroupName(String userGroupName) { this.userGroupName = userGroupName; }

    public final String getUserGroup() { return userGroupName; }

    public final String getGroupName() { return userGroupName; }

    public final void setGroupName(String groupName) { this.userGroupName = groupName; }

    public final long getCredits() { return credits; }

    public final void setCredits(long credits) { this.credits = credits; }

    public final int getDuration() { return duration; }

    public final int getDays() { return duration; }

    public final void setDuration(int duration) { this.duration = duration; }

    public final String getUserName() { return userName; }

    public final void setUserName(String userName) { this.userName = userName; }

    public final int getUserLevel() { return userLevel; }

    public final void setUserLevel(int userLevel) { this.userLevel = userLevel; }

    public final int getLevel() { return userLevel; }

    public final void setLevel(int level) { this.userLevel = level; }

    public final long getCreditsAmount() { return creditsAmount; }

    public final void setCreditsAmount(long creditsAmount) { this.creditsAmount = creditsAmount; }

    public final long getAmount() { return creditsAmount; }

    public final void setAmount(long amount) { this.creditsAmount = amount; }

    public final String getToUserName() { return toUserName; }

    public final void setToUserName(String toUserName) { this.toUserName = toUserName; }

    public final String getTargetName() { return toUserName; }

    public final void setTargetName(String targetName) { this.toUserName = targetName; }

    public final int getToUserLevel() { return toUserLevel; }

    public final void setToUserLevel(int toUserLevel) { this.toUserLevel = toUserLevel; }

    public final int getTargetLevel() { return toUserLevel; }

    public final void setTargetLevel(int targetLevel) { this.toUserLevel = targetLevel; }

    public final long getDateTime() { return dateTime; }

    public final void setDateTime(long dateTime) { this.dateTime = dateTime; }

    public final long getDate() { return dateTime; }

    public final long getTimestamp() { return dateTime; }

    public final void setTimestamp(long timestamp) { this.dateTime = timestamp; }
}
