package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Handles chat messages sent by users, to a room or privately.
 */
public class ChatMessageHandler extends AbstractRequestHandler {

	private static Logger log = Logger.getLogger(ChatMessageHandler.class);
	private static ChatMessageHandler instance = new ChatMessageHandler();
	
	/**
	 * Returns the singleton instance.
	 */
	public static ChatMessageHandler getInstance() {
		return instance;
	}
	
	/**
	 * Default constructor.
	 */
	private ChatMessageHandler() {
		super();
	}

	/**
	 * Sends a red robot warning to the session. The text is the localized "ayu"
	 * message if there is one, otherwise a default English warning.
	 * @param sess the session to warn
	 * @param msgid the room id sent as msrid
	 */
	public static void sendRobotWarning(ClientSession sess, String msgid) {
		String lang = sess.getGroup().getUserHandler().getLanguage();
		if (lang.equals("*")) {
			lang = "en";
		}
		Message2 mm = sess.getGroup().getMessageCatalog().getLanguage(0, lang, true);
		String text = "";
		if (mm != null && mm.getField("ayu") != null) {
			text = mm.getField("ayu").getValue();
		}
		if (text.trim().length() == 0) {
			text = "Warning! Your actions may prevent further access to the chat room.";
		}
		// Create the warning message packet
		Message2 msg = new Message2("RobotMessage");
		msg.putField("msg", text);
		msg.putField("b", "1");
		msg.putField("u", "0");
		msg.putField("i", "0");
		msg.putField("c", "0xFF0000");
		msg.putField("s", "11");
		msg.putField("msrid", msgid);
		sess.sendMessage(msg);
	}

