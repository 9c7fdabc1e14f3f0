package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class NickValidator extends RoomHandlerBase
    {
  public NickValidator()
  {
	new AtomicLong(0);
  }

  /**
   * 校验昵称，并通过回调返回校验结果。
   * 
   * @param nick 昵称
   * @param server ChatGroup对象
   * @param nameResolver ClientSession对象
   * @param callback 结果回调
   */
  public final void validate(String nick, ChatGroup server, ClientSession nameResolver,ResponseCallback callback)
    {
	ConnectionInfo2 connectionInfo = validateNick(nick, server, nameResolver);
    if (connectionInfo.getPort() == 12)
        connectionInfo.setPort(3);
    callback.onError(connectionInfo,null);
  }

    
}
