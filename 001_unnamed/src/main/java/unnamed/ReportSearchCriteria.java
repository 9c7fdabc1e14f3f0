package unnamed;

/**
 * Search criteria of the payment, gift, pay-per-minute and virtual currency reports. A time of 0
 * or less and an empty name leave that side open; operator type 2 and status 3 mean any.
 * The report queries read some criteria under more than one name.
 */
public class ReportSearchCriteria {

	private String userName = "";

	private String userNamePattern = "";

	private long startTime;

	private long endTime;

	private int operatorType = 2;

	private int status = 3;

	private int userLevel;

	/** 0: the user as sender or receiver, 1: as sender, 2: as receiver. */
	private int userNameType;

	private long recordId;

	private int resultsPerPage = 20;

	/** Zero-based page number. */
	private int pageNumber;

	public final String getUserName() {
		return this.userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName == null ? "" : userName;
	}

	/** The lowercase LIKE pattern of the user name. */
	public final String getUserNamePattern() {
		return this.userNamePattern;
	}

	public final String getUserNameKeyword() {
		return getUserNamePattern();
	}

	public final String getSearchName() {
		return getUserNamePattern();
	}

	public final String getSearchKeyword() {
		return getUserNamePattern();
	}

	public final void setUserNamePattern(String userNamePattern) {
		this.userNamePattern = userNamePattern == null ? "" : userNamePattern;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final long getStartDateTime() {
		return getStartTime();
	}

	public final void setStartDate(long startTime) {
		this.startTime = startTime;
	}

	public final long getEndTime() {
		return this.endTime;
	}

	public final long getEndDateTime() {
		return getEndTime();
	}

	public final void setEndDate(long endTime) {
		this.endTime = endTime;
	}

	public final int getOperatorType() {
		return this.operatorType;
	}

	public final void setOperationType(int operatorType) {
		this.operatorType = operatorType;
	}

	public final int getStatus() {
		return this.status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final int getUserLevel() {
		return this.userLevel;
	}

	public final int getTargetMode() {
		return getUserLevel();
	}

	public final void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public final int getDirection() {
		return this.userNameType;
	}

	public final int getUserType() {
		return getDirection();
	}

	public final int getUserRole() {
		return getDirection();
	}

	public final void setUserNameType(int userNameType) {
		this.userNameType = userNameType;
	}

	/** The room or record the report is limited to, 0 for all. */
	public final long getRoomId() {
		return this.recordId;
	}

	public final void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public final int getPageNumber() {
		return this.pageNumber;
	}

	public final int getOffset() {
		return getPageNumber();
	}

	public final int getPageStart() {
		return getPageNumber();
	}

	public final void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public final int getLimit() {
		return this.resultsPerPage;
	}

	public final int getPageSize() {
		return getLimit();
	}

	public final void setResultsPerPage(int resultsPerPage) {
		this.resultsPerPage = resultsPerPage;
	}

	public final void setLimit(int limit) {
		setResultsPerPage(limit);
	}
}
