/*
 * Stores and reads a chat server group's settings and runtime files on disk. It also sets up and
 * feeds its log4j chat and access logs, prunes old log files, loads rooms and member accounts, and
 * renders the room-list HTML pages. Every path is built from the current server name
 * (getRoom().getServerName()) joined under ServerBootstrap's config-groups or data directory, some
 * of them also prefixed with rootPath. XML settings travel as Message2 trees through readXmlConfig
 * and writeXmlConfig. Loggers are created on first use and cached on the room objects, so their
 * log4j appender setup runs once per logger. Failures are caught, reported through LoggerExecutor,
 * and turned into false, null, or an empty result.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap;
import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;
import com.alsara.jchat.metadata.ResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * Each method works on whatever server getRoom() returns when it is called, so the same instance
 * reads and writes a different folder set if that server changes.
 */
public class ConfigManager extends RoomHandlerBase {

    /**
     * This class's own error channel; chat and access records go to the per-room and per-group
     * loggers built further down, never here.
     */
    private static final Logger logger = Logger.getLogger(ConfigManager.class);

    /**
     * Optional prefix put in front of the ServerBootstrap paths. Only the configuration, rooms,
     * members and template paths use it; the online-status files, the access-log folder and the
     * log export paths do not. With the default "" those paths are used exactly as ServerBootstrap
     * gives them.
     */
    private String rootPath = "";

    /**
     * @Description 建立初始配置
     */
    @Override
    public final boolean addClientConfiguration(final Message2 config) {
        // Returns true only when writeXmlConfig reports success; any exception, including one from
        // building the directory, ends as false and is reported on the class logger.
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            // The add methods create the target folder before writing, which the update methods
            // further down skip, so the first save of a file should go through an add method.
            final String groupPath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR;
            FileIoUtils.ensureWritableDirectory(groupPath);

            final String filename = groupPath + SystemInfo.FILE_SEPARATOR + "client.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "add client configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 建立颜色配置
     */
    @Override
    public final boolean addColorConfiguration(final String skin, final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            // Skin settings live in configGroups/<server>/skin/<skin>/, and color.xml shares that
            // folder with skin.xml from addSkinConfiguration.
            final String skinPath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "skin" + SystemInfo.FILE_SEPARATOR + skin;
            FileIoUtils.ensureWritableDirectory(skinPath);

            final String filename = skinPath + SystemInfo.FILE_SEPARATOR + "color.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "add color configuration error: " + e, 2));
            flag = false;
        }

        return flag;
    }

    /**
     * @Description 建立网站访问日志
     */
    public final boolean addGroupLog(final GroupLog log) {
        boolean flag = false;
        try {
            // The group access logger is built on first use only: initGroupLog writes the log4j
            // appender setup, then the logger is fetched by the same name and cached on the room
            // so later calls skip this block.
            if (getRoom().getGroupLogger() == null) {
                initGroupLog();
                // This name must equal loggerName in initGroupLog, or the fetched logger would
                // have no appender behind it.
                final String loggerName = getRoom().getServerName() + "Group";
                final Logger groupLogger = Logger.getLogger(loggerName);
                getRoom().setGroupLogger(groupLogger);
            }

            // The record is handed to the executor to be written later, so true here means the
            // record was queued, not that it has reached the file.
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(getRoom().getGroupLogger()), log, 3));

            flag = true;
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "add group log error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 建立语言配置
     */
    @Override
    public final boolean addLanguageConfiguration(final String language, final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String langPath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "lang";
            FileIoUtils.ensureWritableDirectory(langPath);

            final String filename = langPath + SystemInfo.FILE_SEPARATOR + "language_" + language + ".xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "add language configuration error: " + e, 2));
            flag = false;
        }

