package unnamed;

/**
 * An IM invitation sent to the MSN Messenger contacts of the inviting account.
 */
public final class MsnTask extends ModuleBase
{
	public MsnTask(AppSettings settings, AbstractClient client, ModuleListener listener)
	{
		super(settings, client, listener);
	}
}
