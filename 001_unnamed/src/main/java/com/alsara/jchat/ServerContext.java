package com.alsara.jchat;

import unnamed.ConfigBus;
import unnamed.ServerSettings;

/**
 * The boot facade under the name the chat server's start-up uses. Every member is the one of
 * ServerBootstrap2; the getters below are the start-up's names for its settings and data store.
 */
public class ServerContext extends ServerBootstrap2 {

    public static ServerSettings getServerSettings() {
	return getServerConfig();
    }

    public static ConfigBus getDataStore() {
	return getEventBus();
    }
}
