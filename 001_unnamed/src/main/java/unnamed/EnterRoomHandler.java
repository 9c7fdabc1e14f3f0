/*
 * Handles a request to enter a pay-per-minute room: it identifies the caller, finds the room and
 * the member named by the tun field, checks a permit, and replies with a result code. The reply is
 * a copy of the request carrying the caller's name, the code and a signature. Only on success is
 * the reply also sent to that member, after the caller's name is recorded in the member's metrics
 * headers.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * 處理使用者進入房間的請求
 */
public final class EnterRoomHandler extends AbstractPayPerMinuteAvHandler {
	
	private static final EnterRoomHandler INSTANCE = new EnterRoomHandler();

	public static EnterRoomHandler getInstance() {
		return INSTANCE;
	}

	private EnterRoomHandler() {
	}

	/**
	 * Result codes sent in field r. The checks below run in a fixed order and the first one that
	 * fails decides the code; for example, a missing room gives 3 even if the user is also absent.
	 */
	private static int CODE_SUCCESS = 0;
	private static int CODE_EXCEPTION = 1;
	private static int CODE_ROOM_NOT_PERMITTED = 2;
	private static int CODE_ROOM_NOT_FOUND = 3;
	private static int CODE_NO_PERMISSION = 4;
	private static int CODE_USER_NOT_FOUND = 5;
	private static int CODE_BANNED = 6;
	
	@Override
	public final void handle(final Connection2 conn, final Object data) {

		final int SUCCESS = CODE_SUCCESS;
		final Message2 request = (Message2) data;

		/*
		 * 辨認使用者的身分。
		 */
		final ChatSession session = this.resolveUser(conn, data);
		if(session==null) return;
		
		/*
		 * 檢查使用者是否已經登入。
		 */
		if(!session.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		}

		/*
		 * 判斷使用者是否可以進入房間，發生例外時結果為 CODE_EXCEPTION。
		 */
		int result = SUCCESS;
		HostedPlayerProxy player = null;
		try {
			ChatRoom fwsRoom = null;
			
			final ChatGroup server = session.getServer();
			
			final HostedPlayerProxy fwsMember = findRoomForRequest(session, request);
			if(fwsMember != null) {
				fwsRoom = fwsMember.getRoom();
			}
			// 如果房間存在再取得使用者在房間的資訊。
			if(fwsRoom!=null){
				// findRoomForRequest receives the whole request and the room comes from the member
				// it returns; tun then names the member looked up inside that room.
				player = fwsRoom.findMember(request.getField("tun").getType());
			}
			
			/*
			 * 依據找到的房間以及使用者資訊決定結果代碼。
			 */
			if(fwsRoom == null){
				result = CODE_ROOM_NOT_FOUND;
			} else if(!server.getSyncer().getPayPerMinute().isEnabled() ||
					!fwsRoom.getBroadcast().isPolicyEnabled()){
				result = CODE_ROOM_NOT_PERMITTED;
			} else if(player == null){
				result = CODE_USER_NOT_FOUND;
			} else if(!fwsRoom.getBroadcast().getPolicy().isRoomMasterFor(
					player.getContext())){
				result = CODE_NO_PERMISSION;
			} else {
				// Reached only when the member is a room master. The permit combines the caller's
				// name and guest flag with the master container looked up by the member's name,
				// and any nonzero checkPermit result is reported as 6.
				final ContainerInfo container = fwsRoom.getBroadcast().getPolicy().getMaster(
						player.getContext().getName());
				final BasicRoomHandler permit = fwsRoom.getBroadcast().createPermit(
						session.getContext().getName(),
						session.getContext().getGuestFlag(),
						container);
				final int resultCode = fwsRoom.getBroadcast().checkPermit(permit);
				if(resultCode != 0){
					result = CODE_BANNED;
				}
			}

		} catch (final Exception ex) {
			// An exception at any point in the checks replaces whatever code was already set with
			// 1.
			result = CODE_EXCEPTION;
		}
			
		/*
		 * 建立結果訊息，並套上簽章。
		 * 成功時記錄使用者資訊並把結果訊息也發給房間中的使用者。
		 */
		final Message2 response = request.clone();
		response.putField("un", session.getContext().getName());
		response.putField("r", String.valueOf(result));
		// 簽章
		{
			// The signature is the encoded result text with its first (username length mod 32)
			// characters cut off; for example, alice (5 characters) drops 5 characters, and a
			// 40-character name drops 8.
			final String username = session.getContext().getName();
			final String cache = ServerBootstrap2.cacheStore.encode(String.valueOf(result));
			final String sign = cache.substring(username.length() % 32);
			response.putField("k", sign);
		}
		
		// A result of SUCCESS is only possible through the final else branch, where player was
		// non-null.
		if(result == SUCCESS){
			player.getContext().getMetrics().putHeader(
					session.getContext().getName(), session.getContext().getName());
			
			player.sendMessage(response);
		}
		
		session.sendMessage(response);
	}

}
