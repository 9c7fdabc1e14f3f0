package unnamed;

/**
 * Reason codes of the stream-stop message sent when a pay-per-minute viewing ends.
 */
public final class UsageType
{
	/** The viewing ended normally. */
	public static final int NORMAL = 0;

	/** The viewing was stopped because the viewer could not pay the next minute. */
	public static final int RECORD = 1;

	private UsageType()
	{
	}
}
