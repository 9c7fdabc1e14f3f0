package unnamed;

/**
 * Finishes sending a gift to a user who is not online, once the storage lookup of the user is
 * done. Only a registered user gets the gift; the sender is charged and the receiver credited
 * through the store.
 */
public final class GiftUserLookupCallback extends AsyncCallback2 {
  private GiftFeeHandler handler;
  private ChatSession sender;
  private ChatRoom room;
  private RequestState transaction;
  private Message2 request;

  public GiftUserLookupCallback(GiftFeeHandler handler, ChatSession sender, String userName, String requestId, ChatRoom room, RequestState transaction, Message2 request) {
    super(sender, requestId);
    this.handler = handler;
    this.sender = sender;
    this.room = room;
    this.transaction = transaction;
    this.request = request;
  }

  @Override
  public final void onResult(ConnectionInfo2 context, Exception e) {
    int status;
    try {
      // Ports 0, 1, 2 and 5 count as registered.
      if ((context.getPort() == 0) || (context.getPort() == 1) || (context.getPort() == 2) || (context.getPort() == 5)) {
        status = sender.getServer().getSyncer().addVirtualCurrency(sender.getContext(), null, transaction);
      } else {
        status = GiftFeeHandler.STATUS_NO_TUNNEL;
      }
    } catch (Exception ex) {
      status = GiftFeeHandler.STATUS_ERROR;
    }
    if (room != null) {
      handler.complete(sender, sender.getServer(), request, status, room, transaction);
    } else {
      handler.complete(sender, sender.getServer(), request, status, (UserSession) null, transaction);
    }
  }
}
