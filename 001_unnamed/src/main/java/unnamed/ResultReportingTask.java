package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class ResultReportingTask extends AsyncCallback2 {
    private Message2 request = null;
    
    /**
     * Create callback instance.
     * 
     * @param session Client session.
     * @param name Unused.
     * @param text Passed to the base callback.
     * @param request Message that receives the result code and is sent back.
     */
    public ResultReportingTask(ClientSession session, String name, String text, Message2 request) {
        super(session, text);
        this.request = request;
    }

    @Override
    public final void onResult(ConnectionInfo2 connection, Exception e) {
        if ((session.getConnection().isClosed()) && ServerBootstrap2.getTaskPool().contains(session.getUserName())) {
            if (request != null) {
                request.putField("r", String.valueOf(connection.getPort()));
                session.sendMessage(request);
            }
        }
    }
}
