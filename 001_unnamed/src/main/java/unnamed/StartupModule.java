/*
 * Passes settings, client and listener to ModuleBase and adds no behaviour of its own.
 */
package unnamed;

import org.apache.log4j.Logger;

public class StartupModule extends ModuleBase
{
	private final static Logger	logger	= Logger.getLogger(StartupModule.class);		;

	public StartupModule(AppSettings settings, AbstractClient client, ModuleListener listener)
	{
		super(settings, client, listener);
	}
}
