/*
 * Serializes configuration into Message2 trees. buildServerConfig assembles a WMIF element holding
 * the group name, admin accounts, session-store settings, the group's authentication setup and the
 * server-wide database table config. The two write methods copy a WebMessengerCommand's settings
 * as fields onto a given element and return that same element.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class ConfigXmlBuilder {
	public static Message2 buildServerConfig(ChatGroup group) {
		Message2 wmif = new Message2("WMIF");

		wmif.putField("gn", group.getGroupName());

		Message2 adminXml = new Message2("ADMIN");
		// Each admin becomes a u child, in array order, carrying the name, the password and a 1 or
		// 0 flag taken from isEncrypted.
		UserAccount[] admins = group.getAdmins();
		for (int i = 0; i < admins.length; i++) {
			UserAccount admin = admins[i];
			Message2 userXml = new Message2("u");
			userXml.putField("n", admin.getUsername());
			userXml.putField("pwd", admin.getPassword());
			userXml.putField("md5", admin.isEncrypted() ? "1" : "0");
			adminXml.addChild(userXml);
		}

		wmif.addChild(adminXml);

		Message2 loginXml = new Message2("ITUD");
		loginXml.putField("eab", group.getSessionStore().isEnabled() ? "1" : "0");
		loginXml.putField("cs", group.getSessionStore().getCacheKey());
		loginXml.putField("url", group.getSessionStore().getUrl());
		wmif.addChild(loginXml);

		Message2 gdbAuthXml = new Message2("ITGDB");
		gdbAuthXml.putField("m", String.valueOf(group.getMode()));
		// Mode 0 adds no child. Modes 4 and 8 add an auth-url node with the charset as a field and
		// the login URL as its text. Any other mode adds the storage's loaded table config.
		if (group.getMode() != 0) {
			Message2 xmlNode = null;
			if (group.getMode() == 4) {
				xmlNode = new Message2("auth-url");
				xmlNode.putField("charset", group.getCharset());
				xmlNode.setType(group.getLoginUrl());
			} else if (group.getMode() == 8) {
				xmlNode = new Message2("auth-url");
				xmlNode.putField("charset", group.getCharset());
				xmlNode.setType(group.getLoginUrl());
			} else {
				xmlNode = group.getStorage().getConfig().getDbConfig().getTableConfig().load(true);
			}

			gdbAuthXml.addChild(xmlNode.clone());
		}

		wmif.addChild(gdbAuthXml);

		Message2 serverXml = new Message2("GDB");
		serverXml.putField("m", ServerBootstrap2.getDatabaseMode());
		serverXml.addChild(ServerBootstrap2.getServerHandler().getTableConfig().load(true).clone());
		wmif.addChild(serverXml);

		return wmif;
	}

	public static Message2 writeAccessSettings(Message2 xml, WebMessengerCommand access) {
		// A null element is returned as null with nothing written. This variant encodes enable as
		// On or Off, while the proxy variant uses 1 or 0.
		if (xml != null) {
			xml.putField("enable", access.isEnabled() ? "On" : "Off");
			xml.putField("host", access.getHost());
			xml.putField("port", String.valueOf(access.getPort()));
			xml.putField("clientURL", String.valueOf(access.getClientUrl()));
		}

		return xml;
	}

	public static Message2 writeProxySettings(Message2 xml, WebMessengerCommand proxy) {
		if (xml != null) {
			xml.putField("eab", proxy.isEnabled() ? "1" : "0");
			// A host of "*" is replaced by the local host address, for both the host and the proxy
			// host.
			xml.putField("h", proxy.getHost().equals("*") ? ServerBootstrap2.getLocalHostAddress() : proxy.getHost());
			xml.putField("p", String.valueOf(proxy.getPort()));
			xml.putField("hh", proxy.getProxyHost().equals("*") ? ServerBootstrap2.getLocalHostAddress() : proxy.getProxyHost());
			xml.putField("hp", String.valueOf(proxy.getProxyPort()));
			xml.putField("clturl", proxy.getClientUrl());
		}

		return xml;
	}
}
