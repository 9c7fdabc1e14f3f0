package com.alsara.jchat;

import unnamed.ServerSettings;

/**
 * The boot facade under the name the room and account code uses. Every member is the one of
 * ServerBootstrap2; the network settings are the server settings.
 */
public class ChatServer extends ServerBootstrap2 {

    public static ServerSettings getNetworkConfig() {
	return getServerConfig();
    }
}
