package com.alsara.jchat.metadata;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import unnamed.DelayedLogTask;
import unnamed.LogSource;
import unnamed.LoggerExecutor;
import unnamed.Message2;
import unnamed.ServiceContainer;
import unnamed.XmlUtil;

/**
 * Database script file class.
 */
public class DatabaseScript {

    private static Logger log = Logger.getLogger(DatabaseScript.class);

    /**
     * Parsed scripts, keyed by file name. For example, "derby" maps to "derby_script.xml".
     */
    private static final ConcurrentHashMap cache = new ConcurrentHashMap();

    /**
     * Load a database script.
     * 
     * @param databaseType
     *            the database type tag.
     * @return the database script node object.
     */
    public static Message2 getDatabaseScript(String databaseType) {
        StringBuffer fileNameBuffer = new StringBuffer();
        Message2 databaseScriptBeanNode = null;
        try {
            // The file name is relative, so it is resolved in this class's package.
            fileNameBuffer.append(databaseType).append("_script.xml");
            databaseScriptBeanNode = (Message2) cache.get(fileNameBuffer.toString());
            // Two concurrent callers can both miss and both parse the file; the last put wins.
            if (databaseScriptBeanNode == null) {
                URL databaseScriptUrl = DatabaseScript.class.getResource(fileNameBuffer.toString());
                databaseScriptBeanNode = ServiceContainer.getInstance().getRegistry().parse(XmlUtil.readXmlFromUrl(databaseScriptUrl), true);
                // Failed loads are never cached, so the next call tries again.
                if (databaseScriptBeanNode != null) {
                    cache.put(fileNameBuffer.toString(), databaseScriptBeanNode);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing file, is logged and returns null.
            databaseScriptBeanNode = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get " + fileNameBuffer.toString() + " error: " + e, 2));
        }
        return databaseScriptBeanNode;
    }
}
