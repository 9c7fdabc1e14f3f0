/*
 * Holds one message to be written to a connection no earlier than a given time, optionally tied to
 * a player proxy and the room key it was queued for. Each call to deliverIfDue decides whether to
 * write the message, wait or drop it. When the write returns no future or throws, it can set the
 * proxy's keep-alive flag.
 */
package unnamed;

import org.jboss.netty.channel.ChannelFuture;

public final class PendingPush
{

    /**
     * The shorter constructors leave notifyOnFailure and requireLive false.
     */
    public PendingPush(HostedPlayerProxy proxy, String s, Long long1, Message2 metadatamessage, long l, Connection2 channel)
    {
        this(proxy, s, long1, metadatamessage, l, channel, false);
    }

    public PendingPush(HostedPlayerProxy proxy, String s, Long long1, Message2 metadatamessage, long l, Connection2 channel, boolean flag)
    {
        this(proxy, s, long1, metadatamessage, l, channel, flag, false);
    }

    public PendingPush(HostedPlayerProxy proxy, String s, Long long1, Message2 metadatamessage, long l, Connection2 channel, boolean flag, boolean flag1)
    {
        notBefore = 0L;
        notifyOnFailure = false;
        requireLive = false;
        session = proxy;
        key = s;
        id = long1;
        message = metadatamessage;
        notBefore = l;
        ch = channel;
        notifyOnFailure = flag;
        requireLive = flag1;
    }

    public final Long getId()
    {
        return id;
    }

    /**
     * Returns false when the message is not handled yet. That happens before notBefore (4999
     * against 5000 waits, 5000 proceeds), or when requireLive is set and the proxy is not
     * keep-alive. Returns true once the message is written or writing throws. Also returns true,
     * with nothing written, when the proxy has no room or is in a room with a different key.
     */
    public final boolean deliverIfDue(long l)
    {
        try
        {
            if(l < notBefore)
                return false;
            if(session != null)
            {
                ChatRoom room = session.getRoom();
                if(room == null)
                    return true;
                if(!room.getRoomKey().equals(key))
                    return true;
                if(!session.isKeepAlive() && requireLive)
                    return false;
            }
            ChannelFuture channelfuture = (ChannelFuture)ch.write(message, false);
            if(needsFailureNotice())
                if(channelfuture != null)
                    channelfuture.addListener(new SessionCompletionListener(this, session));
                else
                    session.setKeepAlive(true);
        }
        catch(Exception _ex)
        {
            if(needsFailureNotice())
                session.setKeepAlive(true);
        }
        return true;
    }

    private boolean needsFailureNotice()
    {
        if(notifyOnFailure && session != null && !session.isKeepAlive())
            return true;
        return false;
    }

    private HostedPlayerProxy session;
    private String key;
    private Long id;
    private Message2 message;
    private long notBefore;
    private Connection2 ch;
    private boolean notifyOnFailure;
    private boolean requireLive;
}
