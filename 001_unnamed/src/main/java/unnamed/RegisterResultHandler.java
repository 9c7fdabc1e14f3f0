package unnamed;

import java.util.ArrayList;

public final class RegisterResultHandler extends AsyncCallback2 {
  private String userName;
  private ArrayList pending;
  private Message2 request;
  private RunSettingsHandler handler;

  public RegisterResultHandler(RunSettingsHandler handler, ClientSession clientSession, String userName, String requestId, ArrayList pending, Message2 request) {
    super(clientSession, requestId);
    this.handler = handler;
    this.userName = userName;
    this.pending = pending;
    this.request = request;
  }

  @Override
  public final void onResult(ConnectionInfo2 context, Exception e) {
    // Ports 0, 1, 2 and 5 count as registered: a profile goes to the head of pending (and so
    // into the total the page reports).
    if ((context.getPort() == 0) || (context.getPort() == 1) || (context.getPort() == 2) || (context.getPort() == 5)) {
      UserProfile3 w = new UserProfile3();
      w.setNickname(userName);
      w.setUserGroup("register");
      pending.add(0, w);
    }
    // Page info is sent whatever the result.
    handler.sendPageInfo(request, clientSession, pending);
  }
}
