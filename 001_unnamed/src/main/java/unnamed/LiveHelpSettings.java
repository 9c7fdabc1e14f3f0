package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The live help settings of a group (the "livehelp" element): the live help server (host, port),
 * the application name the chat server registers under (empty: the group name), the operators
 * and departments, and whether a settings request to the server is pending.
 */
public class LiveHelpSettings extends ToggleState
{
	private String				host		= "";
	private int					port;
	private String				appName		= "";
	private boolean				pending;
	private final List<String>	operators	= new ArrayList<String>();
	private final List<String>	departments	= new ArrayList<String>();

	public final String getHost()
	{
		return host;
	}

	public final void setHost(String host)
	{
		this.host = host;
	}

	public final int getPort()
	{
		return port;
	}

	public final void setPort(int port)
	{
		this.port = port;
	}

	public final String getAppName()
	{
		return appName;
	}

	public final void setAppName(String appName)
	{
		this.appName = appName;
	}

	public final synchronized boolean isPending()
	{
		return pending;
	}

	public final synchronized void setPending(boolean pending)
	{
		this.pending = pending;
	}

	public final List<String> getOperators()
	{
		return operators;
	}

	public final List<String> getDepartments()
	{
		return departments;
	}
}
