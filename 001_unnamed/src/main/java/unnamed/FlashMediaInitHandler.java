package unnamed;

import java.net.InetAddress;
import java.net.NetworkInterface;

import org.apache.log4j.Logger;

/**
 * fmtinit: the first message of the flash media server process the chat server starts on this
 * machine (startFlashMediaServer). Only a connection from this machine is taken as that process: it is named
 * after it and gets the request back with r=0, and stays open. Any other connection is closed.
 */
public final class FlashMediaInitHandler implements MessageHandler2
{
	private static final Logger log = Logger.getLogger(FlashMediaInitHandler.class);

	@Override
	public final void handle(Connection2 connection, Object message)
	{
		InetAddress address = connection.getRemoteAddress();

		if (!isLocal(address)) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "flash media init refused from " + address, 1));
			connection.close();
			return;
		}

		// no longer a client that must send Init within user-connection-timeout
		ConnectionLimiter.activeConnections.remove(connection);
		connection.setSessionKey("FlashMediaTransport");
		Message2 response = ((Message2) message).clone();
		response.putField("r", "0");
		connection.write(response, false);
		LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "flash media server connected from " + address, 1));
	}

	/** An address of this machine: the loopback or one of its interfaces. */
	private static boolean isLocal(InetAddress address)
	{
		try {
			return address != null && (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null);
		} catch (Exception e) {
			return false;
		}
	}
}