	/**
	 * Process user chat message.
	 * @param client the connection the message came from
	 * @param message the message packet
	 */
	@Override
	public final void handle(Connection2 client, Object message) {
		long curTime = System.currentTimeMillis();
		Message2 msg = (Message2)message;
		// Obtain the client session and make sure it is not a bogus request
		ChatSession sess = resolveUser(client, message);
		// If bogus session -> return
		if (sess == null) {
			return;
		}
		// Check authentication
		if (!sess.isLoggedIn()) {
			MessageTypes.sendMessage(client, null);
			return;
		}
		// Check for missing data
		if ((sess.getUser().getUid().trim().length() == 0) || (sess.getUser().getNickname().trim().length() == 0)) {
			return;
		}
		// Obtain the chat room instance
		HostedPlayerProxy proxy = null;
		boolean allowed = true;
		ChatRoom room = null;
		// Get hosted player if it exists
		proxy = findRoomForRequest(sess, msg);
		if (proxy != null) {
			room = proxy.getRoom();
		}
		// Obtain the associated group
		ChatGroup group = sess.getGroup();
		// Look up the permission level of the user
		CaseInsensitiveKey key = group.getStatsCollector().getGroup(sess.getUser().getProfile().getUserGroup());
		boolean pTalk = false;
		if (msg.getField("p") != null) {
			pTalk = msg.getField("p").getValue().equals("1");
		}
		String pass = "";
		if (msg.getField("pass") != null) {
			pass = msg.getField("pass").getValue();
		}
		// Check mute and room talk permissions of room messages
		if (! pTalk) {
			if (proxy != null) {
				int muteTime = 0;
				if (proxy != null) {
					muteTime = proxy.getTurnCount();
				}
				if (muteTime != 0) {
					String msrid = (room != null) ? room.getRoomKey() : "";
					Message2 xmsg = new Message2("Mute");
					xmsg.putField("un", sess.getUser().getUid());
					xmsg.putField("unk", sess.getUser().getNickname());
					xmsg.putField("op", sess.getUser().getNickname());
					xmsg.putField("msrid", msrid);
					xmsg.putField("mt", String.valueOf(muteTime));
					xmsg.putField("r", String.valueOf(0));
					sess.sendMessage(xmsg);
					allowed = false;
				} else {
					if (proxy != null && group.getInviteManager().isEnabled()) {
						ChatRoom proxyRoom = proxy.getRoom();
						if (proxyRoom != null && proxyRoom.getTalkPermissions().isEnabled()) {
							if (proxy.getUser().isHidden()) {
								allowed = proxyRoom.getTalkPermissions().allows(0);
							} else if (proxyRoom.isAdmin(proxy.getUser())) {
								allowed = proxyRoom.getTalkPermissions().allows(1);
							} else if (proxyRoom.isModerator(proxy.getUser())) {
								allowed = proxyRoom.getTalkPermissions().allows(2);
							} else if (proxy.getUser().isGuest()) {
								allowed = proxyRoom.getTalkPermissions().allows(4);
							} else {
								allowed = proxyRoom.getTalkPermissions().allows(3);
							}
						}
					}
					// Check if allowed
					if (! allowed) {
						String msrid = (room != null) ? room.getRoomKey() : "";
						Message2 xmsg = new Message2("CNTTLK");
						xmsg.putField("un", sess.getUser().getUid());
						xmsg.putField("unk", sess.getUser().getNickname());
						xmsg.putField("msrid", msrid);
						sess.sendMessage(xmsg);
					}
				}
			} 
		}
		// If not allowed, return
		if (! allowed) {
			return;
		}
		// Analyze data
		int tp = 0;
		String uniqueNickname = sess.getUser().getUid();
		String baseNickname = sess.getUser().getNickname();
		String receiverUid = "";
		String receiverNickname = "";
		int fontSize;
		String fontFace;
		// Determine message type
		if (msg.getField("tp") != null) {
			tp = Integer.parseInt(msg.getField("tp").getValue());
			if ((tp < 0) || (tp > 5)) {
				tp = 0;
			}
		} else {
			if (msg.getField("up") != null) {
				tp = 1;
			} else if (msg.getField("emotionNum") != null) {
				tp = 2;
			} else if (msg.getField("soundId") != null) {
				tp = 3;
			} else if (msg.getField("hw") != null) {
				tp = 4;
			}
		}
		// Privileged senders skip the checks of the message type
		boolean privileged = isAllowedToSpeak(pass, sess, room);
		if (! privileged) {
			// Obtain the user access
			if ((key != null) && (key.getPermissions().getTimestamp() == -1)) {
				allowed = false;
			} else if (tp == 1) {
				if ((! group.getHistory().isKeepAspect()) && (! group.getHistory().isStrictMode())) {
					allowed = false;
				} else if ((key != null) && (! key.getPermissions().canUpload())) {
					allowed = false;
				}
			} else if (tp == 3) {
				if ((key != null) && (! key.getPermissions().canSendSound())) {
					allowed = false;
				}
			} else if (tp == 2) {
				if ((key != null) && (! key.getPermissions().canSendEmotion())) {
					allowed = false;
				}
			} else if (tp == 4) {
				if (! group.getRoomStore().isEnabled()) {
					allowed = false;
				} else if ((key != null) && (! key.getPermissions().canSendHandwriting())) {
					allowed = false;
				}
			}
		}
		if (! allowed) {
			return;
		}
		if ((room == null) && (! pTalk)) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "room is null, can't talk", 0));
			return;
		}
		String message2 = msg.getField("msg").getValue().trim();
		// Text that goes out in the packet; message2 is the text that gets logged
		String outgoing = message2;
		if (msg.getField("dest_uid") != null) {
			receiverUid = msg.getField("dest_uid").getValue().trim();
		}
		// Normalize message
		if (privileged) {
			uniqueNickname = msg.getField("owner_uid").getValue();
			baseNickname = msg.getField("owner_nick").getValue();
			if (pass.equals("waiting")) {
				msg.removeField("pass");
			}
		} else {
			msg.putField("owner_uid", uniqueNickname);
			msg.putField("owner_nick", baseNickname);
		}
		// Determine if private
		UserSession receiver = null;
		PresenceInfo pi2 = null;
		if (receiverUid.length() > 0) {
			receiver = group.findMember(receiverUid);
			if ((receiver == null) && ((pi2 = group.findChannel(receiverUid)) == null)) {
				if (pTalk) {
					Message2 noDest = new Message2("DestOffline");
					noDest.putField("dest_uid", receiverUid);
					sess.sendMessage(noDest);
				}
				return;
			}
			if (receiver != null) {
				receiverNickname = receiver.getNickname();
			} else {
				receiverNickname = pi2.getNickname();
			}
			msg.putField("dest_nick", receiverNickname);
		}
		// If there is an avatar associated with the message grab it
		String avaAlias = "";
		if (msg.getField("ava") != null) {
			avaAlias = msg.getField("ava").getValue();
		}
		// If there is an emotion associated with the message grab it
		String emotionAlias = "";
		if (msg.getField("emotion") != null) {
			emotionAlias = msg.getField("emotion").getValue();
		}
		// Determine message format and check the flood control
		if (tp == 0) {
			message2 = UrlCodec.urlDecode(message2, "UTF-8");
			if (! sess.getFloodControl().allow(proxy, tp, pTalk, message2, avaAlias, emotionAlias, curTime)) {
				return;
			}
			// Filter out text we might not want to display
			String filtered = group.filterText(message2);
			outgoing = UrlCodec.urlEncode(filtered, "UTF-8");
		} else if (tp == 5) {
			message2 = UrlCodec.urlDecode(message2, "UTF-8");
			if (! sess.getFloodControl().allow(proxy, tp, pTalk, "", avaAlias, emotionAlias, curTime)) {
				return;
			}			
		} else {
			if (! sess.getFloodControl().allow(proxy, tp, pTalk, "", avaAlias, emotionAlias, curTime)) {
				return;
			}
		}
		// Store the user format set by the client
		if (! pTalk) {
			if (msg.getField("b") != null) {
				sess.getUser().getProfile().setBlocked(msg.getField("b").getValue().equals("1"));
			}
			if (msg.getField("u") != null) {
				sess.getUser().getProfile().setUnlocked(msg.getField("u").getValue().equals("1"));
			}
			if (msg.getField("i") != null) {
				sess.getUser().getProfile().setIdle(msg.getField("i").getValue().equals("1"));
			}
			if (msg.getField("color") != null) {
				sess.getUser().getProfile().setCountry(msg.getField("color").getValue());
			}
			if (msg.getField("fontSize") != null) {
				try {
					fontSize = Integer.parseInt(msg.getField("fontSize").getValue());
					sess.getUser().getProfile().setFontSize(fontSize);
				} catch (Exception ex) {
					// do nothing
				}
			}
			if (msg.getField("fontFace") != null) {
				fontFace = msg.getField("fontFace").getValue();
				sess.getUser().getProfile().setFontFamily(fontFace);
			}
			sess.getUser().getProfile().setVisits(2);
		}
		msg.putField("msg", outgoing);
		Message2 jmsg = msg.clone();
		jmsg.putField("t", String.valueOf(curTime));
		// Deliver the message
		boolean hidden = true;
		String channelList = "";
		if (pTalk) {
			if (receiverUid.length() > 0) {
				ChatGroup.sendPacket(jmsg, receiver, pi2);
			}
		} else {
			if (room != null) {
				hidden = sess.getUser().isHidden() || room.canSpeak(sess.getUser());
				room.broadcastToMembers(jmsg, null, hidden, tp);
			}
		}
		// Log event
		String msgText = message2;
		String ip = sess.getIp();
		if (receiver != null) {
			StringBuffer sb = new StringBuffer();
			ChatSession[] list = receiver.getPlayers();
			ArrayList<String> unqList = new ArrayList<String>();
			for (ClientSession mi : list) {
				if (! unqList.contains(mi.getIp())) {
					unqList.add(mi.getIp());
				}
			}
			Iterator<String> iter = unqList.iterator();
			while (iter.hasNext()) {
				if (sb.length() == 0) {
					sb.append(iter.next());
				} else {
					sb.append(",").append(iter.next());
				}
			}
			channelList = sb.toString();
		} else if (pi2 != null) {
			channelList = pi2.getChannelList();
		}
		if (pTalk) {
			msgText = resolveEmotion(msgText, tp);
			group.logEvent(uniqueNickname, baseNickname, ip, receiverUid, receiverNickname, channelList, msgText, room);
		} else if (room != null) {
			if (msg.getField("smi") != null) {
				String smi = msg.getField("smi").getValue();
				msgText = msgText + " {" + smi + "}";
			}
			if (((tp == 0) || (tp == 5) || (tp == 4)) && (! group.getRoomSettings().isEnabled() || room.isPassAllMessage() || hidden)) {
				msgText = resolveEmotion(msgText, tp);
				group.logEventWithType(1, uniqueNickname, baseNickname, ip, receiverUid, receiverNickname, channelList, msgText, room);
			}
		}
	}
	
	/**
	 * Returns "handwring" for handwriting messages, otherwise the text.
	 * @param text the message text
	 * @param tp the message type
	 * @return the text to log
	 */
	private static String resolveEmotion(String text, int tp) {
		if (tp == 4) {
			return "handwring";
		} else {
			return text;
		}
	}
	
	/**
	 * Returns true if the pass value is "waiting", "true" or "false" and the user
	 * is hidden or the owner of the room.
	 * @param msrid the pass value of the message
	 * @param cs the sending session
	 * @param room the room, may be null
	 * @return whether the sender is privileged
	 */
	private static boolean isAllowedToSpeak(String msrid, ClientSession cs, ChatRoom room) {
		try {
			if (msrid.equals("waiting") || msrid.equals("true") || msrid.equals("false")) {
				if ((cs.getUser().isHidden()) || ((room != null) && (room.isAdmin(cs.getUser())))) {
					return true;
				}
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}
}
