package unnamed;

import java.net.InetSocketAddress;

import org.hsqldb.Server;

public final class EmbeddedDatabaseModule extends SocketEndpoint
{
	private final Server	server			= new Server();												;

	private boolean			silent			= true;

	private boolean			trace			= false;

	private String			databasePath	= "data/flashchat";

	private String			databaseName	= "flashchat";

	@Override
	public final void start()
	{
		initialize();
		this.address = new InetSocketAddress(getHost().equals("*") ? "0.0.0.0" : getHost(), getPort());
		server.setAddress(getHost().equals("*") ? "0.0.0.0" : getHost());
		server.setPort(getPort());
		server.setSilent(this.silent);
		server.setTrace(false);
		// Only database slot 0 is configured.
		server.setDatabasePath(0, this.databasePath);
		server.setDatabaseName(0, this.databaseName);
		server.start();
	}

	@Override
	public final void stop()
	{
		this.server.shutdown();
	}
}
