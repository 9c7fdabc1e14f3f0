package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class ClientState {
    private Connection2 channel;
    private long createdAt;

    public ClientState(Connection2 channel) {
        this.channel = channel;
        this.createdAt = System.currentTimeMillis();
    }

    public final void checkTimeout(long currentTime) {
        try {
            if (!channel.isClosed()) {
                ConnectionLimiter.activeConnections.remove(channel);
                return;
            }

            if (currentTime - createdAt < ServerBootstrap2.userConnectionTimeout * 1000) {
                return;
            }

            ConnectionLimiter.activeConnections.remove(channel);
            channel.close();
        } catch (Exception e) {
            ConnectionLimiter.activeConnections.remove(channel);
            channel.close();
        }
    }
}
