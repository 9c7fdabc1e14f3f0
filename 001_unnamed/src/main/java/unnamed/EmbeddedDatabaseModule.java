package unnamed;

import java.net.InetSocketAddress;

import org.hsqldb.DatabaseManager;
import org.hsqldb.Server;

public final class EmbeddedDatabaseModule extends SocketEndpoint
{
	private Server			server			= null;

	private boolean			silent			= true;

	private boolean			trace			= false;

	private String			databasePath	= "data/flashchat";

	private String			databaseName	= "flashchat";

	@Override
	public final void start()
	{
		initialize();
		// A new server each start: the database closed by SHUTDOWN COMPACT may notify the server
		// that served it after stop(), and that server would then release and stop the new one.
		this.server = new Server();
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
		// SHUTDOWN COMPACT answers before its database has closed, and the server's own thread
		// closes its socket after shutdown() returns: wait (five seconds at most) until no database
		// is open here and the port is free, so that the next start() opens the database anew.
		for (int tries = 0; tries < 50; tries++) {
			try {
				checkPortAvailable();
				if (DatabaseManager.getDatabaseURIs().isEmpty()) {
					return;
				}
			} catch (ServerBindException taken) {
				// not free yet
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
