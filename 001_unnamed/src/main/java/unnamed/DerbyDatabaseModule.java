package unnamed;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.derby.drda.NetworkServerControl;

/**
 * The Derby network server. Its databases (flashchat) are kept under data, as HSQLDB's are.
 */
public final class DerbyDatabaseModule extends SocketEndpoint
{
	private String			systemHome	= "data";

	private NetworkServerControl	server	= null;

	@Override
	public final void start()
	{
		initialize();
		String host = getHost().equals("*") ? "0.0.0.0" : getHost();
		System.setProperty("derby.system.home", this.systemHome);
		try {
			this.server = new NetworkServerControl(InetAddress.getByName(host), getPort());
			this.server.start(new PrintWriter(System.out, true));
		} catch (Exception e) {
			throw new IllegalStateException("derby server: " + e, e);
		}
		this.address = new InetSocketAddress(host, getPort());
	}

	@Override
	public final void stop()
	{
		try {
			this.server.shutdown();
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "derby server shutdown error: " + e, 2));
		}
	}
}
