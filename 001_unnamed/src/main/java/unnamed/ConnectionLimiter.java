/*
 * Admission checks for new connections. checkIncoming tests edition availability and the global
 * active-count cap. isIpLimitReached counts sessions sharing a page index, and isUserLimitReached
 * compares a group's count with its license value. All limits come from static fields and
 * accessors of ServerBootstrap2.
 */
package unnamed;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class ConnectionLimiter {
	private static final Logger LOG = Logger.getLogger(ConnectionLimiter.class);
	public static ConcurrentHashMap activeConnections = new ConcurrentHashMap();

	// Returns 0 when accepted, 1 on a failed connection, 2 without edition, 4 when the connection limit is reached.
	public static int checkIncoming(Connection2 connection) {
		int result = 0;
		try {
			if (connection.isClosed()) {
				// Without an edition, the process prints a message and exits with status 1 instead
				// of returning 2.
				if (ServerBootstrap2.getEditionChecker() == null || ServerBootstrap2.getEditionChecker().getEdition() == null) {
					result = 2;
					System.out.println(TextDecoder.decode(ServerBootstrap2.encodedTextBravo));
					System.exit(1);
				}
				InetAddress remoteAddress = connection.getRemoteAddress();
				try {
					int activeConnectionCount = ServerBootstrap2.getTaskPool().getActiveCount();
					// A count equal to maxConnection already rejects. An exception while reading
					// the count is swallowed and leaves the result at 0.
					if (activeConnectionCount >= ServerBootstrap2.maxConnection) {
						String message = "Reject the connection -- reach the max connections -- " + ServerBootstrap2.maxConnection + " -- " + remoteAddress.getHostAddress();
						LoggerExecutor.getInstance().execute(new LogEvent(new LogSource(LOG), message, 1));
						result = 4;
					}
				} catch (Exception ee) {
				}
			} else {
				result = 1;
			}
		} catch (Exception e) {
			result = 1;
		}
		return result;
	}

	public static boolean isIpLimitReached(String ipAddress) {
		// A zero or negative limit disables the per-IP cap, and exempt addresses skip counting.
		if (ServerBootstrap2.maxConnectionsPerIp <= 0) {
			return false;
		}
		if (ServerBootstrap2.isNoLimitIp(ipAddress)) {
			return false;
		}
		boolean isReached = false;
		int count = 0;
		ClientSession[] sessions = ServerBootstrap2.getTaskPool().getAll();
		for (int i = 0; i < sessions.length; i++) {
			if (ipAddress.equals(sessions[i].getPageIndex())) {
				count++;
				// Only existing sessions are counted: with a limit of 3, two matching sessions
				// give false and three give true.
				if (count >= ServerBootstrap2.maxConnectionsPerIp) {
					isReached = true;
					break;
				}
			}
		}
		return isReached;
	}

	public static boolean isUserLimitReached(ChatGroup group) {
		boolean isReached = false;
		// A license value of 0 means there is no user limit.
		if (group.getServerConfig().getLicense().getSessionId() != 0 && group.getAtomicCount() >= group.getServerConfig().getLicense().getSessionId()) {
			isReached = true;
		}
		return isReached;
	}
}
