/*
 * Background thread that checks each known server every 10 seconds. It records the local server's
 * task count, pings remote servers over their open sessions and declares them dead after 3 minutes
 * without activity. It also opens connections to servers whose mode isn't 0. Session events from
 * those connections go to a ServerSessionHandler built with this task, and connect results go to a
 * ConnectListener. A dead server is removed from the pool manager and the event bus, and from
 * every chat group and room that referenced it. The loop ends only when the thread's interrupt
 * flag is set.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.mina.core.future.ConnectFuture;

import com.alsara.jchat.ServerBootstrap2;

class ServerStatusTask extends Thread
{
    static final Logger LOG;
    static ConcurrentHashMap pendingChecks;
    private int cycleCount;
    private SocketClient connector;
    ChannelPoolManager poolManager;
    
    public ServerStatusTask(final ChannelPoolManager poolManager) {
        this.cycleCount = 0;
        this.setName("ServerManagerTask Thread");
        this.poolManager = poolManager;
        final ForwardingIoHandler handler = new ForwardingIoHandler(new ServerSessionHandler(this));
        this.connector = new SocketClient(handler);
    }
    
    final void markServerDead(final ServerSettings serverSettings, final String reason) {
        // Proceeds only when unregister returns true; otherwise nothing is closed, reset or
        // logged.
        if (this.poolManager.unregister(serverSettings.getAppId())) {
            if (serverSettings.getSession() != null) {
                serverSettings.getSession().close();
            }
            serverSettings.resetErrorCount(0);
            ServerBootstrap2.getEventBus().unregister(serverSettings.getAppId());
            ServerBootstrap2.getEventBus().clear(serverSettings.getAppId());
            this.poolManager.releaseChannels(serverSettings.getAppId());
            this.poolManager.notifyStatus(4, serverSettings.getAppId());
            final ChatGroup[] allGroups;
            final int length = (allGroups = ChatGroup.allGroups()).length;
            for (int i = 0; i < length; ++i) {
                final ChatGroup chatGroup;
                (chatGroup = allGroups[i]).removeMemberFromChannels(serverSettings.getAppId());
                final ChatRoom[] rooms;
                for (int j = (rooms = chatGroup.getRooms()).length, k = 0; k < j; ++k) {
                    final ChatRoom chatRoom;
                    // Rooms locked by this server, matched by equals on the room label, are
                    // unlocked and reset to a blank label, a start time of zero and zero users.
                    if ((chatRoom = rooms[k]).isLocked() && chatRoom.getRoomLabel().equals(serverSettings)) {
                        chatRoom.setLocked(false);
                        chatRoom.setRoomLabel(new ServerSettings(""));
                        chatRoom.setStartTime(0L);
                        chatRoom.setUserCount(0);
                    }
                }
            }
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ServerStatusTask.LOG), "server dead: " + serverSettings.getAppId() + " -- " + reason, 2));
            return;
        }
    }
    
    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                try {
                    final ServerSettings[] servers;
                    for (int length = (servers = ServerBootstrap2.getSessionStore().getAllSessions()).length, i = 0; i < length; ++i) {
                        final ServerSettings serverSettings;
                        if (this.poolManager.isLocalSession(serverSettings = servers[i])) {
                            serverSettings.setRequestCount(ServerBootstrap2.getTaskPool().getCount());
                        }
                        else if (serverSettings.getMode() == 0) {
                            if (serverSettings.getSession() != null && serverSettings.getSession().isConnected()) {
                                serverSettings.getSession().write(new Message2("SP"), false);
                            }
                            final long currentTimeMillis;
                            // A server whose getConnections is 4 is exempt from the timeout. For
                            // any other, 180000 ms (3 minutes, or 18 cycles of 10 s) since the
                            // last activity marks it dead.
                            if (serverSettings.getConnections() != 4 && (currentTimeMillis = System.currentTimeMillis()) - serverSettings.getLastActivity() >= 180000L) {
                                this.markServerDead(serverSettings, "ping time out");
                            }
                        }
                        else {
                            final ConnectFuture future = (ConnectFuture) this.connector.connect(serverSettings.resolveHost(), serverSettings.getPort());
                            // Mode is set to 0 right after the connect starts, so later cycles
                            // ping and time the server out instead of connecting again.
                            serverSettings.setMode(0);
                            future.addListener(new ConnectListener(this, serverSettings));
                        }
                    }
                }
                catch (Exception ex) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ServerStatusTask.LOG), "ServerManagerTask -- check server status error: " + ex, 2));
                }
                // 10 s per cycle: refresh the server manager once an hour
                if (++this.cycleCount * 10000L == 3600000L) {
                    this.cycleCount = 0;
                    try {
                        this.poolManager.reload();
                        this.poolManager.refresh();
                    }
                    catch (Exception ex2) {
                        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ServerStatusTask.LOG), "CheckServerStatusTask -- update server manager error: " + ex2, 2));
                    }
                }
                // The sleep follows the work, so a cycle lasts 10 s plus the time spent checking
                // servers.
                Thread.sleep(10000L);
            }
            catch (Exception ex3) {
                if (ex3 instanceof InterruptedException) {
                    // Restores the interrupt flag that the InterruptedException cleared, so the
                    // while condition ends the loop.
                    Thread.currentThread().interrupt();
                }
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(ServerStatusTask.LOG), "Server manager task error:" + ex3, 2));
            }
        }
    }
    
    static {
        LOG = Logger.getLogger(ServerStatusTask.class);
        ServerStatusTask.pendingChecks = new ConcurrentHashMap();
    }
}
