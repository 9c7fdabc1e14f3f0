package com.alsara.jchat;

import org.apache.log4j.Logger;

import unnamed.DataMigrator;
import unnamed.DelayedExit;
import unnamed.ChatServer;
import unnamed.DelayedLogTask;
import unnamed.LoggerExecutor;
import unnamed.LogSource;
import unnamed.SystemInfo;

/**
 * 123 Flash Chat Server main class.
 */
public class FCServer {

    private static final Logger log = Logger.getLogger(FCServer.class);

    private static ChatServer server;

    /**
     * Get chat server instance.
     * 
     * @return the chat server instance.
     */
    public static ChatServer getServer() {
        return server;
    }

    /**
     * Application entry point.
     * 
     * @param args
     *            the application arguments.
     */
    public static void main(String[] args) {

        try {
            String runningType = "";
            // Only a single argument is read; "debug" sets level 0 and "verbose" sets level 1, and
            // any other argument count leaves runningType empty.
            if (args.length == 1) {
                runningType = args[0];
                if (runningType.equals("debug")) {
                    SystemInfo.defaultLevel = 0;
                } else if (runningType.equals("verbose")) {
                    SystemInfo.defaultLevel = 1;
                }
            }

            // Only "hsqldb" or "derby", in any case, start a DataMigrator with that tag; every
            // other value, including the empty string, starts a ChatServer.
            if (runningType == null || runningType.length() <= 0 || !(runningType.equalsIgnoreCase("hsqldb") || runningType.equalsIgnoreCase("derby"))) {
                server = new ChatServer();
            } else {
                server = new DataMigrator(runningType);
            }
            server.start2();
        } catch (Throwable t) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Flash chat server caught exception: " + t, 2));
            DelayedExit.exitAfterDelay();
        }
    }

}
