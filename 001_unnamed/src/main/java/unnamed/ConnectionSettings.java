/*
 * Holds one connection's settings: a bound host and port, a public host and port, a display name
 * and a tag. Each is a plain field with its own getter and setter, and an enabled flag is kept
 * separately.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contains host and port settings of a connection.
 */
public class ConnectionSettings
{
	private String				host		= "*";		;
	private int					port		= 8969;
	private String				publicHost	= "*";
	private int					publicPort	= 8988;
	private String				displayName	= "";
	private String				tag			= "";

	/**
	 * The enabled flag lives in an AtomicBoolean, so each get or set of it is atomic; isEnabled6
	 * and setEnabled6 are its only accessors.
	 */
	private AtomicBoolean		enabled4	= new AtomicBoolean(false);

	/**
	 * Returns the host.
	 * 
	 * @return the host
	 */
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

	public final String getPublicHost()
	{
		return publicHost;
	}

	public final void setPublicHost(String publicHost)
	{
		this.publicHost = publicHost;
	}

	public final int getPublicPort()
	{
		return publicPort;
	}

	public final void setPublicPort(int publicPort)
	{
		this.publicPort = publicPort;
	}

	public final String getDisplayName()
	{
		return displayName;
	}

	public final void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public final String getTag()
	{
		return tag;
	}

	public final void setTag(String tag)
	{
		this.tag = tag;
	}

	public final boolean isEnabled6()
	{
		return enabled4.get();
	}

	public final void setEnabled6(boolean enabled6)
	{
		this.enabled4.set(enabled6);
	}
}
