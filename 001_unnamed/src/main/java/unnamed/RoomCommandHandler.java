/*
 * Applies a room command in the envelope built by buildCommand. The group named in gn is looked
 * up, each child message is applied according to its name, and each child is then re-broadcast to
 * the group's users. The t field does two jobs: it picks the broadcast audience and, when it is 1,
 * also lets NewRoom and ChangedRoom take effect. Most other child kinds reload one part of the
 * group's settings from its room directory through ConfigLoader or the protocol handler, and
 * children with unknown names are not applied but are still broadcast.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import com.alsara.jchat.ServerBootstrap2;

public final class RoomCommandHandler implements MessageHandler2 {

	@Override
	public final void handle(final Connection2 c, final Object value) {

		final Message2 command = (Message2) value;
		final String groupName = command.getField(
				"gn").getType();
		// t must parse as an int, or handle throws NumberFormatException before any child is
		// applied.
		final int reply = Integer.parseInt(command
				.getField("t").getType());
		final ChatGroup room = ChatGroup
				.findGroup(groupName);
		// An unknown group name drops the whole command without any reply.
		if (room != null) {
			String type;
			List messages;
			Message2 child;
			ChatRoom newRoom;
			String id;
			Message2 settings;
			String name;
			String pwd;
			for (Iterator it = (messages = command.getChildren())
					.iterator(); it.hasNext();) {
				child = (Message2) it.next();
				type = child.getName();
				if (type.equals("NewRoom")) {
					// New rooms are created only when t is 1. An id that already exists is left as
					// it is, so repeating a NewRoom with the same id adds nothing, and a null from
					// parseRoom is skipped.
					if (reply == 1) {
						id = child.getField("id")
								.getType();
						if (room.findRoom(id) == null) {
							newRoom = AddRoomHandler
									.parseRoom(null, room, child);
							if (newRoom != null) {
								// The command's id is set on the room before it is registered
								// under that same id.
								newRoom.setRoomId(id);
								room.addRoom(id, newRoom);
							}
						}
					}
				} else if (type.equals("ChangedRoom")) {
					if (reply == 1) {
						id = child.getField("id")
								.getType();
						RoomEditHandler.getInstance().applyRoomChange(
								room, id, child);
					}
				} else if (type.equals("RemoveRoom")) {
					// Rooms are removed whatever the value of t.
					room
							.detachRoom(child.getField(
									"id").getType());
				} else if (type.equals("Param")) {
					// Param reloads general, log, date-format and user-group settings, in that
					// order, from a single getSettings(false) read.
					settings = room.getRoomDirectory()
							.getSettings(false);
					ConfigLoader.loadGeneralSettings(room,
							settings);
					ConfigLoader.loadLogSettings(room, settings);
					ServerBootstrap2.getProtocolHandler()
							.loadDateFormatter(room, settings);
					ServerBootstrap2.getProtocolHandler().loadUserGroups(room, settings);
				} else if (type.equals("SetFilterWords")) {
					ConfigLoader.loadFilterWordSettings(
							room, room.getRoomDirectory()
									.getSettings(false));
				} else if (type.equals("EditFT")) {
					settings = room.getRoomDirectory()
							.getSettings(false);
					ConfigLoader.loadFileTransferSettings(
							room, settings.getChild("Modules"));
				} else if (type.equals("AddAdmin")) {
					name = child.getField("id")
							.getType();
					pwd = child.getField("pwd").getType();
					String userGroup = "superadmin";
					if (child.getField("ugp") != null) {
						userGroup = child.getField(
								"ugp").getType();
					}
					// The password is kept as the lower-case output of cacheStore.hash, and
					// without ugp the admin is put in the superadmin group; the name is also
					// passed to addBannedName.
					pwd = ServerBootstrap2.cacheStore.hash(pwd).toLowerCase();

					room.addAdmin(new UserAccount(name,
							pwd, true, userGroup));
					room.addBannedName(name);
				} else if (type.equals("RemoveAdmin")) {
					RemoveAdminHandler.removeAdminUser(
							room, child.getField("id")
									.getType());
				} else if (type.equals("EditBL")) {
					settings = room.getRoomDirectory()
							.getSettings(false);
					ConfigLoader
							.loadFriendListSettings(room,
									settings.getChild("Modules"));
				} else if (type.equals("EditMC")) {
					settings = room.getRoomDirectory()
							.getSettings(false);
					ConfigLoader
							.loadModeratedChatSettings(room,
									settings.getChild("Modules"));
				} else if (type.equals("EditCN")) {
					settings = room.getRoomDirectory()
							.getSettings(false);
					ConfigLoader
							.loadChangeNickSettings(room,
									settings.getChild("Modules"));
				} else if (type.equals("EGM")) {
					ConfigLoader.loadGameSettings(room,
							room.getRoomDirectory().getSettings(
									false));
				} else if (type.equals("ECX")) {
					room.getUserHandler().getConfig(false);
				} else if (type.equals("EUGPLST")) {
					settings = room.getRoomDirectory()
							.getSettings(false);
					ServerBootstrap2.getProtocolHandler()
							.loadUserGroups(room, settings);
				} else if (type.equals("EditAV")) {
					settings = room.getRoomDirectory()
							.getSettings(false);
					ServerBootstrap2.getProtocolHandler()
							.loadAudioVideoSettings(
									room,
									settings.getChild("Modules"));
				} else if (type.equals("ECSTMAVT")) {
					settings = room.getRoomDirectory()
							.getSettings(false);
					ConfigLoader.loadCustomAvatarSettings(
							room, settings.getChild("Modules"));
				}
				// Every child, whatever its name, is broadcast to the audience chosen by t: 0 all,
				// 1 groups, 2 unflagged, 3 non-guests, 4 flagged, 5 active, and any other value
				// all.
				switch (reply) {
				case 0: // '\0'
					room.requestSender.broadcastToAll(
							child, false);
					break;

				case 1: // '\001'
					room.requestSender.broadcastToGroups(
							child, false);
					break;

				case 2: // '\002'
					room.requestSender.broadcastToUnflagged(
							child, false);
					break;

				case 3: // '\003'
					room.requestSender.broadcastToNonGuests(
							child, false);
					break;

				case 4: // '\004'
					room.requestSender.broadcastToFlagged(
							child, false);
					break;

				case 5: // '\005'
					room.requestSender.broadcastToActive(
							child, false);
					break;

				default:
					room.requestSender.broadcastToAll(
							child, false);
					break;
				}
			}

			return;
		}
	}

	/**
	 * Builds the SRB envelope that handle reads: gn names the group, t sets both the apply rule
	 * and the broadcast audience, and child is the single command, although handle also accepts
	 * several children.
	 */
	public static Message2 buildCommand(final String group,
			final int type, final Message2 child) {
		final Message2 m = new Message2("SRB");
		m.putField("gn", group);
		m.putField("t", String.valueOf(type));
		m.addChild(child);
		return m;
	}
}
