package unnamed;

/**
 * An IM invitation sent to the Google Talk (gmail) contacts of the inviting account.
 */
public final class NotificationSender extends ModuleBase
{
	public NotificationSender(AppSettings settings, AbstractClient client, ModuleListener listener)
	{
		super(settings, client, listener);
	}
}