        return flag;
    }

    /**
     * @Description 建立聊天日志
     */
    public final boolean addMessageLog(final MessageLog log) {
        boolean flag = false;
        try {
            // Type 0 marks a private message, and every other value is treated as public. Each
            // kind goes to its own logger and folder.
            if (log.getMessageType() == 0) {
                ChatRoom room = null;
                // A private message tied to a room goes to that room's audit log. Without a room
                // it falls back to the server-wide private message log below.
                if ((room = log.getRoom()) != null) {
                    if (room.getAuditLogger() == null) {
                        initPrivateRoomLog(room);

                        // Must match loggerName in initPrivateRoomLog, which attaches the appender
                        // under the same server name + "PrivateRoom" + room key.
                        final String loggerName = getRoom().getServerName() + "PrivateRoom" + room.getRoomKey();
                        final Logger roomLogger = Logger.getLogger(loggerName);
                        room.setAuditLog(roomLogger);
                    }

                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(room.getAuditLogger()), log, 3));
                } else {
                    // The server-wide private logger is created once and cached on the group room,
                    // just like the access logger in addGroupLog.
                    if (getRoom().getPrivateLogger() == null) {
                        initGroupPrivateMessageLog();
                        final String loggerName = getRoom().getServerName() + "PrivateMessageLog";
                        final Logger groupLogger = Logger.getLogger(loggerName);
                        getRoom().setPrivateLogger(groupLogger);
                    }

                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(getRoom().getPrivateLogger()), log, 3));
                }

                flag = true;
            } else {
                ChatRoom room = null;
                // A public message with no room is not logged anywhere, and flag stays false, so
                // the caller sees false with no error report.
                if ((room = log.getRoom()) != null) {
                    if (room.getChatLogger() == null) {
                        initPublicRoomLog(room);

                        // Must match loggerName in initPublicRoomLog so the cached logger writes
                        // through the appender configured there.
                        final String loggerName = getRoom().getServerName() + "PublicRoom" + room.getRoomKey();
                        final Logger roomLogger = Logger.getLogger(loggerName);
                        room.setLogChat(roomLogger);
                    }

                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(room.getChatLogger()), log, 3));

                    flag = true;
                }
            }
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "add message log error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 建立服务器配置
     */
    @Override
    public final boolean addServerConfiguration(final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            // Unlike the client path, this one has no trailing separator, so the file name below
            // is joined with exactly one separator.
            final String groupPath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group;
            FileIoUtils.ensureWritableDirectory(groupPath);

            final String filename = groupPath + SystemInfo.FILE_SEPARATOR + "server.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "add server configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 建立皮肤配置
     */
    @Override
    public final boolean addSkinConfiguration(final String skin, final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String skinPath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "skin" + SystemInfo.FILE_SEPARATOR + skin;
            FileIoUtils.ensureWritableDirectory(skinPath);

            final String filename = skinPath + SystemInfo.FILE_SEPARATOR + "skin.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "add skin configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 删除网站访问日志
     */
    public final boolean deleteGroupLog(final TransferStats transfer) {
        boolean flag = false;
        try {
            // The cutoff in epoch milliseconds is taken from getBytesOut() of the transfer record.
            // Files modified at or after it are kept.
            final long dateMillis = transfer.getBytesOut();

            // Same folder that initGroupLog writes access.log into. Rolled daily copies sit beside
            // it and are pruned too.
            final String path = ServerBootstrap.dataPath + SystemInfo.FILE_SEPARATOR + getRoom().getServerName() + SystemInfo.FILE_SEPARATOR + "logs";

            final File file = new File(path);
            deleteExpiredLogs(file, dateMillis);

            flag = true;
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "delete group log error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 删除聊天日志
     */
    public final boolean deleteMessageLog(final RecordInfo record) {
        boolean flag = false;
        try {
            final long dateMillis = record.getEndTime();

            // Public and private chat logs may share one export folder; the second walk runs only
            // when the paths differ, so a shared folder is scanned once.
            final String path1 = getRoom().getEventFilter().getExportPath();
            deleteExpiredLogs(new File(path1), dateMillis);

            final String path2 = getRoom().getEventFilter().getPrivateExportPath();
            if (!path2.equals(path1)) {
                deleteExpiredLogs(new File(path2), dateMillis);
            }

            flag = true;
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "delete message log error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 删除聊天室在线状态
     */
    public final boolean deleteRoomOnlineUsers(final String key) {
        boolean flag = false;
        try {
            // Same file name that updateRoomOnlineUserList writes, so the two stay paired by key.
            final String status = ServerBootstrap.dataPath + SystemInfo.FILE_SEPARATOR + getRoom().getServerName() + SystemInfo.FILE_SEPARATOR + "room_" + key + ".txt";
            final File file = new File(status);
            // A missing file leaves flag false, so false here can mean either nothing to delete or
            // a failed delete.
            if (file.exists()) {
                flag = file.delete();
            }
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "delete room online user list error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 生成聊天室列表网页
     */
    public final boolean generateRoomListPages() {
        boolean flag = false;
        try {
            // Rooms are ordered by ChatRoom.userComparator before paging, so page contents follow
            // that ordering.
            final ChatRoom[] rooms = ((ChatRoom[]) getRoom().sortedRooms(ChatRoom.userComparator).toArray(new ChatRoom[0]));

            final int pageSize = 20;
            // Twenty rooms per page, rounded up: 45 rooms give ceil(2.25) = 3 pages, indices 0, 1
            // and 2.
            final int pages = (int) Math.ceil(rooms.length / (double) pageSize);

            // 至少生成第一页
            int i = 0;
            flag = true;
            // The do-while always renders index 0, so zero rooms still produce one page: pages =
            // 0, page 0 is written, then 0 > 1 fails. Results are ANDed, so one failing page makes
            // the total false while later pages are still attempted.
            do {
                flag &= generateRoomListPage(rooms, pages, i);
            } while (pages > ++i);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "generator room list html page error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 获取初始配置
     */
    @Override
    public final Message2 getClientConfiguration() {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            // Read paths mirror the write paths of the matching add and update methods; a missing
            // or unreadable file gives null plus a logged error.
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "client.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get client configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取颜色配置
     */
    @Override
    public final Message2 getColorConfiguration(final String skin) {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "skin" + SystemInfo.FILE_SEPARATOR + skin + SystemInfo.FILE_SEPARATOR + "color.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get color configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取常用网络数据库配置
     */
    @Override
    public final Message2 getCommonDbConfiguration() {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            // Each database kind keeps its own file under the group's database folder; the update
            // method with the same kind writes that same file.
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "CommonDB.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get common db configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取Derby数据库配置
     */
    @Override
    public final Message2 getDerbyDbConfiguration() {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "Derby.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get derby db configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取聊天日志模板
     */
    public final KeyValuePair getGroupPrivateMessageLogTemplate() {
        final KeyValuePair pair = new KeyValuePair();
        try {
            final String group = getRoom().getServerName();

            // Every template getter returns header in the key and footer in the value, read from
            // the group's template folder.
            final String templatePath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "template";

            File tplFile = new File(templatePath + SystemInfo.FILE_SEPARATOR + "group-private-message-logs-header.tpl");
            // A missing template is first copied from the bundled resource of the same name. If
            // that copy also fails, the read below throws and the pair is returned with only what
            // was set so far.
            if (!tplFile.exists()) {
                copyResource(templatePath, "group-private-message-logs-header.tpl");
            }
            pair.setKey(FileIoUtils.readFileAsString(tplFile, false));

            tplFile = new File(templatePath + SystemInfo.FILE_SEPARATOR + "group-private-message-logs-footer.tpl");
            if (!tplFile.exists()) {
                copyResource(templatePath, "group-private-message-logs-footer.tpl");
            }
            pair.setValue(FileIoUtils.readFileAsString(tplFile, false));
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get private message log examplesoft template error: " + e, 2));
        }

        return pair;
    }

    /**
     * @Description 获取HSQLDB数据库配置
     */
    @Override
    public final Message2 getHsqldbDbConfiguration() {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            // The HSQLDB settings are kept in Default.xml, not in a file named after the engine.
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "Default.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get hsqldb db configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取语言配置
     */
    @Override
    public final Message2 getLanguageConfiguration(final String language) {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "lang" + SystemInfo.FILE_SEPARATOR + "language_" + language + ".xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get language configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取MySQL数据库
     */
    @Override
    public final Message2 getMysqlDbConfiguration() {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "Mysql.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get mysql db configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取ODBC数据库配置
     */
    @Override
    public final Message2 getOdbcDbConfiguration() {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "ODBC.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get odbc db configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取甲骨文数据库配置
     */
    @Override
    public final Message2 getOracleDbConfiguration() {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "Oracle.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get oracle db configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取聊天日志模板
     */
    public final KeyValuePair getPrivateMessageLogTemplate() {
        final KeyValuePair pair = new KeyValuePair();
        try {
            final String group = getRoom().getServerName();
            final String templatePath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "template";

            // Used by initPrivateRoomLog for per-room private logs; the group-wide private log
            // uses the group-private-message-logs templates instead.
            File tplFile = new File(templatePath + SystemInfo.FILE_SEPARATOR + "private-message-logs-header.tpl");
            if (!tplFile.exists()) {
                copyResource(templatePath, "private-message-logs-header.tpl");
            }
            pair.setKey(FileIoUtils.readFileAsString(tplFile, false));

            tplFile = new File(templatePath + SystemInfo.FILE_SEPARATOR + "private-message-logs-footer.tpl");
            if (!tplFile.exists()) {
                copyResource(templatePath, "private-message-logs-footer.tpl");
            }
            pair.setValue(FileIoUtils.readFileAsString(tplFile, false));
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get private message log examplesoft template error: " + e, 2));
        }

        return pair;
    }

    /**
     * @Description 获取聊天日志模板
     */
    public final KeyValuePair getPublicMessageLogTemplate() {
        final KeyValuePair pair = new KeyValuePair();
        try {
            final String group = getRoom().getServerName();
            final String templatePath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "template";

            // Used by initPublicRoomLog for public room logs. The read order is the same as the
            // other template getters, header first.
            File tplFile = new File(templatePath + SystemInfo.FILE_SEPARATOR + "public-message-logs-header.tpl");
            if (!tplFile.exists()) {
                copyResource(templatePath, "public-message-logs-header.tpl");
            }
            pair.setKey(FileIoUtils.readFileAsString(tplFile, false));

            tplFile = new File(templatePath + SystemInfo.FILE_SEPARATOR + "public-message-logs-footer.tpl");
            if (!tplFile.exists()) {
                copyResource(templatePath, "public-message-logs-footer.tpl");
            }
            pair.setValue(FileIoUtils.readFileAsString(tplFile, false));
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get public message log examplesoft template error: " + e, 2));
        }

        return pair;
    }

    /**
     * @Description 读取单个聊天室配置
     */
    private ChatRoom loadRoom(final String roomKey) {
        ChatRoom room = null;
        // Each room is stored as rooms/<roomKey>.xml under the data path. loadRooms only calls
        // this for keys that parse as int.
        final String path = this.rootPath + ServerBootstrap.dataPath + SystemInfo.FILE_SEPARATOR + getRoom().getServerName() + SystemInfo.FILE_SEPARATOR + "rooms" + SystemInfo.FILE_SEPARATOR + roomKey + ".xml";
        try {
            // A null parse result leaves room null without an error report, so loadRooms simply
            // omits that room.
            final Message2 config = readXmlConfig(path);

            if (config != null) {
                final long now = System.currentTimeMillis();

                // Runtime fields are set here rather than read from XML: heartbeat is the load
                // time and the ticker is a fresh random UUID on every load.
                room = ChatRoomFactory.create(getRoom());
                room.setRoomId(roomKey);
                // The file name doubles as the numeric sequence, so "12.xml" gives sequence 12. A
                // non-numeric key throws and is caught below.
                room.setSequence(Long.parseLong(roomKey));
                room.setHeartbeat(now);
                room.setTicker(UUID.randomUUID().toString());
                // name, max, des, owner and password are required. findChild returns null for a
                // missing one, the call on it throws, and the whole room is dropped with the file
                // path logged.
                room.setRoomName(config.findChild("name").getType());
                room.setMaxUsers(Integer.parseInt(config.findChild("max").getType()));
                room.setDescription(config.findChild("des").getType());
                room.setOwner(config.findChild("owner").getType());
                room.setPassword(config.findChild("password").getType());

                Message2 tmp = null;
                // The remaining children are optional and keep the room's defaults when absent.
                // Switches compare with equalsIgnoreCase, so "on", "On" and "ON" all count.
                if (config.findChild("speaker") != null) {
                    room.setModerators(config.findChild("speaker").getType());
                }
                if (config.findChild("member-only") != null) {
                    room.setMemberOnly(config.findChild("member-only").getType().equalsIgnoreCase("on"));
                }
                if (config.findChild("pass-all-message") != null) {
                    room.setPassAllMessage(config.findChild("pass-all-message").getType().equalsIgnoreCase("on"));
                }

                //Video Chat
                if ((tmp = config.findChild("visual-avatar-chat-room")) != null) {
                    // Children with settings such as enable or background store them as fields,
                    // read with findField, not as the child's own type text.
                    room.getVideoChat().setEnabled(tmp.findField("enable").getType().equalsIgnoreCase("On"));
                    room.getVideoChat().setBackground(tmp.findField("background").getType().trim());
                }

                // 是否开启
                if ((tmp = config.findChild("enable")) != null) {
                    room.setEnabled(tmp.getType().equalsIgnoreCase("On"));
                }
                // 聊天室类型
                if ((tmp = config.findChild("show-type")) != null) {
                    room.setRoomType(Integer.parseInt(tmp.getType()));
                }
                // 欢迎信息
                if ((tmp = config.findChild("welcome-message")) != null) {
                    room.setAnnouncement(tmp.getType());
                }
                // 语音聊天
                if ((tmp = config.findChild("audio")) != null) {
                    // The audio switch sets the media config's enabled flag, and the video switch
                    // below sets running on that same config object.
                    room.getMediaConfig().getConfig().setEnabled(tmp.findField("enable").getType().equalsIgnoreCase("On"));
                }
                // 视频聊天
                if ((tmp = config.findChild("video")) != null) {
                    room.getMediaConfig().getConfig().setRunning(tmp.findField("enable").getType().equalsIgnoreCase("On"));
                }
                // 白板
                if ((tmp = config.findChild("white-board")) != null) {
                    room.setWhiteboardEnabled(tmp.findField("enable").getType().equalsIgnoreCase("On"));
                }
                // 开放设置
                if ((tmp = config.findChild("roomOpen")) != null) {
                    // The whole roomOpen element is passed on to the avatars object's
                    // loadSchedule, which parses it.
                    room.getAvatars().loadSchedule(tmp);
                }
                // 聊天室音乐
                if ((tmp = config.findChild("music")) != null) {
                    // Music settings are rewritten into a compact tree before loading: "m" holds e
                    // and ap as "1" or "0", and each child becomes an "i" node with n (name) and s
                    // (src). Two tracks give an "m" node with two "i" children.
                    final Message2 music = new Message2("m");
                    music.putField("e", tmp.findField("enable").getType().equalsIgnoreCase("on") ? "1" : "0");
                    music.putField("ap", tmp.findField("autoPlay").getType().equalsIgnoreCase("on") ? "1" : "0");
                    for (final Message2 item : tmp.getChildren()) {
                        final Message2 track = new Message2("i");
                        track.putField("n", item.findField("name").getType());
                        track.putField("s", item.findField("src").getType());
                        music.addChild(track);
                    }

                    room.getEmotes().load(music);
                }
                // 聊天室机器人信息
                if ((tmp = config.findChild("robot-message")) != null) {
                    // Robot messages are rewritten the same way. "rm" carries en as "1" or "0" and
                    // in (the interval as written). Each child becomes an "rtm" node whose style
                    // fields are copied as text, with enable turned into "1" or "0" and the
                    // message text kept as the node type.
                    final Message2 defaultMessage = new Message2("rm");
                    defaultMessage.putField("en", tmp.findField("enable").getType().equalsIgnoreCase("on") ? "1" : "0");
                    defaultMessage.putField("in", tmp.findField("interval").getType());
                    for (final Message2 item : tmp.getChildren()) {
                        final Message2 rtn = new Message2("rtm");
                        rtn.putField("b", item.findField("bold").getType());
                        rtn.putField("u", item.findField("underline").getType());
                        rtn.putField("i", item.findField("italic").getType());
                        rtn.putField("c", item.findField("color").getType());
                        rtn.putField("s", item.findField("size").getType());
                        rtn.putField("en", item.findField("enable").getType().equalsIgnoreCase("on") ? "1" : "0");
                        rtn.setType(item.getType());
                        defaultMessage.addChild(rtn);
                    }

                    room.getPresetMessages().load(defaultMessage);
                }
            }
        } catch (final Exception e) {
            // Any parse or lookup failure discards the partly built room, so callers see null
            // instead of a half-configured one.
            room = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Room xml file error: " + path + " -- " + e, 2));
        }

        return room;
    }

    /**
     * Builds a map from room key (the file name without ".xml") to loaded room for every valid
     * room file in the server's rooms folder; it is empty on any folder-level failure.
     */
    public final ConcurrentHashMap loadRooms() {
        final ConcurrentHashMap pairs = new ConcurrentHashMap();
        final String path = this.rootPath + ServerBootstrap.dataPath + SystemInfo.FILE_SEPARATOR + getRoom().getServerName() + SystemInfo.FILE_SEPARATOR + "rooms";
        try {
            final File folder = new File(path);
            // If the folder does not exist, listFiles gives null, the loop throws, and the outer
            // catch returns an empty map.
            final File[] fs = folder.listFiles();
            for (final File file : fs) {
                final String filename = file.getName();
                final int dot = filename.lastIndexOf(".xml");
                // Accepts only names ending exactly in ".xml": "7.xml" passes, and "7.xml.bak"
                // fails because the last ".xml" is not at length − 4.
                if (dot >= 0 && dot == (filename.length() - 4)) {
                    final String roomKey = filename.substring(0, dot);
                    try {
                        // Keys must parse as int. Names like "lobby.xml" or "99999999999.xml" are
                        // skipped before loadRoom, which parses the key as long.
                        Integer.parseInt(roomKey);
                    } catch (final NumberFormatException nfe) {
                        // The skip is reported unless SystemInfo.defaultLevel is 3.
                        if (SystemInfo.defaultLevel != 3) {
                            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "error roomId, skip this room -- " + roomKey, 3));
                        }
                        continue;
                    }

                    // Rooms whose XML fails to load come back null and are left out rather than
                    // stored as null values.
                    final ChatRoom room = loadRoom(roomKey);
                    if (room != null) {
                        pairs.put(roomKey, room);
                    }
                }
            }
        } catch (final Exception e) {
            // An error outside the per-file handling clears the map, so callers never get a
            // partial room list from a failed scan.
            pairs.clear();
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room list error: " + path + " -- " + e, 2));
        }

        return pairs;
    }

    /**
     * @Description 聊天室列表模版
     */
    public final KeyValuePair getRoomListTemplate() {
        final KeyValuePair pair = new KeyValuePair();
        try {
            final String group = getRoom().getServerName();
            final String templatePath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "template";

            // The header and footer come back as key and value; generateRoomListPage uses the
            // room's template pair in that same order.
            File tplFile = new File(templatePath + SystemInfo.FILE_SEPARATOR + "roomlist-header.tpl");
            if (!tplFile.exists()) {
                copyResource(templatePath, "roomlist-header.tpl");
            }
            pair.setKey(FileIoUtils.readFileAsString(tplFile, false));

            tplFile = new File(templatePath + SystemInfo.FILE_SEPARATOR + "roomlist-footer.tpl");
            if (!tplFile.exists()) {
                copyResource(templatePath, "roomlist-footer.tpl");
            }
            pair.setValue(FileIoUtils.readFileAsString(tplFile, false));
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get room list examplesoft template error: " + e, 2));
        }

        return pair;
    }

    /**
     * @Description 获取服务器配置
     */
    @Override
    public final Message2 getServerConfiguration() {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "server.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get server configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 获取皮肤配置
     */
    @Override
    public final Message2 getSkinConfiguration(final String skin) {
        Message2 config = null;
        try {
            final String group = getRoom().getServerName();
            final String path = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "skin" + SystemInfo.FILE_SEPARATOR + skin + SystemInfo.FILE_SEPARATOR + "skin.xml";
            config = readXmlConfig(path);
        } catch (final Exception e) {
            config = null;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get skin configuration error: " + e, 2));
        }

        return config;
    }

    /**
     * @Description 建立群组私聊日志
     */
    private boolean initGroupPrivateMessageLog() {
        boolean flag = false;
        try {
            // The group-wide private log writes straight into the private export folder, not into
            // a per-room subfolder.
            final String logDirectory = getRoom().getEventFilter().getPrivateExportPath();
            FileIoUtils.ensureWritableDirectory(logDirectory);
            // The image and stylesheet files used by HTML logs are copied in only when not already
            // there.
            copyStaticResources(logDirectory);

            final String group = getRoom().getServerName();
            final String loggerName = group + "PrivateMessageLog";
            final String appendName = group + "PrivateMessageLogAppend";
            String appenderClass = "com.alsara.jchat.metadata.AlsaraRollingFileAppender";
            String layoutClass = "com.alsara.jchat.metadata.AlsaraPatternLayout";
            String converstionKey = "ConversionPattern";
            String converstionPattern = "%d{yyyy-MM-dd hh:mm:ss a z} - %m%n";
            String path = logDirectory + SystemInfo.FILE_SEPARATOR + "private-chat" + ".log";
            String datePatternKey = "DatePattern";
            String datePattern = "'.'yyyy-MM-dd";
            String level = "DEBUG";

            // 1 - txt
            // 2 - html
            // 3 - daily html
            if (getRoom().getEventFilter().getMode() == 2) {
                // Mode 2 writes one HTML file through an HTML layout, mode 3 switches to a daily
                // rolling appender with a daily HTML layout, and any other mode, 1 included, keeps
                // the plain-text pattern layout and ".log" file. The conversion pattern is cleared
                // for the HTML layouts.
                converstionKey = "";
                converstionPattern = "";
                layoutClass = "com.alsara.jchat.metadata.AlsaraHtmlLayout";
                path = logDirectory + SystemInfo.FILE_SEPARATOR + "private-chat" + ".html";
            } else if (getRoom().getEventFilter().getMode() == 3) {
                converstionKey = "";
                converstionPattern = "";
                appenderClass = "com.alsara.jchat.metadata.AlsaraDailyRollingFileAppender";
                layoutClass = "com.alsara.jchat.metadata.AlsaraDailyHtmlLayout";
                path = logDirectory + SystemInfo.FILE_SEPARATOR + "private-chat" + ".html";
            }

            // The logger name passed here is the one addMessageLog later fetches. The group's rank
            // and IP list plus the header/footer template are passed along with the appender
            // settings, and no room is given because this log is server-wide.
            Log4jConfigWriter.configureLogAppender(loggerName, appendName, appenderClass, layoutClass, converstionKey, converstionPattern, path, datePatternKey, datePattern, level, getRoom().getServerConfig().getUserState().getRank(), getRoom().getServerConfig().getUserState().getIp(), "private-chat", null, getGroupPrivateMessageLogTemplate());

            flag = true;
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "init group private message log error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 获取用户帐号列表
     */
    public final ArrayList loadUserAccounts() {
        final ArrayList accounts = new ArrayList();
        // Each regular file in the members folder holds one account; subfolders are ignored.
        final String path = this.rootPath + ServerBootstrap.dataPath + SystemInfo.FILE_SEPARATOR + getRoom().getServerName() + SystemInfo.FILE_SEPARATOR + "members";
        try {
            final File folder = new File(path);
            final File[] fs = folder.listFiles();
            for (final File file : fs) {
                if (file.isFile()) {
                    RandomAccessFile in = null;
                    try {
                        in = new RandomAccessFile(file, "r");

                        // Layout is read with RandomAccessFile's big-endian shorts: a 2-byte
                        // count, then name, address and comment, each as a 2-byte length followed
                        // by that many UTF-8 bytes.
                        final short total = in.readShort();

                        final short nameSize = in.readShort();
                        final byte[] nameBuffer = new byte[nameSize];
                        in.read(nameBuffer);
                        final String name = new String(nameBuffer, "UTF-8");

                        final short addressSize = in.readShort();
                        final byte[] addressBuffer = new byte[addressSize];
                        in.read(addressBuffer);
                        final String ciphertext = new String(addressBuffer, "UTF-8");
                        // The address is stored encoded and turned back into plain text by
                        // ServerBootstrap.cacheStore.decode before it is kept.
                        final String address = ServerBootstrap.cacheStore.decode(ciphertext);

                        final short commentSize = in.readShort();
                        final byte[] commentBuffer = new byte[commentSize];
                        in.read(commentBuffer);
                        final String comment = new String(commentBuffer, "UTF-8");

                        final UserRecord ar = new UserRecord();
                        ar.setName(name);
                        ar.setAddress(address);
                        ar.setComment(comment);
                        accounts.add(ar);
                    } catch (final Exception e) {
                        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get user account error: " + file.getAbsolutePath() + " -- " + e, 2));
                    } finally {
                        if (in != null) {
                            in.close();
                            in = null;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // An error outside the per-file handling, such as a missing members folder making
            // listFiles return null, clears the list instead of returning part of it.
            accounts.clear();
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "get user account list error: " + path + " -- " + e, 2));
        }

        return accounts;
    }

    /**
     * Change this before any path-building call; values already built are not recomputed.
     */
    public final void setRootPath(final String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * @Description 更新初始配置
     */
    @Override
    public final boolean updateClientConfiguration(final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            // groupPath already ends with a separator, so "client.xml" is appended directly.
            // Update methods do not create the folder, so the write fails if it is missing.
            final String groupPath = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR;
            final String filename = groupPath + "client.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update client configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新颜色配置
     */
    @Override
    public final boolean updateColorConfiguration(final String skin, final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            // Same color.xml path that addColorConfiguration and getColorConfiguration use.
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "skin" + SystemInfo.FILE_SEPARATOR + skin + SystemInfo.FILE_SEPARATOR + "color.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update color configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新常用网络数据库配置
     */
    @Override
    public final boolean updateCommonDbConfiguration(final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "CommonDB.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update common db configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新Derby数据库配置
     */
    @Override
    public final boolean updateDerbyDbConfiguration(final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "Derby.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update derby db configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新总人数及群组人数
     */
    public final boolean updateGroupOnlineUsersAndRooms(final int totalCount, final int count, final int hiddenCount) {
        boolean flag = false;
        try {
            final String path = ServerBootstrap.dataPath + SystemInfo.FILE_SEPARATOR + getRoom().getServerName() + SystemInfo.FILE_SEPARATOR + "online.txt";
            // Written as three numbers joined by "|": totals of 12, 5 and 1 give the text
            // "12|5|1".
            final String status = totalCount + "|" + count + "|" + hiddenCount;
            FileIoUtils.writeStringToFile(path, status);

            flag = true;
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update group online users and rooms number error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新HSQLDB数据库配置
     */
    @Override
    public final boolean updateHsqldbDbConfiguration(final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "Default.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update hsqldb db configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新语言配置
     */
    @Override
    public final boolean updateLanguageConfiguration(final String language, final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "lang" + SystemInfo.FILE_SEPARATOR + "language_" + language + ".xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update language configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新MySQL数据库配置
     */
    @Override
    public final boolean updateMysqlDbConfiguration(final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "Mysql.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update mysql db configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新ODBC数据库配置
     */
    @Override
    public final boolean updateOtherDbConfiguration(final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "ODBC.xml";
            // Writes ODBC.xml, the file getOdbcDbConfiguration reads.
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update odbc db configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新甲骨文数据库配置
     */
    @Override
    public final boolean updateOracleDbConfiguration(final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "database" + SystemInfo.FILE_SEPARATOR + "Oracle.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update oracle db configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新聊天室在线状态
     */
    public final boolean updateRoomOnlineUserList(final String key, final String value) {
        boolean flag = false;
        try {
            // Overwrites room_<key>.txt with the given value. deleteRoomOnlineUsers removes the
            // same file.
            final String status = ServerBootstrap.dataPath + SystemInfo.FILE_SEPARATOR + getRoom().getServerName() + SystemInfo.FILE_SEPARATOR + "room_" + key + ".txt";
            FileIoUtils.writeStringToFile(status, value);

            flag = true;
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update room online user list error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新服务器配置
     */
    @Override
    public final boolean updateServerConfiguration(final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "server.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update server configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 更新皮肤配置
     */
    @Override
    public final boolean updateSkinConfiguration(final String skin, final Message2 config) {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String filename = this.rootPath + ServerBootstrap.configGroupsPath + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + "skin" + SystemInfo.FILE_SEPARATOR + skin + SystemInfo.FILE_SEPARATOR + "skin.xml";
            flag = writeXmlConfig(config, filename);
        } catch (final Exception e) {
            flag = false;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "update skin configuration error: " + e, 2));
        }

        return flag;
    }

    /**
     * @Description 删除日志文件
     */
    private static final void deleteExpiredLogFile(final File file, final long dateMillis) {
        // Missing paths and directories are ignored here; deleteExpiredLogs handles the folder
        // walk.
        if (file.exists() && file.isFile()) {
            try {
                final String filename = file.getName();
                // Only names containing ".log" or ".html" anywhere are candidates. Rolled copies
                // such as "access.log" plus a date suffix still contain ".log" and are pruned too.
                if (filename.indexOf(".log") == -1 && filename.indexOf(".html") == -1) {
                    return;
                }

                final long lastModified = file.lastModified();
                // Files modified exactly at the cutoff or later are kept; only strictly older ones
                // are deleted, and a failed delete is not reported.
                if (lastModified >= dateMillis) {
                    return;
                }

                file.delete();
            } catch (final Exception e) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "delete log file error: " + e, 2));
            }
        }
    }

    /**
     * @Description 删除日志文件
     */
    private final void deleteExpiredLogs(final File path, final long dateMillis) {
        // Walks the whole tree depth-first, so the per-room subfolders made by the room log setup
        // are pruned as well. Folders themselves are never removed.
        if (path.exists()) {
            if (path.isDirectory()) {
                final File[] files = path.listFiles();
                for (final File file : files) {
                    if (file.isDirectory()) {
                        deleteExpiredLogs(file, dateMillis);
                    } else {
                        deleteExpiredLogFile(file, dateMillis);
                    }
                }
            } else {
                deleteExpiredLogFile(path, dateMillis);
            }
        }
    }

    /**
     * @Description 复制资源
     */
    private static boolean copyResource(final String directory, final String filename) {
        boolean flag = false;
        try {
            // Existing files are never overwritten, so an edited template or image on disk wins
            // over the bundled copy.
            final File file = new File(directory + SystemInfo.FILE_SEPARATOR + filename);
            if (!file.exists()) {
                // Returns false, without an error report, when the bundled resource is not found.
                // It also returns false when the file already exists.
                final InputStream in = ResourceLoader.getResourceStream(filename);
                if (in != null) {
                    FileIoUtils.copyStreamToFile(in, file.getAbsolutePath());
                    flag = true;
                }
            }
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "generator resource error: " + e, 2));
            flag = false;
        }

        return flag;
    }

    /**
     * @Description 生成聊天室列表网页
     */
    private boolean generateRoomListPage(final ChatRoom[] rooms, final int pages, final int index) {
        boolean flag = false;
        try {
            final StringBuffer sb = new StringBuffer();

            // header
            String template = getRoom().getTemplates().getKey();
            // A blank logo source or link falls back to a fixed default before the header
            // placeholders %LOGOIMGSRC% and %LOGOHREF% are filled.
            String src = getRoom().getLogoSrc().trim().length() == 0 ? "room-logo.gif" : getRoom().getLogoSrc();
            String href = getRoom().getLogoHref().trim().length() == 0 ? "http://www.chatvendor.example" : getRoom().getLogoHref();
            template = template.replaceAll("%LOGOIMGSRC%", src);
            template = template.replaceAll("%LOGOHREF%", href);
            sb.append(template);

            // body
            final int size = 20;
            // Page index is 0-based with 20 rooms per page: index 2 of 45 rooms covers array slots
            // 40 to 44, because end is clamped to rooms.length.
            final int start = index * size;
            final int len = start + size;
            final int end = len < rooms.length ? len : rooms.length;
            for (int i = start; i < end; i++) {
                final ChatRoom cr = rooms[i];

                final String roomUrl = cr.getChatUrl();

                // Row shading alternates on the overall array position, not the row within the
                // page, so a page starting at 20 begins with a white row.
                if (i % 2 == 0) {
                    sb.append("<div class=\"white\">");
                } else {
                    sb.append("<div class=\"gray\">");
                }

                sb.append("<div class=\"space\"><!-- space end--></div>");

                // Room name, description and owner go through HtmlEscaper; the count in brackets
                // is shown only when at least one user is in the room.
                sb.append("<div class=\"div1\"><a href=\"").append(roomUrl).append("\" target=\"_blank\">").append(HtmlEscaper.escape(cr.getRoomName()));

                final int count = cr.getUserCount();
                if (count > 0) {
                    sb.append("&nbsp;(").append(count).append(")");
                }

                sb.append("</a></div>");
                sb.append("<div class=\"div2\">").append(HtmlEscaper.escape(cr.getDescription()));

                // The log link appears only when recording is on, the filter is enabled and the
                // mode is non-zero, which are the cases where room logs are being written.
                if (getRoom().getEventFilter().isRecording() && getRoom().getEventFilter().isEnabled() && getRoom().getEventFilter().getMode() != 0) {
                    sb.append("<img src=\"history-btn.gif\">&nbsp;");
                    sb.append("<a href=\"");

                    // When logs are exported inside the folder the pages are written to, the link
                    // stays relative, prefixed with the filter URL if one is set. Otherwise an
                    // absolute URL is built.
                    if (getRoom().getEventFilter().getExportPath().startsWith(getRoom().getMediaHandler().getPath())) {
                        if (getRoom().getEventFilter().getUrl().length() > 0) {
                            sb.append(getRoom().getEventFilter().getUrl()).append("/");
                        }
                    } else {
                        if (getRoom().getEventFilter().getUrl().startsWith("http://")) {
                            sb.append(getRoom().getEventFilter().getUrl()).append("/");
                        } else {
                            sb.append("http://");
                            sb.append(ServerBootstrap.getServerConfig().resolvePublicHost());
                            if (ServerBootstrap.getServerConfig().getPublicPort() != 80) {
                                sb.append(":").append(ServerBootstrap.getServerConfig().getPublicPort());
                            }
                            sb.append("/");

                            if (getRoom().getEventFilter().getUrl().length() > 0) {
                                sb.append(getRoom().getEventFilter().getUrl()).append("/");
                            }
                        }
                    }

                    // Points at <roomKey>/chat.log in mode 1 and chat.html otherwise, matching the
                    // file names initPublicRoomLog writes.
                    sb.append(cr.getRoomKey()).append("/").append("chat");

                    if (getRoom().getEventFilter().getMode() == 1) {
                        sb.append(".log");
                    } else {
                        sb.append(".html");
                    }

                    sb.append("\" target=\"_blank\">Message Logs</a>");
                }

                sb.append("</div>");
                sb.append("<div class=\"div3\"><img src=\"admin-btn.gif\">&nbsp;").append(HtmlEscaper.escape(cr.getOwner())).append("</div>");
                sb.append("<div class=\"div4\"><a href=\"").append(roomUrl).append("\" target=\"_blank\">Open Chat Room</a></div>");
                sb.append("<div class=\"space\"><!-- space end--></div>");

                sb.append("</div>");
            }

            // pager
            if (pages > 1) {
                final String url = "123flashchat-roomlist";

                final int pageCount = 10;

                final int total = pages;
                // Page links come in blocks of ten, numbered from 1. For index 12 of 25 pages:
                // startPage = 12/10*10+1 = 11, prevPage = 1, nextPage = 21, endPage = 21, so links
                // 11 to 20 are shown.
                final int startPage = index / pageCount * pageCount + 1;
                final int prevPage = startPage - pageCount < 1 ? 1 : startPage - pageCount;
                // The next link is capped at the last page. For index 22 of 25 pages, startPage 21
                // + 10 is not below 25, so nextPage = 25.
                final int nextPage = startPage + pageCount < total ? startPage + pageCount : total;
                // A short last block runs through nextPage inclusive. In the index-22 example, 25
                // − 21 < 10 gives endPage 26 and links 21 to 25.
                final int endPage = nextPage - startPage < pageCount ? nextPage + 1 : nextPage;

                sb.append("<table class=\"bottomtable\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\"><tr><td align=\"right\" class=\"noboardertd\"><div class=\"pagelist\">");

                sb.append("<a href=\"").append(url).append(".html").append("\">&lt;&lt;</a>");
                sb.append("&nbsp;");
                sb.append("<a href=\"").append(url);
                // Page 1 has no number suffix, so the previous link drops "-1", matching the
                // output file name chosen further down.
                if (prevPage > 1) {
                    sb.append("-").append(prevPage);
                }
                sb.append(".html").append("\">&lt;</a>");
                sb.append("&nbsp;");

                for (int i = startPage; i < endPage; i++) {
                    if (i == 1) {
                        sb.append("<a href=\"").append(url).append(".html").append("\">").append(i).append("</a>");
                    } else {
                        sb.append("<a href=\"").append(url).append("-").append(i).append(".html").append("\">").append(i).append("</a>");
                    }

                    sb.append("&nbsp;");
                }

                // The next and last links always carry a suffix; with more than one page both are
                // at least 2.
                sb.append("<a href=\"").append(url).append("-").append(nextPage).append(".html").append("\">&gt;</a>");
                sb.append("&nbsp;");
                sb.append("<a href=\"").append(url).append("-").append(total).append(".html").append("\">&gt;&gt;</a>");
                sb.append("</div></td></tr></table>");
            }

            // footer
            template = getRoom().getTemplates().getValue();
            String footerHtml = template.toLowerCase();
            // Makes sure the footer holds a closing body tag, since the credit block below is put
            // in by replacing it. If it is missing, "</body>" goes before a case-insensitive
            // "</html>", or both tags are appended.
            if (footerHtml.indexOf("</body>") == -1) {
                if (footerHtml.indexOf("</html>") == -1) {
                    template += "</body></html>";
                } else {
                    template = template.replaceAll("(?i)</html>", "</body></html>");
                }
            }
            final StringBuffer buf = new StringBuffer();
            buf.append("<div class=\"footer\" align=\"center\"><img src=\"logo.gif\" style=\"vertical-align:middle;\">");
            // The credit line depends on the group's rank: 5 or 8 and 4 each get fixed text. Any
            // other rank lists the comma-separated domains from getIp as links, "a.com,b.com"
            // giving two links.
            if (getRoom().getServerConfig().getUserState().getRank() == 5 || getRoom().getServerConfig().getUserState().getRank() == 8) {
                buf.append("<a href=\"http://www.chatvendor.example\" target=\"_blank\">123 Flash Chat</a> Free Version");
            } else if (getRoom().getServerConfig().getUserState().getRank() == 4) {
                buf.append("<a href=\"http://www.chatvendor.example\" target=\"_blank\">123 Flash Chat</a> Admin Demo Version");
            } else {
                buf.append("<a href=\"http://www.chatvendor.example\" target=\"_blank\">123 Flash Chat</a> is licensed to ");
                final String domains = getRoom().getServerConfig().getUserState().getIp();
                final String[] array = domains.split(",");
                for (int j = 0; j < array.length; ++j) {
                    final String tmp = array[j];
                    if (j > 0) {
                        buf.append(",");
                    }
                    buf.append("<a href=\"http://").append(tmp).append("\" target=\"_blank\">").append(tmp).append("</a>");
                }
            }
            buf.append("</div>");
            buf.append("</body>");
            // Every "</body>", in any letter case, is replaced by the credit block followed by
            // "</body>".
            template = template.replaceAll("(?i)</body>", buf.toString());
            sb.append(template);

            // output
            final String rootPath = getRoom().getMediaHandler().getPath();
            copyResource(rootPath, "admin-btn.gif");
            copyResource(rootPath, "button.gif");
            copyResource(rootPath, "history-btn.gif");
            copyResource(rootPath, "logo.gif");
            copyResource(rootPath, "room-btn.gif");
            copyResource(rootPath, "room-logo.gif");
            copyResource(rootPath, "room.css");

            final StringBuffer buffer = new StringBuffer();
            buffer.append(getRoom().getMediaHandler().getPath()).append(SystemInfo.FILE_SEPARATOR).append("123flashchat-roomlist");
            // Index 0 is written as the base name ".html", and index n > 0 as "-(n+1).html",
            // matching the 1-based numbers in the pager links.
            if (index > 0) {
                buffer.append("-").append(index + 1);
            }
            buffer.append(".html");

            final String content = sb.toString();
            // A line break goes between every adjacent pair of tags, so each tag starts on its own
            // line in the saved file.
            final String newContent = content.replaceAll("><", ">\r\n<");
            FileIoUtils.writeStringToFile(buffer.toString(), newContent);

            flag = true;
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "generator room list html page error: " + e, 2));
            flag = false;
        }

        return flag;
    }

    /**
     * @Description 建立默认网站访问日志
     */
    private boolean initGroupLog() {
        boolean flag = false;
        try {
            final String group = getRoom().getServerName();
            final String loggerName = group + "Group";
            final String appendName = group + "GroupAppender";
            // The access log uses the standard log4j daily rolling appender, so with DatePattern
            // "'.'yyyy-MM-dd" older days are renamed with a dot and date suffix.
            final String appenderClass = "org.apache.log4j.DailyRollingFileAppender";
            final String layoutClass = "com.alsara.jchat.metadata.AlsaraPatternLayout";
            final String converstionKey = "ConversionPattern";
            final String converstionPattern = "%d{yyyy-MM-dd hh:mm:ss,SSS a z} - %m%n";
            final String path = ServerBootstrap.dataPath + SystemInfo.FILE_SEPARATOR + getRoom().getServerName() + SystemInfo.FILE_SEPARATOR + "logs" + SystemInfo.FILE_SEPARATOR + "access.log";
            final String datePatternKey = "DatePattern";
            final String datePattern = "'.'yyyy-MM-dd";
            final String level = "DEBUG";

            // Rank −1, empty strings and null room and template are passed here, unlike the chat
            // logs, which carry the group's rank, IP list and HTML templates.
            Log4jConfigWriter.configureLogAppender(loggerName, appendName, appenderClass, layoutClass, converstionKey, converstionPattern, path, datePatternKey, datePattern, level, -1, "", "", null, null);

            flag = true;
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "init group log error: " + e, 2));
            flag = false;
        }

        return flag;
    }

    /**
     * @Description 聊天日志静态资源
     */
    private void copyStaticResources(final String logDirectory) {
        // Chat log HTML uses these three files, copied beside the logs only when not already
        // there.
        copyResource(logDirectory, "home.gif");
        copyResource(logDirectory, "page.gif");
        copyResource(logDirectory, "history.css");
    }

    /**
     * @Description 建立默认聊天日志
     */
    private boolean initPrivateRoomLog(final ChatRoom room) {
        boolean flag = false;
        try {
            // Private room logs go under the private export folder in a subfolder named by room
            // key, apart from public logs under the main export folder.
            final String logDirectory = getRoom().getEventFilter().getPrivateExportPath();
            FileIoUtils.ensureWritableDirectory(logDirectory);
            copyStaticResources(logDirectory);

            // Both the export folder and the per-room subfolder are created if needed before the
            // appender is configured.
            final String roomLogDirectory = logDirectory + SystemInfo.FILE_SEPARATOR + room.getRoomKey();
            FileIoUtils.ensureWritableDirectory(roomLogDirectory);

            final String group = getRoom().getServerName();
            // The logger name must match the one addMessageLog fetches afterwards. The appender
            // name gets the room key too, so each room has its own appender.
            final String loggerName = group + "PrivateRoom" + room.getRoomKey();
            final String appendName = group + "PrivateRoomAppend" + room.getRoomKey();
            String appenderClass = "com.alsara.jchat.metadata.AlsaraRollingFileAppender";
            String layoutClass = "com.alsara.jchat.metadata.AlsaraPatternLayout";
            String converstionKey = "ConversionPattern";
            String converstionPattern = "%d{yyyy-MM-dd hh:mm:ss a z} - %m%n";
            String path = roomLogDirectory + SystemInfo.FILE_SEPARATOR + "private-chat" + ".log";
            String datePatternKey = "DatePattern";
            String datePattern = "'.'yyyy-MM-dd";
            String level = "DEBUG";

            // 1 - txt
            // 2 - html
            // 3 - daily html
            if (getRoom().getEventFilter().getMode() == 2) {
                converstionKey = "";
                converstionPattern = "";
                layoutClass = "com.alsara.jchat.metadata.AlsaraHtmlLayout";
                path = roomLogDirectory + SystemInfo.FILE_SEPARATOR + "private-chat" + ".html";
            } else if (getRoom().getEventFilter().getMode() == 3) {
                converstionKey = "";
                converstionPattern = "";
                appenderClass = "com.alsara.jchat.metadata.AlsaraDailyRollingFileAppender";
                layoutClass = "com.alsara.jchat.metadata.AlsaraDailyHtmlLayout";
                path = roomLogDirectory + SystemInfo.FILE_SEPARATOR + "private-chat" + ".html";
            }

            // Same mode handling as the group private log, but the room and the per-room private
            // templates are passed, and the file is private-chat.log or private-chat.html in the
            // room folder.
            Log4jConfigWriter.configureLogAppender(loggerName, appendName, appenderClass, layoutClass, converstionKey, converstionPattern, path, datePatternKey, datePattern, level, getRoom().getServerConfig().getUserState().getRank(), getRoom().getServerConfig().getUserState().getIp(), "private-chat", room, getPrivateMessageLogTemplate());

            flag = true;
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "init room private message log error: " + e, 2));
            flag = false;
        }

        return flag;
    }

    /**
     * @Description 建立默认聊天日志
     */
    private boolean initPublicRoomLog(final ChatRoom room) {
        boolean flag = false;
        try {
            // Public logs use the main export path; with the private export path set the same,
            // both kinds share the root but differ by file name.
            final String logDirectory = getRoom().getEventFilter().getExportPath();
            FileIoUtils.ensureWritableDirectory(logDirectory);
            copyStaticResources(logDirectory);

            final String roomLogDirectory = logDirectory + SystemInfo.FILE_SEPARATOR + room.getRoomKey();
            FileIoUtils.ensureWritableDirectory(roomLogDirectory);

            final String group = getRoom().getServerName();
            final String loggerName = group + "PublicRoom" + room.getRoomKey();
            final String appendName = group + "PublicRoomAppend" + room.getRoomKey();
            String appenderClass = "com.alsara.jchat.metadata.AlsaraRollingFileAppender";
            String layoutClass = "com.alsara.jchat.metadata.AlsaraPatternLayout";
            String converstionKey = "ConversionPattern";
            String converstionPattern = "%d{yyyy-MM-dd hh:mm:ss a z} - %m%n";
            // The file name chat.log or chat.html here is the one the room-list history link
            // points at.
            String path = roomLogDirectory + SystemInfo.FILE_SEPARATOR + "chat" + ".log";
            String datePatternKey = "DatePattern";
            String datePattern = "'.'yyyy-MM-dd";
            String level = "DEBUG";

            // 1 - txt
            // 2 - html
            // 3 - daily html
            if (getRoom().getEventFilter().getMode() == 2) {
                converstionKey = "";
                converstionPattern = "";
                layoutClass = "com.alsara.jchat.metadata.AlsaraHtmlLayout";
                path = roomLogDirectory + SystemInfo.FILE_SEPARATOR + "chat" + ".html";
            } else if (getRoom().getEventFilter().getMode() == 3) {
                converstionKey = "";
                converstionPattern = "";
                appenderClass = "com.alsara.jchat.metadata.AlsaraDailyRollingFileAppender";
                layoutClass = "com.alsara.jchat.metadata.AlsaraDailyHtmlLayout";
                path = roomLogDirectory + SystemInfo.FILE_SEPARATOR + "chat" + ".html";
            }

            // Passes "chat" as the base name, the room, and the public header/footer templates, so
            // the HTML logs get those as page frame.
            Log4jConfigWriter.configureLogAppender(loggerName, appendName, appenderClass, layoutClass, converstionKey, converstionPattern, path, datePatternKey, datePattern, level, getRoom().getServerConfig().getUserState().getRank(), getRoom().getServerConfig().getUserState().getIp(), "chat", room, getPublicMessageLogTemplate());

            flag = true;
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "init room public message log error: " + e, 2));
            flag = false;
        }

        return flag;
    }

    /**
     * Reads the file through XmlUtil and hands it to the service registry's parser, which turns it
     * into a Message2 tree.
     */
    private static Message2 readXmlConfig(final String filename) {
        return ServiceContainer.getInstance().getRegistry().parse(XmlUtil.readXmlFile(new File(filename)), false);
    }

    /**
     * Turns the Message2 tree into a JDOM element through the service config, wraps it in a
     * Document and returns XmlUtil's success flag.
     */
    private static boolean writeXmlConfig(final Message2 config, final String filename) {
        return XmlUtil.writeXmlFile(new Document(ServiceContainer.getInstance().getConfig().toElement(config)), filename);
    }

}
