package unnamed;

/**
 * The web messenger server settings of a group: the server the chat server connects to (host,
 * port), the proxy address handed to clients, the client URL, and whether a settings request
 * to the server is running.
 */
public class WebMessengerCommand extends ToggleState
{
	private String	host		= "";
	private int		port;
	private String	proxyHost	= "";
	private int		proxyPort;
	private String	clientUrl	= "";
	private boolean	running;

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

	public final String getProxyHost()
	{
		return proxyHost;
	}

	public final void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public final int getProxyPort()
	{
		return proxyPort;
	}

	public final void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public final String getClientUrl()
	{
		return clientUrl;
	}

	public final void setClientUrl(String clientUrl)
	{
		this.clientUrl = clientUrl;
	}

	public final synchronized boolean isRunning()
	{
		return running;
	}

	public final synchronized void setRunning(boolean running)
	{
		this.running = running;
	}
}
