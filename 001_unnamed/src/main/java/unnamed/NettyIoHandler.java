/*
 * Bridges MINA session events to a SessionEventListener. sessionCreated makes a SessionWriter and
 * stores it as the "c" attribute of the session. Every later callback reads that attribute back
 * and forwards the event with it. A session without the attribute has its events dropped quietly,
 * so sessionCreated must run before the others can reach the listener.
 */
package unnamed;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class NettyIoHandler implements IoHandler {
	
	/**
	 * Receives every forwarded event, including the connection notice from sessionCreated.
	 */
	private final SessionEventListener listener;
	
	public NettyIoHandler(SessionEventListener listener) {
		this.listener = listener;
	}
	
	
	public void exceptionCaught(final IoSession session, final Throwable cause) 
    {
        // Without a stored connection the error is not reported to the listener.
        final Connection2 connection = getClientConnection(session);
        if (connection == null)
            return;
        listener.handleError(connection, cause);
    }

    public void messageReceived(final IoSession session, final Object object) 
    {
    	final Connection2 connection = getClientConnection(session);
        if (connection == null)
            return;
        listener.handle(connection, object);       
    }

    public void messageSent(final IoSession session, final Object object) 
    {    	
    	final Connection2 connection = getClientConnection(session);
        if (connection == null)
            return;
        listener.onSent(connection, object);
    }

    public void sessionClosed(final IoSession session) 
    {    	
    	final Connection2 connection = getClientConnection(session);
        if (connection == null)
            return;
        listener.onClosed(connection);        
    }

    public void sessionCreated(final IoSession session) 
    { 
        // The attribute is set before the listener is notified, so a handler that sends during
        // onSessionCreated already finds its connection.
        final SessionWriter connection = new SessionWriter(session);
        // The key "c" must match the one read in getClientConnection, or every later event would
        // be dropped.
        session.setAttribute("c", connection);
        listener.onSessionCreated(connection);
    }

    public void sessionIdle(final IoSession session, final IdleStatus idleStatus) 
    {
    	final Connection2 connection = getClientConnection(session);
        if (connection == null)
            return;
        listener.onIdle(connection);        
    }

    /**
     * The peer closed its side: the session is closed, which sessionClosed then reports.
     */
    public void inputClosed(final IoSession session)
    {
        session.closeNow();
    }

    public void sessionOpened(final IoSession session) 
    {        	
    	final Connection2 connection = getClientConnection(session);
        if (connection == null)
            return;
        listener.onOpened(connection);
        
    }
 
    /**
     * Returns null when the attribute is absent, and callers check for that.
     */
    private static Connection2 getClientConnection(IoSession session) {
		return (Connection2) session.getAttribute("c");
	}

   
}
