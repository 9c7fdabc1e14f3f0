/*
 * Reads and writes XML configuration as Message2 trees: one global server file plus one file per
 * database kind, the latter under "etc" relative to the working directory. Each getter parses its
 * file through loadConfig and each updater writes through saveConfig, with nothing cached, so
 * every call hits the disk. Every public method catches any exception, queues a level-2 entry on
 * the shared LoggerExecutor, and returns null or false instead of throwing, so callers must check
 * the result. listGroups separately scans the groups directory for subdirectories that hold a
 * server.xml.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alsara.jchat.ServerBootstrap2;
import org.apache.log4j.Logger;
import org.jdom.Document;

public class ConfigStore extends ConfigProvider
{
  private static final Logger log = Logger.getLogger(ConfigStore.class);
  /**
   * The path fields are relative, so they resolve against the process working directory; the
   * static initializer at the end of the class sets them before any method can run.
   */
  private static final String defaultDbPath;
  private static final String mysqlDbPath;
  private static final String oracleDbPath;
  private static final String odbcDbPath;
  private static final String commonDbPath;
  private static final String derbyDbPath;
  
  /**
   * Parses the file with XmlUtil and converts it with the registry's fromXml; any exception
   * propagates to the public caller, which turns it into a logged null.
   */
  private static Message2 loadConfig(String filePath)
  {
    return ServiceContainer.getInstance().getRegistry().fromXml(XmlUtil.readXmlFile(new File(filePath)), false);
  }
  
  /**
   * Conversion runs through the container's config object, while loadConfig reads through its
   * registry, so a format change must be kept in step in both. The result is whatever writeXmlFile
   * reports.
   */
  private static boolean saveConfig(Message2 msg, String filePath) {
    return XmlUtil.writeXmlFile(new Document(ServiceContainer.getInstance().getConfig().toElement(msg)), filePath);
  }
  
  /**
   * The path is read from ServerBootstrap2.fcServerConfigPath on every call, so a changed path
   * takes effect at the next read.
   */
  public final Message2 getGlobalConfig()
  {
    Message2 config = null;
    try {
      config = loadConfig(ServerBootstrap2.fcServerConfigPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get global configuration error: " + ex, 2));
      // Resetting to null makes a parse failure look the same to the caller as a missing result.
      config = null;
    }
    return config;
  }
  
  public final boolean updateGlobalConfig(Message2 msg)
  {
    // False is returned both when writeXmlFile reports failure and when any exception is thrown,
    // so the caller cannot tell the two apart.
    boolean b = false;
    try {
      b = saveConfig(msg, ServerBootstrap2.fcServerConfigPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "update global configuration error: " + ex, 2));
      b = false;
    }
    return b;
  }
  
  @Override
  public final Message2 getCommonDbConfig()
  {
    Message2 config = null;
    try
    {
      config = loadConfig(commonDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get common db configuration error: " + ex, 2));
      config = null;
    }
    return config;
  }
  
  @Override
  public final Message2 getMysqlDbConfig()
  {
    Message2 config = null;
    try
    {
      config = loadConfig(mysqlDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get mysql db configuration error: " + ex, 2));
      config = null;
    }
    return config;
  }
  
  @Override
  public final Message2 getOdbcDbConfig()
  {
    Message2 config = null;
    try
    {
      config = loadConfig(odbcDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get odbc db configuration error: " + ex, 2));
      config = null;
    }
    return config;
  }
  
  @Override
  public final Message2 getOracleDbConfig()
  {
    Message2 config = null;
    try
    {
      config = loadConfig(oracleDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get oracle db configuration error: " + ex, 2));
      config = null;
    }
    return config;
  }
  
  /**
   * This reads DefaultDB.xml through defaultDbPath; updateHsqldbDbConfig writes the same path, so
   * a read, edit and write round trip stays on one file.
   */
  @Override
  public final Message2 getHsqldbDbConfig()
  {
    Message2 config = null;
    try
    {
      config = loadConfig(defaultDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get hsqldb db configuration error: " + ex, 2));
      config = null;
    }
    return config;
  }
  
  @Override
  public final Message2 getDerbyDbConfig()
  {
    Message2 config = null;
    try
    {
      config = loadConfig(derbyDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get derby db configuration error: " + ex, 2));
      config = null;
    }
    return config;
  }
  
  @Override
  public final boolean updateCommonDbConfig(Message2 msg)
  {
    boolean b = false;
    try {
      b = saveConfig(msg, commonDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "update common db configuration error: " + ex, 2));
      b = false;
    }
    return b;
  }
  
  @Override
  public final boolean updateHsqldbDbConfig(Message2 msg)
  {
    boolean b = false;
    try {
      b = saveConfig(msg, defaultDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "update hsqldb db configuration error: " + ex, 2));
      b = false;
    }
    return b;
  }
  
  @Override
  public final boolean updateMysqlDbConfig(Message2 msg)
  {
    boolean b = false;
    try {
      b = saveConfig(msg, mysqlDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "update mysql db configuration error: " + ex, 2));
      b = false;
    }
    return b;
  }
  
  @Override
  public final boolean updateOdbcDbConfig(Message2 msg)
  {
    boolean b = false;
    try {
      b = saveConfig(msg, odbcDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "update odbc db configuration error: " + ex, 2));
      b = false;
    }
    return b;
  }
  
  @Override
  public final boolean updateOracleDbConfig(Message2 msg)
  {
    boolean b = false;
    try {
      b = saveConfig(msg, oracleDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "update oracle db configuration error: " + ex, 2));
      b = false;
    }
    return b;
  }
  
  @Override
  public final boolean updateDerbyDbConfig(Message2 msg)
  {
    boolean b = false;
    try {
      b = saveConfig(msg, derbyDbPath);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "update derby db configuration error: " + ex, 2));
      b = false;
    }
    return b;
  }
  
  /**
   * Group ids are pre-incremented and count only qualifying directories. Example: subdirectories a
   * (has server.xml), b (none), c (has) give "1" for a and "2" for c. File.listFiles gives no
   * order guarantee, so the ids may differ between calls.
   */
  public static CopyOnWriteArrayList listGroups()
  {
    CopyOnWriteArrayList list = new CopyOnWriteArrayList();
    try {
      long index = 0L;
      File dir = new File(ServerBootstrap2.configGroupsPath);
      // listFiles returns null when the path is not a readable directory; the resulting
      // NullPointerException is caught below, so the method returns an empty list.
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++)
      {
        File file = files[i];
        // only directories that hold a server.xml count as groups
        if (file.isDirectory())
        {
          File serverFile = new File(file.getAbsoluteFile() + SystemInfo.FILE_SEPARATOR + "server.xml");
          if (serverFile.exists())
          {
            list.add(ActionFactory.create(ServerBootstrap2.getEditionChecker().getUserState(), String.valueOf(++index), file.getName()));
          }
        }
      }
    }
    catch (Exception ex) {
      // Clearing makes any failure midway return an empty list rather than a partial one.
      list.clear();
      LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "get group list error: " + ex, 2));
    }
    
    return list;
  }
  
  static
  {
    defaultDbPath = "etc" + SystemInfo.FILE_SEPARATOR + "DefaultDB.xml";
    mysqlDbPath = "etc" + SystemInfo.FILE_SEPARATOR + "Mysql.xml";
    oracleDbPath = "etc" + SystemInfo.FILE_SEPARATOR + "Oracle.xml";
    odbcDbPath = "etc" + SystemInfo.FILE_SEPARATOR + "ODBC.xml";
    commonDbPath = "etc" + SystemInfo.FILE_SEPARATOR + "CommonDB.xml";
    derbyDbPath = "etc" + SystemInfo.FILE_SEPARATOR + "Derby.xml";
  }
}
