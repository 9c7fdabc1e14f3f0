package unnamed;

import java.util.Iterator;
import java.util.Map;

import com.alsara.jchat.ServerBootstrap2;

/**
 * The server registry of a cluster (a licence with a retry count above 1). The servers are the
 * rows of the server table; their status there is 1 while a server answers and 4 once it is
 * dead. The manager thread (ServerStatusTask) pings them and reports their status here.
 */
public class ChannelPoolManager extends SessionRegistry3 {

	/**
	 * Registers the local server and the others from the server table, then starts the manager
	 * thread.
	 */
	@Override
	public void init() {
		super.init();
		reload();
		new ServerStatusTask(this).start();
	}

	/**
	 * Registers the servers of the server table that are not registered yet.
	 */
	public final void reload() {
		ServerSettings[] servers = ServerBootstrap2.getEventBus().getDao().getServerInfoList();
		if (servers == null) {
			return;
		}
		for (int i = 0; i < servers.length; i++) {
			if (findSession(servers[i].getAppId()) == null) {
				register(servers[i]);
			}
		}
	}

	/**
	 * Reads the connection numbers of the registered servers from the server table again.
	 */
	public final void refresh() {
		ServerBootstrap2.getEventBus().getDao().loadServerConnectionNumbers(getAllSessions());
	}

	/**
	 * Closes and forgets the connections that the manager thread opened to the server with the
	 * given id.
	 */
	public final void releaseChannels(String serverId) {
		for (Iterator it = ServerStatusTask.pendingChecks.entrySet().iterator(); it.hasNext();) {
			ServerSettings server = (ServerSettings) ((Map.Entry) it.next()).getValue();
			if (server.getAppId().equals(serverId)) {
				it.remove();
				if (server.getSession() != null) {
					server.getSession().close();
					server.setSession(null);
				}
			}
		}
	}

	/**
	 * Stores the status of a server, on the registered server and in the server table.
	 */
	public final void notifyStatus(int status, String serverId) {
		ServerSettings server = findSession(serverId);
		if (server != null) {
			server.setConnections(status);
		}
		ServerBootstrap2.getEventBus().getDao().updateServerStatus(status, serverId);
	}

	public static void updateStatus(ChannelPoolManager manager, int status, String serverId) {
		manager.notifyStatus(status, serverId);
	}
}
