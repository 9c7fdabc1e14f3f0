/*
 * Mutable data holder in which every field has a plain getter and setter, and no method validates,
 * converts or derives a value. Strings start empty and numbers start at zero, so an unset field
 * reads as "" or 0 rather than null.
 */
package unnamed;

/**
 * One row of payment_log: a payment, refund or adjustment of a user's credits. The cash and
 * credits changes of an adjustment are not stored.
 */
public final class PaymentRecord {
	
	/**
	 * The setters store whatever they receive, so a null passed in replaces the empty-string
	 * default.
	 */
	private String userName = "";
	private int userLevel = 0;
	private String transactionId = "";
	private String orderId = "";
	/**
	 * Credits are held as whole long values, while cash amounts are doubles.
	 */
	private long creditsAmount = 0L;
	private double cashAmount = 0.0;
	/**
	 * operatorType and status are plain ints with no constants defined here, so their meaning
	 * comes from the code that fills the record.
	 */
	private int operatorType = 0;
	private String operatorName = "";
	/**
	 * The three time fields are longs that start at 0; this class fixes no unit for them and sets
	 * no relation between them.
	 */
	private long dateTime = 0L;
	private long verifiedDateTime = 0L;
	private long refundDateTime = 0L;
	private int status = 0;
	/**
	 * Kept apart from creditsAmount and cashAmount and filled only through their own setters.
	 */
	private double cashChange = 0.0;
	private long creditsChange = 0L;

	public final String getUserName() {
		return this.userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final int getUserLevel() {
		return this.userLevel;
	}

	public final void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public final String getTransactionId() {
		return this.transactionId;
	}

	public final void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public final String getOrderId() {
		return this.orderId;
	}

	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public final long getCreditsAmount() {
		return this.creditsAmount;
	}

	public final void setCreditsAmount(long creditsAmount) {
		this.creditsAmount = creditsAmount;
	}

	public final double getCashAmount() {
		return this.cashAmount;
	}

	public final void setCashAmount(double cashAmount) {
		this.cashAmount = cashAmount;
	}

	public final int getOperatorType() {
		return this.operatorType;
	}

	public final void setOperatorType(int operatorType) {
		this.operatorType = operatorType;
	}

	public final String getOperatorName() {
		return this.operatorName;
	}

	public final void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public final long getDateTime() {
		return this.dateTime;
	}

	public final void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public final long getVerifiedDateTime() {
		return this.verifiedDateTime;
	}

	public final void setVerifiedDateTime(long verifiedDateTime) {
		this.verifiedDateTime = verifiedDateTime;
	}

	public final long getRefundDateTime() {
		return this.refundDateTime;
	}

	public final void setRefundDateTime(long refundDateTime) {
		this.refundDateTime = refundDateTime;
	}

	public final int getStatus() {
		return this.status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final double getCashChange() {
		return this.cashChange;
	}

	public final void setCashChange(double cashChange) {
		this.cashChange = cashChange;
	}

	public final long getCreditsChange() {
		return this.creditsChange;
	}

	public final void setCreditsChange(long creditsChange) {
		this.creditsChange = creditsChange;
	}
}
