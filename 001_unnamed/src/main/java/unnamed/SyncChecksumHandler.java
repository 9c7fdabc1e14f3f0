/*
 * Answers a client's checksum sync by attaching every configuration node whose checksum differs
 * from the one the client sent. The user configuration is always compared through "fc". When "t"
 * is 0 or unreadable, the room node ("sc") and ticket-pool node ("s") for the requested room are
 * compared too, and the "chksum" child is rebuilt with the current values.
 */
package unnamed;

public final class SyncChecksumHandler extends AbstractRequestHandler {

	@Override
	public final void handle(Connection2 connection, Object message) {
		Message2 request = (Message2) message;
		ClientSession session = resolveUser(connection, message);
		if(session == null)
			return;
		
		ChatGroup server = session.getServer();
		
		// A missing or non-numeric "t" leaves type at 0, because both the null-field and the parse
		// exceptions are swallowed.
		int type = 0;
		try{
			type = Integer.parseInt(request.getField("t").getValue());
		} catch(Exception e) {			
		}
		
		Message2 response = request.clone();
		
		// user checksum
		Message2 node = server.getUserHandler().getConfig(true);
		if(node != null) {
			String clientChecksum = "";
			Message2 clientChecksums = request.getChild("chksum");
			if (clientChecksums != null && clientChecksums.getField("fc") != null) {
				clientChecksum = clientChecksums.getField("fc").getValue();
			}
			if(server.getUserHandler().isChanged(clientChecksum, server.getUserHandler().getConfigDigest())) {
				Message2 node2 = node.clone();
				response.addChild(node2);
				// The response is a clone of the request, so this "chksum" child is the client's
				// own copy and only its "fc" is refreshed; for type 0 it is replaced below anyway.
				Message2 responseChecksums = response.getChild("chksum");
				String currentChecksum = server.getUserHandler().getConfigDigest();
				if (responseChecksums != null && currentChecksum != null) {
					responseChecksums.putField("fc", currentChecksum);
				}
			}
		
		}
		
		if(type == 0) {
			String roomKey = "";
			if(request.getField("s") != null)
				roomKey = request.getField("s").getValue();
			
			// A blank "s" falls back to the user handler name, which is echoed in the response so
			// the client learns which key was used.
			if (roomKey.trim().length() == 0) {
				roomKey = (server.getUserHandler().getName());
				response.putField("s", roomKey);
			}
			
			// room checksum
			node = server.getRoomBroker().getColor(roomKey, true);		
			if(node != null) {
				String clientChecksum = "";
				Message2 clientChecksums = request.getChild("chksum");
				if (clientChecksums != null && clientChecksums.getField("sc") != null) {
					clientChecksum = clientChecksums.getField("sc").getValue();
				}
				if (server.getRoomBroker().isChanged(clientChecksum, server
						.getRoomBroker().getShortCode(roomKey))) {
					Message2 node2 = node.clone();
					response.addChild(node2);
				}
			}
			
			// ticket pool checksum
			node = server.getTicketPool().getSkin(roomKey, true);
			if (node != null) {
				String clientChecksum = "";
				Message2 clientChecksums = request.getChild("chksum");
				if (clientChecksums != null && clientChecksums.getField("s") != null) {
					clientChecksum = clientChecksums.getField("s").getValue();
				}
				if (server.getTicketPool().isChanged(clientChecksum, server.getTicketPool().getCanonicalSkinName(roomKey))) {
					Message2 node2 = node.clone();
					response.addChild(node2);
				}
			}

			// send checksums
			response.removeChildByName("chksum");
			// The client's cloned "chksum" was removed just before this, so the response carries a
			// single node with current checksums. A null checksum leaves its field out; for
			// example, a null canonical skin name sends only "fc" and "sc".
			node = new Message2("chksum");
			String fileChecksum = server.getUserHandler().getConfigDigest();
			String sysChecksum = server.getRoomBroker().getShortCode(roomKey);
			String loginChecksum = server.getTicketPool().getCanonicalSkinName(roomKey);
			if (fileChecksum != null) {
				node.putField("fc", fileChecksum);
			}
			if (sysChecksum != null) {
				node.putField("sc", sysChecksum);
			}
			if (loginChecksum != null) {
				node.putField("s", loginChecksum);
			}
			response.addChild(node);
		}

		session.sendMessage(response);
	}
}
