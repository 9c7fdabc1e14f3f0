/*
 * Handles an add-room request by checking the caller's group permission, building a room from the
 * request's fields and child elements, storing it, polling storage for its numeric id, registering
 * it with the group and announcing it. handle calls parseRoom, saveRoom, allocateRoomId and
 * broadcastNewRoom in that order. saveRoom must run before allocateRoomId, because the id is
 * looked up by the ticker that saveRoom writes. The result code 0, 1 or 2 is sent back to the
 * caller and also indexes RESULT_MESSAGES for a system message.
 */
package unnamed;

import java.util.UUID;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class AddRoomHandler extends AbstractRequestHandler {
	private static final Logger LOG = Logger.getLogger(AddRoomHandler.class);
	/**
	 * Indexed by handle's result code: 0 for success, 1 for missing permission, and 2 for any
	 * parse or storage failure.
	 */
	private static String[] RESULT_MESSAGES = {"ADDROOM_SUCCESS", "ADDROOM_NOT_PERMISSION", "ADDROOM_ERROR"};
	private static final AddRoomHandler INSTANCE = new AddRoomHandler();

	public static AddRoomHandler getInstance() {
		return INSTANCE;
	}

	private AddRoomHandler() {
	}

	public static boolean saveRoom(ChatGroup group, ChatRoom room) {
		// One timestamp feeds both the heartbeat and, for a locked room, the start time, so the
		// two values match exactly.
		long currentTime = System.currentTimeMillis();
		room.setHeartbeat(currentTime);
		// A fresh random ticker gives allocateRoomId a unique key for finding this room's stored
		// id.
		room.setTicker(UUID.randomUUID().toString());

		// With a license retry count above 1, the room is stored unlocked with start time 0. At 1
		// or below, it is locked, stamped with the current time and given the server-wide config
		// from ServerBootstrap2.
		if (group.getServerConfig().getLicense().getRetryCount() > 1) {
			room.setStartTime(0);
			room.setLocked(false);
		} else {
			room.setLocked(true);
			room.setStartTime(currentTime);
			room.setServerConfig(ServerBootstrap2.getServerConfig());
		}

		return group.getStorage().addRoom(room);
	}

	public final void broadcastNewRoom(ChatGroup group, ChatRoom room) {
		// Every group receives the state built with mode 4. The state built with mode 1 reaches
		// non-guests only when the filter check below allows it.
		Message2 adminMessage = room.buildRoomState("NewRoom", 4);
		group.requestSender.broadcastToGroups(adminMessage, true);
		// All three filter values at zero count as no filter. Otherwise the room is announced only
		// while the room count is below the minimum length: a minimum of 10 with 3 rooms
		// broadcasts, but with 10 rooms it does not.
		boolean isExceed = (group.getRoomFilter().getMinLength() == 0) && (group.getRoomFilter().getMaxLength() == 0) && (group.getRoomFilter().getWordCount() == 0);
		if (isExceed || group.countRooms() < group.getRoomFilter().getMinLength()) {
			Message2 clientMessage = room.buildRoomState("NewRoom", 1);
			group.requestSender.broadcastToNonGuests(clientMessage, true);
		}
	}

	/**
	 * Builds an unsaved room from the request. Any exception inside is logged at level 2 and turns
	 * the result into null, so callers need only a null check. Examples are a missing name, a
	 * non-numeric max or seq, an invalid schedule or a rejected setting.
	 */
	public static ChatRoom parseRoom(ClientSession session, ChatGroup group, Message2 request) {
		ChatRoom room = null;
		try {
			room = ChatRoomFactory.create(group);
			// The name field is read without a null check, so a request lacking it throws and ends
			// in the catch block.
			room.setRoomName(request.getField("name").getType());
			if (request.getField("roomid") != null) {
				room.setRoomId(request.getField("roomid").getType());
			}

			if (request.getField("desc") != null) {
				room.setDescription(request.getField("desc").getType());
			}

			if (request.getField("max") != null) {
				room.setMaxUsers(Integer.parseInt(request.getField("max").getType()));
			}

			if (request.getField("owner") != null) {
				room.setOwner(request.getField("owner").getType());
			}

			if (request.getField("pwd") != null) {
				room.setPassword(request.getField("pwd").getType());
			}

			if (request.getField("member") != null) {
				room.setMemberOnly(request.getField("member").getType().equals("true"));
			}

			if (request.getField("speaker") != null) {
				room.setModerators(request.getField("speaker").getType());
			}

			if (request.getField("passallmessage") != null) {
				room.setPassAllMessage(request.getField("passallmessage").getType().equalsIgnoreCase("true"));
			}

			if (request.getField("en") != null) {
				room.setEnabled(request.getField("en").getType().equalsIgnoreCase("1"));
			}

			if (request.getField("st") != null) {
				room.setRoomType(Integer.parseInt(request.getField("st").getType()));
			}

			if (request.getField("wm") != null) {
				room.setAnnouncement(request.getField("wm").getType());
			}

			if (request.getField("seq") != null) {
				room.setSequence(Long.parseLong(request.getField("seq").getType()));
			}

			if (request.getField("acsurl") != null) {
				room.setAcsUrl(request.getField("acsurl").getType().trim());
			}

			if (request.getField("atpb") != null) {
				room.setAutoPublish(request.getField("atpb").getType().equalsIgnoreCase("1"));
			}

			// An explicit crt value wins; otherwise the creator is the session's user name. With
			// neither, the room keeps whatever the factory set.
			if (request.getField("crt") != null) {
				room.setCreatorName(request.getField("crt").getType());
			} else if (session != null) {
				room.setCreatorName(session.getContext().getUserName());
			}

			if (request.getField("rtp") != null) {
				room.setRtpCode(Integer.parseInt(request.getField("rtp").getType()));
			}

			if (request.getField("agrmt") != null) {
				room.setAgreement(request.getField("agrmt").getType());
			}

			if (request.getField("rlv") != null) {
				room.setRateLevel(Integer.parseInt(request.getField("rlv").getType()));
			}

			if (request.getField("rlg") != null) {
				room.setRateLimitGroup(request.getField("rlg").getType());
			}

			// For audio, video, whiteboard, group manager and broadcast audio, an absent element
			// or field means enabled. A present one enables the feature only when its value is 1.
			Message2 audioXml = request.findChild("audio");
			if (audioXml != null) {
				room.getMediaConfig().getConfig().setEnabled(audioXml.getField("enable").getType().equals("1"));
			} else {
				room.getMediaConfig().getConfig().setEnabled(true);
			}

			Message2 videoXml = request.findChild("video");
			if (videoXml != null) {
				room.getMediaConfig().getConfig().setRunning(videoXml.getField("enable").getType().equals("1"));
			} else {
				room.getMediaConfig().getConfig().setRunning(true);
			}

			Message2 whiteboardXml = request.findChild("wb");
			if (whiteboardXml != null) {
				room.setWhiteboardEnabled(whiteboardXml.getField("enable").getType().equals("1"));
			} else {
				room.setWhiteboardEnabled(true);
			}

			Message2 scheduleXml = request.findChild("roomOpen");
			if (scheduleXml != null) {
				// The schedule is validated before loading, so an invalid schedule aborts the
				// whole parse through the outer catch.
				RoomSchedule.validateSchedule(scheduleXml);
				room.getAvatars().loadSchedule(scheduleXml);
			}

			Message2 emotesXml = request.findChild("m");
			if (emotesXml != null) {
				room.getEmotes().load(emotesXml);
			}

			Message2 attachmentXml = request.findChild("rm");
			if (attachmentXml != null) {
				room.getSessionSettings().load(attachmentXml);
			}

			Message2 vacrXml = request.findChild("vacr");
			if (vacrXml != null) {
				boolean vacrEnabled = vacrXml.getField("e").getType().equalsIgnoreCase("1");
				String vacrBackground = vacrXml.getField("bg").getType();
				room.getVideoChat().setEnabled(vacrEnabled);
				room.getVideoChat().setBackground(vacrBackground);
			}

			Message2 rlhXml = request.findChild("rlh");
			if (rlhXml != null) {
				room.setMediaSettings(XmlUtil.fromXml(rlhXml));
			}

			Message2 gmXml = request.findChild("gm");
			if (gmXml != null) {
				boolean gmEnabled = gmXml.getField("e").getType().equalsIgnoreCase("1");
				room.getGroupManager().setEnabled(gmEnabled);
			} else {
				room.getGroupManager().setEnabled(true);
			}

			Message2 lsXml = request.findChild("ls");
			if (lsXml != null) {
				boolean lsEnabled = lsXml.getField("e").getType().equalsIgnoreCase("1");
				String lsTalkMessages = lsXml.getField("tlkpms").getType();
				room.getLiveShow().setEnabled(lsEnabled);
				room.getLiveShow().setTalkPermission(lsTalkMessages);
			}

			if (request.getField("eabvg") != null) {
				room.getBroadcast().getAudioSettings().setEnabled(request.getField("eabvg").getType().equalsIgnoreCase("1"));
			} else {
				room.getBroadcast().getAudioSettings().setEnabled(true);
			}

			if (request.getField("eabrmp") != null) {
				room.getBroadcast().getBroadcastSettings().setRecordingEnabled(request.getField("eabrmp").getType().equalsIgnoreCase("1"));
			}

			if (request.getField("ptp") != null) {
				room.getBroadcast().getBroadcastSettings().setPlayTimeout(Integer.parseInt(request.getField("ptp").getType()));
			}

			if (request.getField("crds") != null) {
				room.getBroadcast().getBroadcastSettings().setCredits(Long.parseLong(request.getField("crds").getType()));
			}

			if (request.getField("awdcmsun") != null) {
				room.getBroadcast().getBroadcastSettings().setCommissionUnit(request.getField("awdcmsun").getType());
			}

			if (request.getField("cmscrds") != null) {
				room.getBroadcast().getBroadcastSettings().setCommissionCredits(Long.parseLong(request.getField("cmscrds").getType()));
			}

			if (request.getField("eabavp") != null) {
				room.getBroadcast().getBroadcastSettings().setVoicePlayEnabled(request.getField("eabavp").getType().equalsIgnoreCase("1"));
			}

			if (request.getField("erofl") != null) {
				room.getBroadcast().getBroadcastSettings().setOfflineEnabled(request.getField("erofl").getType().equalsIgnoreCase("1"));
			}

			Message2 masterListXml = request.findChild("mstlst");
			if (masterListXml != null) {
				room.getBroadcast().getBroadcastSettings().getMasterList().loadMasters(masterListXml);
			}

			// This runs after all broadcast fields are read. Commission credits above credits, for
			// example 150 against 100, reject the room; equal values pass.
			if (room.getBroadcast().getBroadcastSettings().getCommissionCredits() > room.getBroadcast().getBroadcastSettings().getCredits()) {
				throw new Exception("room's commission credits great than room's credits");
			}

			Message2 avChatXml = request.findChild("advd");
			if (avChatXml != null) {
				// A blank mode is stored as the empty string without any check. A non-empty mode
				// must pass CallModeManager, and any failure there is replaced by a generic
				// exception that the outer catch logs.
				String audioVideoMode = avChatXml.getField("md").getType().trim();
				if (audioVideoMode.length() > 0) {
					try {
						CallModeManager.checkModeAllowed(group, audioVideoMode);
						room.getMediaConfig().getConfig().setLabel(audioVideoMode);
					} catch (Exception e) {
						throw new Exception("wrong audio video mode");
					}
				} else {
					room.getMediaConfig().getConfig().setLabel(audioVideoMode);
				}
			}

		} catch (Exception e) {
			room = null;
			String message = "add room message error: " + e;
			LoggerExecutor.getInstance().execute(new LogEvent(new LogSource(LOG), message, 2));
		}

		return room;
	}

	// Polls the storage until it hands out a non-zero id for the room's ticker.
	public static long allocateRoomId(ChatGroup group, ChatRoom room) {
		long roomId = 0;
		while (true) {
			roomId = group.getStorage().findUserId(room.getTicker());
			if (roomId != 0) {
				break;
			}
		}

		return roomId;
	}

	@Override
	public final void handle(Connection2 connection, Object requestObject) {
		// If resolveUser returns null, the request ends with no reply. A session that is not
		// logged in gets MessageTypes.sendMessage with a null message instead of an AddRoom
		// response.
		Message2 request = (Message2) requestObject;
		ClientSession session = resolveUser(connection, requestObject);
		if (session == null) {
			return;
		}

		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup group = session.getServer();
		ChatRoom room = null;
		int result = 2;
		Message2 response = new Message2("AddRoom");

		// Permission comes from the statistics entry for the user's group. Without room-settings
		// permission, parsing is skipped and result 1 is sent.
		CaseInsensitiveKey stats = group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
		if (!stats.getPermission().isEnableRoomSettings()) {
			result = 1;
		}

		if (result != 1) {
			room = parseRoom(session, group, request);
			if (room != null) {
				if (saveRoom(group, room)) {
					// The id is assigned before the room is registered and echoed by key. The
					// announcement goes out only after registration.
					room.setRoomId(String.valueOf(allocateRoomId(group, room)));
					group.addRoom(room.getRoomKey(), room);
					response.putField("id", room.getRoomKey());
					response.addChild(room.buildRoomState("room", session.getChatMode()));
					broadcastNewRoom(group, room);
					result = 0;
				} else {
					result = 2;
				}
			} else {
				result = 2;
			}
		}

		response.putField("result", String.valueOf(result));
		session.sendMessage(response);
		// The system message names the user, the session's page index under the ip label, and the
		// RESULT_MESSAGES entry for the result.
		String sysMessage = session.getContext().getUserName() + "[ip: " + session.getPageIndex() + "] add room -- " + RESULT_MESSAGES[result];
		group.sendSystemMessage(sysMessage);
	}
}
