/*
 * Helpers that move contact entries between the buddy groups of a server registry and that build
 * or send the "u" nodes describing contacts. Contacts are matched to groups by title or group
 * name. Presence comes from the member's session when that member is online and not a guest, and
 * from channel presence otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class BuddyListHelper {
	/**
	 * Adds each contact in the map to the registry group named by its title; contacts whose title
	 * names no group are skipped, and the map keys are ignored.
	 */
	public static void distributeContacts(ServerRegistry registry,
			HashMap contacts) {
		Collection values = contacts.values();

		for (Iterator i = values.iterator(); i.hasNext();) {
			ConnectionInfo info = (ConnectionInfo) i.next();
			BuddyGroup group = null;

			if ((group = registry.get(info.getTitle())) != null) {
				group.addBuddy(info);
			}
		}
	}

	public static void broadcastSyncRequest(ServerRegistry registry) {
		SyncRequest request = new SyncRequest(null, registry.getLabel(), "",
				false);

		registry.getGroup().getStorage().sendFileEvents(registry, request);
	}

	public static Message2 buildContactNode(ChatGroup group,
			ConnectionInfo info) {
		// The nickname starts as the contact URL and is replaced only when channel presence
		// supplies a display name.
		Message2 u = new Message2("u");

		u.putField("id", info.getUrl());
		u.putField("cid", info.getDescription());
		u.putField("b", info.isEnabled() ? "1" : "0");
		u.putField("nickname", info.getUrl());

		if (group != null) {
			UserSession session = group.findMember(info.getUrl());

			if (session != null && !session.isGuest()) {
				session.appendStatus(u);
			} else {
				PresenceInfo channel = group.findChannel(info.getUrl());

				if (channel != null) {
					u.putField("avatar", channel.getAvatar());
					u.putField("nickname", channel.getDisplayName());
					u.putField("st", String.valueOf(channel.getStatus()));
				} else {
					// With neither a non-guest member session nor a channel, the status field is
					// set to 2.
					u.putField("st",
							String.valueOf(2));
				}
			}
		}

		return u;
	}

	/**
	 * Sends the node once to each online, non-blocked contact and, in
	 * editions above level 1, appends each contact's channel presence to it.
	 */
	public static void appendOnlineStatus(UserSession session, Message2 node) {
		ArrayList exclusions = new ArrayList();
		BuddyGroup[] groups = session.getBuddyList().getGroups();

		for (int bgIndex = 0; bgIndex < groups.length; bgIndex++) {
			ConnectionInfo[] contacts = groups[bgIndex].getBuddies();
			for (int ciIndex = 0; ciIndex < contacts.length; ciIndex++) {
				ConnectionInfo info = contacts[ciIndex];
				// Contacts whose counter is 3 neither receive the node nor have presence appended.
				if (info.getCounter() != 3) {
					UserSession buddySession = session.getSession()
							.findMember(info.getUrl());
					// The exclusion list stops a contact URL that appears in several groups from
					// receiving the node more than once.
					if (buddySession != null
							&& !exclusions.contains(info.getUrl())) {
						exclusions.add(info.getUrl());
						buddySession.broadcast(node);
					}

					PresenceInfo channel = null;
					// Presence is appended whenever a channel exists for the URL, even for
					// contacts with no live session.
					if (com.alsara.jchat.ServerBootstrap2.getEditionChecker()
							.getEdition().getPriority() > 1) {
						channel = session.getSession().findChannel(
								info.getUrl());
						if (channel != null) {
							channel.appendTo(node);
						}
					}
				}
			}
		}
		exclusions.clear();
	}

	public static void moveContactToGroup(ServerRegistry registry,
			String groupName, String contactName) {
		// Does nothing when the target group is missing; otherwise it requires the registry to
		// hold a group named "stranger".
		BuddyGroup group = registry.get(groupName);

		if (group != null) {
			BuddyGroup stranger = registry
					.get("stranger");
			// An existing stranger entry is taken out, retitled and its counter reset to 0; otherwise
			// a new entry is made with counter 0.
			ConnectionInfo info = stranger.removeBuddy(contactName);

			if (info != null) {
				info.setTitle(group.getName());
				info.setCounter(0);
			} else {
				info = new ConnectionInfo(group.getName(), contactName,
						contactName, false,
						0);
			}

			group.addBuddy(info);
		}
	}
}
