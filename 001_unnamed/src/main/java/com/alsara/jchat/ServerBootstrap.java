package com.alsara.jchat;

/**
 * The boot facade under the name the group configuration code uses. Every member is the one of
 * ServerBootstrap2.
 */
public class ServerBootstrap extends ServerBootstrap2 {
}
