/*
 * Holds the chat server's process-wide startup state in static fields and fills it from an XML
 * settings tree that SettingsLoader loads and later saves back, including any values rewritten
 * during loading. Defaults declared here stay in effect only until loadServerConfiguration and
 * loadGlobalSettings replace them. Several steps depend on each other's output: loadServerUuid
 * creates serverConfig, which loadServerConfiguration, isLocalAddress and printStartupInfo
 * dereference, and printEditionStatus creates editionChecker, which resolveServerAddress,
 * selectProtocolHandler, configureIpFilter and initSessionStore read. The helpers for registering,
 * finding and removing clients share one concurrent map keyed by lower-cased username, so lookups
 * ignore case.
 */
package com.alsara.jchat;

import com.alsara.jchat.metadata.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;

import unnamed.UserAccount;
import unnamed.TaskExecutor;
import unnamed.ConfigLoader;
import unnamed.InviteThreadPool;
import unnamed.LocalHtdocsRootResolver;
import unnamed.Connection2;
import unnamed.Rank8ConfigLoader;
import unnamed.SmtpMailSender;
import unnamed.DelayedExit;
import unnamed.HostProvisioner;
import unnamed.ConnectionRegistry;
import unnamed.ServerAuthenticator;
import unnamed.MaxUsersAlertConfig;
import unnamed.Md5Hasher;
import unnamed.UserProfile2;
import unnamed.ProxoolConnectionPool;
import unnamed.MinaConnector;
import unnamed.ChannelPoolManager;
import unnamed.SystemInfo;
import unnamed.ConfigStore;
import unnamed.ChatGroupStarter;
import unnamed.UserStateHolder;
import unnamed.LocalUserStateHolder;
import unnamed.TextDecoder;
import unnamed.IpLocator;
import unnamed.RoomProvider;
import unnamed.SessionStore;
import unnamed.ChatRoomSession;
import unnamed.CrossDomainPolicy;
import unnamed.Message2;
import unnamed.AccessControl;
import unnamed.ConfigBus;
import unnamed.SettingsLoader;
import unnamed.TimeZoneOffset;
import unnamed.SessionRegistry3;
import unnamed.ServerSettings;

/**
 * All members are static and shared across the process, so every caller sees the same
 * configuration and registries.
 */
public class ServerBootstrap2 {
    /**
     * Filled once during class initialization with version labels in ascending order; the raw list
     * holds String elements.
     */
    public static final ArrayList supportedVersions = new ArrayList();
    
    static{
	supportedVersions.add("7.0.0-1211");
	supportedVersions.add("7.1.0-0210");
	supportedVersions.add("7.2.0-0430");
	supportedVersions.add("7.3.0-0608");
	supportedVersions.add("7.4.0-0723");
	supportedVersions.add("7.5.0-0915");
	supportedVersions.add("7.6.0-1215");
	supportedVersions.add("7.7.0-0301");
	supportedVersions.add("7.8.0-0608");
	supportedVersions.add("8.0.0-0623");
	supportedVersions.add("8.1.0-1029");
	supportedVersions.add("8.2.0-1221");	
	supportedVersions.add("8.3.0-0221");
	supportedVersions.add("9.0.0-0314");
	supportedVersions.add("9.1.0-0527");
	supportedVersions.add("9.2.0-0720");
	supportedVersions.add("9.3.0-1024"); 
	supportedVersions.add("9.4.0-0101"); 
	supportedVersions.add("9.5.0-0208"); 
	supportedVersions.add("9.6.0-0518"); 
	supportedVersions.add("9.7.0-0808");         
        supportedVersions.add("9.8.0-0912");
        supportedVersions.add("9.9.0-1109");
    }
    
    public static final ArrayList reservedList = new ArrayList();
    
    /**
     * Built with the platform separator, so on a slash-separated system it reads etc/groups
     * relative to the working directory.
     */
    public static final String configGroupsPath 
        = "etc" + SystemInfo.FILE_SEPARATOR + "groups";
    
    private static final String[] configGroupFiles 
        = {"CommonDB.xml", "Mysql.xml", "ODBC.xml", "Oracle.xml"};
    
    /**
     * Fallback web document root used when the http-server documentRoot field is blank; it
     * resolves against the working directory's parent.
     */
    private static final String clientDir = ".." + SystemInfo.FILE_SEPARATOR + "client";
    
    /**
     * This default and the other timeout and worker-count defaults below are replaced by
     * loadGlobalSettings with integers parsed from the Global node.
     */
    public static int userTimeout = 300;
    
    public static int userConnectionTimeout = 30;
    
    public static int userIdleTimeout = 300;
    
    public static int maxConnection = 10000;
    
    public static int messageHandleWorkers = 50;
    
    public static int listenWorkers = 20;
    
    public static int httpListenWorkers = 20;
    
    /**
     * Replaced by the Global data-path value during loadGlobalSettings.
     */
    public static String dataPath = "data";
    
    public static String ipCountryFile = "ip-to-country.csv";
    
    /**
     * Relative location of the server settings file, shown in the startup error message when
     * loading fails.
     */
    public static String fcServerConfigPath = 
        "etc" + SystemInfo.FILE_SEPARATOR + "fcserver.xml";
    
    public static IpLocator databaseProvider = null;
    
    /**
     * Keys are decimal strings of the type codes 0 to 8, so a lookup has to use
     * String.valueOf(code); an Integer key finds nothing.
     */
    public static final HashMap databaseTypeNames = new HashMap();
    
    static {
	databaseTypeNames.put(String.valueOf(0), "None");
	databaseTypeNames.put(String.valueOf(1), "Mysql");
	databaseTypeNames.put(String.valueOf(2), "Oracle");
	databaseTypeNames.put(String.valueOf(3), "Common");
	databaseTypeNames.put(String.valueOf(4), "URL");
	databaseTypeNames.put(String.valueOf(5), "ODBC");
	databaseTypeNames.put(String.valueOf(6), "Default");
	databaseTypeNames.put(String.valueOf(7), "Derby");
	databaseTypeNames.put(String.valueOf(8), "None-URL");
    }
    
    /**
     * Replaced by the Global admin-logs-path value; configureLogging creates this directory and
     * puts the access, error and verbose log files inside it.
     */
    private static String adminLogsPath     = "logs";
    
    private static String accessLogFile     = "access.log";
    
    private static String errorLogFile      = "error.log";
    
    private static String verboseLogFile    = "verbose.log";
    
    public static Md5Hasher cacheStore = new Md5Hasher();
    
    /**
     * Stays 0 unless the optional max-connections-per-ip node is present in the Global node.
     */
    public static int maxConnectionsPerIp = 0;
    
    /**
     * Replaced together with timeZoneId in loadGlobalSettings, from either the configured offset
     * or the system offset.
     */
    public static TimeZoneOffset serverTimeZone = new TimeZoneOffset();
    
    /**
     * Holds GMT followed by a signed offset once loadGlobalSettings runs, which is the form passed
     * to TimeZone.getTimeZone.
     */
    public static String timeZoneId = "GMT";
    
    /**
     * Set from the first three letters of the os.name property; it decides whether
     * printStartupInfo shows a real host and writes shortcut files.
     */
    public static boolean isWindows = false;
    
    public static int httpMessageWorkers = 10;
    
    public static int imInvitationWorkers = 1;
    
    /**
     * Null until printEditionStatus assigns it; every method that reads the profile through it
     * needs that call to have happened first.
     */
    private static UserStateHolder editionChecker = null;
    
    /**
     * Not assigned anywhere in this class; it stays null unless other code sets it.
     */
    public static InviteThreadPool pendingAdapter = null;
    
    /**
     * Built by loadServerConfiguration even when SMTP is switched off; the enable flag is passed
     * to it instead of skipping construction.
     */
    public static SmtpMailSender mailSender = null;
    
    /**
     * This byte array and the ones that follow are shown to users only after TextDecoder.decode in
     * printEditionStatus; they are never printed as raw bytes.
     */
    private final static byte[] encodedTextAlpha = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -73, -117, -58, 66, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -77, -44, -77, 84, -48, 72, 42, -51, -52, 73, 81, 48, 50, 48, 52, 54, 48, 51, 48, -45, 4, 0, 80, 75, 7, 8, 105, 106, -115, 99, 22, 0, 0, 0, 20, 0, 0, 0};
    
    public final static byte[] encodedTextBravo = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 61, -116, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -13, -52, 43, 75, -52, -55, 76, 81, -56, -55, 76, 78, -51, 43, 78, 85, -56, 78, -83, -44, 81, 72, 75, -52, -52, 73, 77, 81, 40, -55, 87, 40, 46, 73, 44, 42, 1, 0, 80, 75, 7, 8, 34, 106, -115, 53, 38, 0, 0, 0, 36, 0, 0, 0};
    
    private static byte[] encodedTextCharlie = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -99, -115, 39, 56, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -13, -51, 44, 46, -50, -52, 75, 87, -56, -55, 76, 78, -51, 43, 78, 85, 72, -53, -52, 73, -43, 81, 40, -56, 73, 77, 4, 114, -110, -13, -13, 74, 18, -109, 75, 96, -110, 14, -122, 70, -58, 105, 57, -119, -59, 25, -55, 25, -119, 37, 122, -55, -7, -71, -118, 0, 80, 75, 7, 8, 98, 37, -4, -90, 56, 0, 0, 0, 62, 0, 0, 0};
    
    private static byte[] encodedTextDelta = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 69, 84, 123, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 115, -83, 40, -56, 44, 74, 77, 81, -56, -55, 76, 78, -51, 43, 78, 85, 72, -53, -52, 73, -43, 81, 40, -56, 73, 77, 4, 114, -110, -13, -13, 74, 18, -109, 75, 96, -110, 14, -122, 70, -58, 105, 57, -119, -59, 25, -55, 25, -119, 37, 122, -55, -7, -71, -118, 0, 80, 75, 7, 8, 46, 20, 97, 11, 56, 0, 0, 0, 62, 0, 0, 0};
    
    private static byte[] encodedTextEcho = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 118, 84, 123, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 53, -52, -63, 9, -61, 48, 12, 70, -31, 85, -2, -34, 75, -95, -19, 2, 25, 34, 11, 8, 85, -58, 6, -59, 50, -110, -110, -48, -19, -29, 75, 110, -17, -14, -67, -75, -74, -128, 54, -106, 30, -126, -103, -35, 18, -92, 106, -89, -4, 16, 73, -98, -5, 64, 113, -37, -16, -73, -35, 17, -30, -121, 56, -38, 120, 98, -88, -48, 36, 108, 61, -119, -13, 94, 44, -17, -49, -73, 40, 69, -27, 74, -7, 98, -37, 30, 23, 80, 75, 7, 8, 6, 62, -14, 123, 87, 0, 0, 0, 97, 0, 0, 0};
    
    public final static byte[] encodedTextFoxtrot = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 92, -89, -2, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 13, -53, -63, 13, -128, 64, 8, 4, -64, 86, -42, -98, 108, -128, -32, 94, 32, -31, 52, 1, 114, 90, -66, -9, -100, -57, -100, -26, -123, 112, -27, 93, -60, -16, 32, -110, -94, -58, 11, 109, -60, -108, 15, 18, -15, -68, -37, 18, -66, 8, 53, 105, 20, 115, 49, 119, -101, -34, -57, 15, 80, 75, 7, 8, -113, 51, 72, 12, 60, 0, 0, 0, 66, 0, 0, 0};
    
    public final static byte[] encodedTextGolf = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -126, 106, -117, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 115, -52, -53, 47, -55, 72, 45, 82, 72, -50, 72, 44, 81, 40, 78, 45, 42, 3, -78, 51, 18, -117, 21, -110, 82, 83, -13, 20, -118, 75, 18, -117, 74, 82, 83, 116, 20, -118, 43, -117, 75, 82, 115, 21, 82, 43, 50, 75, 20, 1, 80, 75, 7, 8, 5, -18, 56, -92, 50, 0, 0, 0, 50, 0, 0, 0};
    
    private final static byte[] encodedTextHotel = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -3, -123, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -29, -46, 5, 2, 91, 91, 5, 93, 59, 8, 84, 40, 47, 47, -41, 51, 52, 50, 78, -53, 73, 44, -50, 72, -50, 72, 44, -47, 75, -50, -49, 85, -80, -47, 5, 67, 5, 91, 91, -112, 114, 93, 5, 0, 80, 75, 7, 8, -108, 28, -31, -48, 44, 0, 0, 0, 54, 0, 0, 0};
    
    private final static byte[] encodedTextIndia = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 60, -122, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -45, -43, -43, -43, -75, -75, 85, -48, -75, -125, 64, -123, -14, -14, 114, 61, 67, 35, -29, -76, -100, -60, -30, -116, -28, -116, -60, 18, -67, -28, -4, 92, 5, 27, 93, 48, 84, -80, -75, -43, 5, 1, 5, 46, 46, 0, 80, 75, 7, 8, -59, 14, -66, 79, 46, 0, 0, 0, 55, 0, 0, 0};
    
    private final static byte[] encodedTextJuliet = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 28, -112, 34, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 8, -55, -56, 44, 86, 0, -94, -76, -94, -44, 84, -123, -78, -44, -94, -30, -52, -4, 60, -123, -4, 52, 5, 67, 35, 99, 5, -73, -100, -60, -30, 12, 5, -25, -116, -60, 18, -123, -32, -44, 34, -96, -92, 2, 0, 80, 75, 7, 8, 58, -43, -115, 68, 46, 0, 0, 0, 47, 0, 0, 0};
    
    private final static byte[] encodedTextKilo = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 78, -118, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 112, 79, 45, 81, 40, -55, 72, 85, 72, 43, -51, -55, 81, 40, 75, 45, 42, -50, -52, -49, -77, 82, -56, 40, 41, 41, -80, -46, -41, 47, 47, 47, -41, 51, 52, 50, 78, -53, 73, 44, -50, 72, -50, 72, 44, -47, 75, -50, -49, -43, 79, 42, -83, -44, -53, 40, -55, -51, 81, 0, 0, 80, 75, 7, 8, 96, 66, -93, 95, 62, 0, 0, 0, 60, 0, 0, 0};
    
    private final static byte[] encodedTextLima = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -22, -120, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 8, 79, -51, 73, -50, -49, 77, 85, 40, -55, 87, 40, 45, 78, 85, 48, 52, 50, 86, 112, -53, 73, 44, -50, 80, 112, -50, 72, 44, 81, 8, 78, 45, 42, 75, 45, 82, 0, 0, 80, 75, 7, 8, 103, 46, 119, -22, 40, 0, 0, 0, 38, 0, 0, 0};
    
    private final static byte[] encodedTextMike = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 5, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 8, -55, -56, 44, 86, 0, -94, 68, -123, -76, -46, -100, 28, -123, -78, -44, -94, -30, -52, -4, 60, -123, -4, 52, 5, 67, 35, 99, 5, -73, -100, -60, -30, 12, 5, -25, -116, -60, 18, -123, -32, -44, 34, -96, -92, 2, 0, 80, 75, 7, 8, 54, -43, 46, 26, 48, 0, 0, 0, 49, 0, 0, 0};
    
    private final static byte[] encodedTextNovember = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 37, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 72, -53, 47, 82, 0, 0, 80, 75, 7, 8, 103, -57, 66, 124, 7, 0, 0, 0, 5, 0, 0, 0};
    
    private final static byte[] encodedTextOscar = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 67, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 40, 45, 78, 45, 42, 86, -56, -55, 76, 78, -51, 43, 78, 5, 0, 80, 75, 7, 8, 114, 68, -77, -63, 16, 0, 0, 0, 14, 0, 0, 0};
    
    private final static byte[] encodedTextPapa = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 93, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 43, -51, -53, -55, -52, -51, 44, 81, 40, 40, -54, 7, 0, 80, 75, 7, 8, -43, 39, 32, -93, 13, 0, 0, 0, 11, 0, 0, 0};
    
    private final static byte[] encodedTextQuebec = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 120, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 43, -51, -53, -55, -52, -51, 44, 1, 0, 80, 75, 7, 8, -91, 81, 118, -88, 9, 0, 0, 0, 7, 0, 0, 0};
    
    public static boolean shutdownRequested = false;
    
    /**
     * Emptied and rebuilt on each configureIpFilter call, then applied after every entry has been
     * added.
     */
    private static CrossDomainPolicy ipFilter = new CrossDomainPolicy();
    
    /**
     * Captured when the class is initialized, so it marks first use of this class rather than the
     * moment the listeners open.
     */
    public final static long startTime = System.currentTimeMillis();
    
    /**
     * The factors are multiplied as int before widening to long: 60*60*24*1000 = 86,400,000, which
     * fits in an int, so no overflow occurs.
     */
    public static long oneDayMillis = 60 * 60 * 24 * 1000;
    
    /**
     * This field and the media-server fields below are overwritten from the media server node, its
     * rtmp-server child and its worker-count children.
     */
    public static String redMediaApplication = "123flashchat";
    
    public static boolean rtmpEnabled    = true;
    
    public static String  rtmpIp         = "*";
    
    public static int     rtmpPort       = 1935;
    
    public static boolean secondaryServerEnabled = false;  
    
    public static String  httpServerIp   = "*";
    
    public static int     httpServerPort = 8088;

    public static int     rtmpListenWorkers    = 5;
    
    public static int     rtmpMessageWorkers   = 10;
    
    public static int     listenWorkersLimit   = 5;
    
    public static int     messageWorkersLimit  = 10;
    
    public static int     redMinMemory   = 8;
    
    public static int     redMaxMemory   = 8;

    /**
     * Replaced by configureIpFilter with the profile's comma-separated IP string exactly as the
     * profile stores it.
     */
    public static String  allowedIpList  = "*";
    
    private static String uuidFilePath = "etc" + SystemInfo.FILE_SEPARATOR + "uuid";
    
    /**
     * Matches the length of UUID.toString(): 32 hex digits plus 4 hyphens make 36 characters, so
     * any other stored length counts as invalid.
     */
    private static int    uuidLength   = 36;
    
    /**
     * Not created here; it is null until setServerHandler is called.
     */
    private static ProxoolConnectionPool serverHandler = null;
    
    private static ConfigBus eventBus = new ConfigBus();
    
    /**
     * Created only at the end of loadServerUuid, whichever path that method takes.
     */
    private static ServerSettings serverConfig = null;
    
    /**
     * Null until initSessionStore picks an implementation from the profile.
     */
    private static SessionRegistry3 sessionStore = null;
    
    /**
     * Null until selectProtocolHandler picks an implementation from the profile rank.
     */
    private static ConfigLoader protocolHandler = null;
    
    private final static SettingsLoader settingsLoader = new SettingsLoader();
    
    /**
     * This field and the two below it are replaced from the enable, ip and port fields of the
     * database-server node.
     */
    public static boolean databaseEnabled = true;
    
    public static String  databaseIp      = "localhost";
    
    public static int     databasePort    = 9001;
    
    /**
     * Replaced from the Global database-mode node during loadGlobalSettings.
     */
    private static String databaseMode    = "Derby";
    
    /**
     * Keys are usernames lower-cased before storing and before every lookup, which makes the
     * registry case-insensitive.
     */
    private static ConcurrentHashMap clientsByName = new ConcurrentHashMap();
    
    /**
     * Receives trimmed, non-blank entries from the Global
     * no-max-connections-per-ip-restriction-list node.
     */
    private final static ArrayList noLimitIpList = new ArrayList();

    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    static {
	final LogUtil logger = new LogUtil();
    }

    private final static MinaConnector statusStore = new MinaConnector();
    
    private static String localHostAddress = "localhost";
    
    private final static AccessControl accessControl = new AccessControl();
    
    private final static ConnectionRegistry taskPool = new ConnectionRegistry();
    
    private final static MaxUsersAlertConfig mailSettings = new MaxUsersAlertConfig();
    
    private static TaskExecutor groupSettings = null;
    
    private static String defaultMode = "default";
    
    /**
     * Concurrent map of chat room sessions keyed by String, handed out to other classes through
     * getMessageBundle.
     */
    private final static java.util.concurrent.ConcurrentHashMap<String, ChatRoomSession> messageBundle = new java.util.concurrent.ConcurrentHashMap<String, ChatRoomSession>();

    /**
     * Keeps the first account stored under a name: after "Admin" is registered, registering
     * "admin" leaves the earlier account in place because both lower-case to the same key.
     */
    public static void registerClient(UserAccount clientConfig) {
	String key = clientConfig.getUsername().toLowerCase();
	if (!clientsByName.containsKey(key)) {
	    clientsByName.put(key, clientConfig);
	}
    }

    /**
     * Returns true only when the peer's textual IP equals the configured primary host; a host of
     * "*" is compared as 127.0.0.1. Needs serverConfig set by loadServerUuid.
     */
    public static boolean isLocalAddress(Connection2 conn) {
	String remoteIP = null;
	try {
	    remoteIP = conn.getRemoteAddress().getHostAddress();
	} catch (Exception e) {
	    // An empty string stands in for an unreadable peer address, which matches no real host, so
	    // such connections count as non-local.
	    remoteIP = "";
	}
	return remoteIP.equals(serverConfig.getHost().equals("*") ? 
	    "127.0.0.1" : serverConfig.getHost());
    }

    public static MinaConnector getStatusStore() {
	return statusStore;
    }

    public static AccessControl getAccessControl() {
	return accessControl;
    }

    public static String getDatabaseMode() {
	return databaseMode;
    }

    public static ProxoolConnectionPool getServerHandler() {
	return serverHandler;
    }

    public static ConfigBus getEventBus() {
	return eventBus;
    }

    public static SettingsLoader getSettingsLoader() {
	return settingsLoader;
    }

    public static ConfigLoader getProtocolHandler() {
	return protocolHandler;
    }

    public static TaskExecutor getGroupSettings() {
	return groupSettings;
    }

    public static MaxUsersAlertConfig getMailSettings() {
	return mailSettings;
    }

    public static UserStateHolder getEditionChecker() {
	return editionChecker;
    }

    public static String getLocalHostAddress() {
	return localHostAddress;
    }

    public static String getDefaultMode() {
	return defaultMode;
    }

    public static CrossDomainPolicy getIpFilter() {
	return ipFilter;
    }

    public static java.util.concurrent.ConcurrentHashMap<String, ChatRoomSession> getMessageBundle() {
	return messageBundle;
    }

    /**
     * When the profile is not active and the configured address is not among its items, the first
     * item replaces it; for example a configured "*" with items {A, B} becomes A. An empty item
     * array makes index 0 throw, which the caller's catch turns into a startup exit.
     */
    private static String resolveServerAddress(String address) {
	String host = address; 
	if (!editionChecker.getProfile().isActive()) {
	    if (!editionChecker.getProfile().containsItem(address)) {
		host = editionChecker.getProfile().getItems()[0];
	    }
	}
	return host;
    }

    public static ServerSettings getServerConfig() {
	return serverConfig;
    }

    public static SessionRegistry3 getSessionStore() {
	return sessionStore;
    }
    
    /**
     * Lower-cases the name before lookup and returns null when no account is stored; a null name
     * throws instead.
     */
    public static UserAccount findClient(String userName) {
	return (UserAccount) clientsByName.get(userName.toLowerCase());
    }

    /**
     * Copies the current values into a new array, so later registrations or removals do not change
     * the returned array.
     */
    public static UserAccount[] getAllClients() {
	return (UserAccount[]) clientsByName.values()
	    .toArray(new UserAccount[0]);
    }

    public static ConnectionRegistry getTaskPool() {
	return taskPool;
    }

    public static void registerBootHandler() {
	eventBus.register(new ConfigStore());
    }

    /**
     * Reads the Connection, Global, media server, database-server, mail-smtp-server, mode and host
     * sections in turn, pushing values into serverConfig and static fields, then saves the tree.
     * Needs serverConfig from loadServerUuid and editionChecker from printEditionStatus.
     */
    public static void loadServerConfiguration() {
	try {
	    String osName = System.getProperty("os.name");
	    // A name such as "Windows 10" gives "Win" and sets the flag; "Linux" gives "Lin" and
	    // clears it.
	    isWindows = osName.substring(0, 3).equalsIgnoreCase("win");

	    final Message2 xmlTree = settingsLoader.load(true);

	    String host = null;
	    String proxyHost = null;
	    String publicHost = null;

	    Message2 subNode = xmlTree.findChild("Connection");

	    // Each of the three host addresses goes through resolveServerAddress, so the edition
	    // profile can replace a configured address with one it allows.
	    host = resolveServerAddress(subNode.findChild("primary-server").getField("ip").getType());
	    serverConfig.setHost(host);

	    // A non-numeric port throws NumberFormatException, which the catch at the end of this
	    // method reports before exiting.
	    int port = Integer.parseInt(subNode.findChild("primary-server").getField("port").getType());
	    serverConfig.setPort(port);

	    proxyHost = resolveServerAddress(subNode.findChild("secondary-server").getField("ip").getType());
	    serverConfig.setProxyHost(proxyHost);

	    int proxyPort = Integer.parseInt(subNode.findChild("secondary-server").getField("port").getType());
	    serverConfig.setProxyPort(proxyPort);

	    // Upper-casing first makes "on", "On" and "ON" all enable the flag; any other text
	    // disables it.
	    boolean sslEnable = subNode.findChild("secondary-server").getField("enable").getType()
		.toUpperCase().equals("ON") ? true : false;
	    serverConfig.setSslEnabled(sslEnable);

	    publicHost = resolveServerAddress(subNode.findChild("http-server").getField("ip").getType());
	    serverConfig.setPublicHost(publicHost);

	    int publicPort = Integer.parseInt(subNode.findChild("http-server").getField("port").getType());
	    serverConfig.setPublicPort(publicPort);

	    boolean httpEnable = subNode.findChild("http-server").getField("enable").getType()
		.toUpperCase().equals("ON") ? true : false;
	    serverConfig.setRunning(httpEnable);

	    // A blank documentRoot falls back to the default client directory; a non-blank one is
	    // converted to platform separators with its trailing separator removed.
	    String clientDir = subNode.findChild("http-server").getField("documentRoot").getType();
	    if (clientDir.trim().length() > 0) {
		clientDir = normalizePath(clientDir);
	    } else {
		clientDir = ServerBootstrap2.clientDir;
	    }
	    // Writing the chosen path back into the tree means the save at the end of this method
	    // stores the resolved document root.
	    subNode.findChild("http-server").putField("documentRoot", clientDir);
	    serverConfig.setClientDir(clientDir);
	    // Creates the document root and any missing parents before the HTTP server is configured
	    // to serve from it.
	    new File(clientDir).mkdirs();

	    // Default used when neither spelling of the upload-size field is present.
	    int maxUpLoadSize = 5120;
	    if (subNode.findChild("http-server").getField("maxUPLoadSize") 
		    != null) {
		// A value found under the upper-case maxUPLoadSize spelling is used and then renamed in
		// the tree, so a value of 2048 is saved back under maxUpLoadSize.
		maxUpLoadSize = Integer.parseInt(subNode.findChild("http-server")
		    .getField("maxUPLoadSize").getType());
		subNode.findChild("http-server").removeField("maxUPLoadSize");
		subNode.findChild("http-server").putField("maxUpLoadSize", 
		    String.valueOf(maxUpLoadSize));
	    } else if (subNode.findChild("http-server").getField("maxUpLoadSize") 
		    != null) {
		maxUpLoadSize = Integer.parseInt(subNode.findChild("http-server")
		    .getField("maxUpLoadSize").getType());
	    }
	    serverConfig.setBufferSize(maxUpLoadSize);

	    Message2 allowList = subNode.findChild("http-server").findChild("file-allow-access");
	    // Clearing first keeps a repeated load from adding the same entries twice.
	    serverConfig.getStats().clear();
	    // Each child's own value is taken as one entry of the file access list.
	    for (Message2 node : allowList.getChildren()) {
		String ip = node.getType();
		serverConfig.getStats().add(ip);
	    }

	    // Reads the worker counts, timeouts, paths and time zone before the remaining sections are
	    // parsed.
	    loadGlobalSettings(xmlTree);

	    subNode = xmlTree.findChild("red5-media-server");

	    // Missing fields in this section raise a NullPointerException, which the catch at the end
	    // of this method turns into a startup exit.
	    redMediaApplication 
		= subNode.getField("application").getType();

	    redMinMemory = Integer.parseInt(subNode.getField("minmemory").getType());
	    redMaxMemory = Integer.parseInt(subNode.getField("maxmemory").getType());

	    Message2 redSubNode = subNode.findChild("rtmp-server");

	    rtmpIp       = redSubNode.getField("ip").getType();
	    rtmpPort     = Integer.parseInt(redSubNode.getField("port").getType());
	    // The comparison ignores case, so "ON" and "on" both turn RTMP on.
	    rtmpEnabled  = redSubNode.getField("enable").getType().equalsIgnoreCase("on");

	    rtmpListenWorkers  = Integer.parseInt(subNode.findChild("rtmp-listen-workers")
		.getType());
	    rtmpMessageWorkers = Integer.parseInt(subNode.findChild("rtmp-message-handle-workers")
		.getType());

	    subNode = xmlTree.findChild("database-server");

	    databaseEnabled = subNode.getField("enable").getType().equalsIgnoreCase("on");
	    databaseIp = subNode.getField("ip").getType();
	    databasePort = Integer.parseInt(subNode.getField("port").getType());

	    subNode = xmlTree.findChild("mail-smtp-server");
	    boolean isSmtpEnabled = subNode.getField("enable").getType().equalsIgnoreCase("on")
		    ? true : false;
	    String smtpHostName  = subNode.findChild("host").getType();
	    int    smtpHostPort  = Integer.parseInt(subNode.findChild("port").getType());
	    String smtpAuthUser  = subNode.findChild("auth-user").getType();
	    String smtpAuthPass  = subNode.findChild("auth-password").getType();
	    boolean smtpSsl = subNode.findChild("ssl").getType().equalsIgnoreCase("on")
		    ? true : false;
	    // The sender receives every SMTP setting plus the enable flag, so it is replaced with a
	    // fresh instance on each load.
	    mailSender = new SmtpMailSender(smtpHostName, smtpHostPort, smtpAuthUser, smtpAuthPass, 
		smtpSsl, isSmtpEnabled);

	    subNode = xmlTree.findChild("mode");
	    // The mode node's own value becomes the default mode returned by getDefaultMode.
	    defaultMode = subNode.getType();

	    // Registers super-admin accounts and access rules; its UnknownHostException is handled by
	    // the catch below.
	    loadHostSettings(xmlTree);

	    // Persists the tree, including the rewritten document root, renamed upload-size field and
	    // any time zone captured on the first run.
	    SettingsLoader.save(xmlTree);
	} catch (Exception e) {
	    System.out.println("Init global server configuration " 
		    + ServerBootstrap2.fcServerConfigPath + " error: " + e);
	    System.out.println("Server Started failed");
	    DelayedExit.exitAfterDelay();
	}
    }

    /**
     * Every node it reads is required except max-connections-per-ip and time-zone; a missing
     * required node throws a NullPointerException back to loadServerConfiguration.
     */
    private static void loadGlobalSettings(final Message2 xmlTree) {
	Message2 globalNode = xmlTree.findChild("Global");
	messageHandleWorkers = Integer.parseInt(globalNode
	    .findChild("message-handle-workers").getType());
	listenWorkers = Integer.parseInt(globalNode
	    .findChild("listen-workers").getType());
	httpListenWorkers = Integer.parseInt(globalNode
	    .findChild("http-listen-workers").getType());
	httpMessageWorkers = Integer.parseInt(globalNode
	    .findChild("http-message-handle-workers").getType());
	imInvitationWorkers = Integer.parseInt(globalNode
	    .findChild("im-invitation-handle-workers").getType());
	maxConnection = Integer.parseInt(globalNode
	    .findChild("max-connection").getType());
	userTimeout = Integer.parseInt(globalNode
	    .findChild("user-timeout").getType());
	userConnectionTimeout = Integer.parseInt(globalNode
	    .findChild("user-connection-timeout").getType());
	userIdleTimeout = Integer.parseInt(globalNode
	    .findChild("user-idle-timeout").getType());
	dataPath = globalNode.findChild("data-path").getType();
	adminLogsPath = globalNode.findChild("admin-logs-path").getType();
	if (globalNode.findChild("max-connections-per-ip") != null) {
	    maxConnectionsPerIp = Integer.parseInt(globalNode
		.findChild("max-connections-per-ip").getType());
	}
	// This local shadows the static field and is copied into it only after the JVM default zone
	// has been set.
	String timeZoneId = "GMT";
	TimeZoneOffset timeZone = null;
	// While a file named firstrun exists in the working directory, the system offset is used
	// instead of the configured one and written back into the time-zone node so the saved tree
	// keeps it.
	if (globalNode.findChild("time-zone") != null) {
	    File firstRunFile = new File("firstrun");
	    if (firstRunFile.exists()) {
		timeZone = TimeZoneOffset.fromSystem();
	    } else {
		timeZone = new TimeZoneOffset(globalNode
		    .findChild("time-zone").getType());
	    }
	    // A negative offset already carries its minus sign, so only positive offsets get a "+"
	    // added before being appended to "GMT".
	    if (timeZone.isNegative()) {
		timeZoneId += timeZone.getOffset();
	    } else {
		timeZoneId += "+" + timeZone.getOffset();
	    }
	    if (firstRunFile.exists()) {
		globalNode.findChild("time-zone").setType(timeZone.getOffset());
	    }
	} else {
	    timeZone = TimeZoneOffset.fromSystem();
	    if (timeZone.isNegative()) {
		timeZoneId += timeZone.getOffset();
	    } else {
		timeZoneId += "+" + timeZone.getOffset();
	    }
	}
	// Changes the default zone for the whole JVM, which affects every later date formatting,
	// including log timestamps; an ID that Java cannot parse gives GMT.
	TimeZone.setDefault(TimeZone.getTimeZone(timeZoneId));
	System.out.println("Set System Timezone " + timeZoneId);
	ServerBootstrap2.timeZoneId = timeZoneId;
	ServerBootstrap2.serverTimeZone = timeZone;
	ServerBootstrap2.databaseMode = globalNode
	    .findChild("database-mode").getType();
	Message2 listNode = globalNode
	    .findChild("no-max-connections-per-ip-restriction-list");
	String ip = null;
	// Entries are trimmed and blank ones skipped, so an empty element adds nothing.
	for (Message2 node : listNode.getChildren()) {
	    ip = node.getType().trim();
	    if (ip.length() > 0) {
		noLimitIpList.add(ip);
	    }
	}
    }

    /**
     * Ranks 2, 3, 8 and 6 each get their own handler type and any other rank gets the base
     * ConfigLoader. Needs editionChecker from printEditionStatus.
     */
    public static void selectProtocolHandler() {
	UserProfile2 userConfig = editionChecker.getProfile();
	if (userConfig.getRank() == 2) {
	    protocolHandler = new ChatGroupStarter();
	} else if (userConfig.getRank() == 3) {
	    protocolHandler = new HostProvisioner();
	} else if (userConfig.getRank() == 8) {
	    protocolHandler = new Rank8ConfigLoader();
	} else if (userConfig.getRank() == 6) {
	    protocolHandler = new LocalHtdocsRootResolver();
	} else {
	    protocolHandler = new ConfigLoader();
	}
    }

    /**
     * The whole host section is optional; groupSettings is created only when it exists, so
     * getGroupSettings stays null otherwise.
     */
    private static void loadHostSettings(final Message2 xmlTree) throws UnknownHostException {
	Message2 hostNode = xmlTree.findChild("host");
	if (hostNode != null) {
	    Message2 subNode = hostNode.findChild("super-admin");
	    if (subNode != null) {
		// Each super-admin entry becomes an account with the superadmin role; md5 set to on marks
		// its password as already encoded. Repeated names keep the first entry because
		// registerClient ignores duplicates.
		for (Message2 entryNode : subNode.getChildren()) {
		    String username = entryNode.getField("name").getType();
		    String password = entryNode.getField("passwd").getType();
		    boolean isEncoded = entryNode.getField("md5").getType()
			    .equalsIgnoreCase("on");
		    registerClient(new UserAccount(username, password, 
			isEncoded, "superadmin"));
		}
	    }
	    // The presence of allow-access-from alone turns access control on; its password field and
	    // each child value, trimmed, become the password and allowed hosts.
	    subNode = hostNode.findChild("allow-access-from");
	    if (subNode != null) {
		accessControl.setEnabled(true);
		String password = subNode.getField("password").getType();
		accessControl.setPassword(password);
		for (Message2 entryNode : subNode.getChildren()) {
		    String entryValue = entryNode.getType().trim();
		    accessControl.getAllowedHosts().addHost(entryValue);
		}
	    }
	    // Copies the sender, subject, body and notify interval into the shared alert settings; the
	    // interval must parse as a long or loading fails.
	    subNode = hostNode.findChild("group-reach-license-limit-setting");
	    if (subNode != null) {
		String mailAddress = subNode.getField("fromMailAddress").getType();
		String mailSubject = subNode.getField("mailSubject").getType();
		String mailContent = subNode.getField("mailContent").getType();
		long   mailInterval = Long.parseLong(subNode.getField("notifyInterval")
		    .getType());
		mailSettings.setSupportEmail(mailAddress);
		mailSettings.setSubjectLine(mailSubject);
		mailSettings.setBodyTemplate(mailContent);
		mailSettings.setReminderIntervalMs(mailInterval);
	    }
	    groupSettings = new TaskExecutor();
	}
    }

    /**
     * Creates the edition state, runs verify, and for each negative code prints a decoded message
     * and calls DelayedExit.exitAfterDelay. Then prints a banner chosen by the concrete holder
     * type and profile fields.
     */
    public static void printEditionStatus() {
	editionChecker = new LocalUserStateHolder();
	int uid = editionChecker.verify();
	// negative results abort startup
	if (uid == -2) {
	    System.out.println(TextDecoder.decode(encodedTextCharlie));
	    DelayedExit.exitAfterDelay();
	} else if (uid == -4) {
	    System.out.println(TextDecoder.decode(encodedTextDelta));
	    DelayedExit.exitAfterDelay();
	} else if (uid == -3) {
	    System.out.println(TextDecoder.decode(encodedTextEcho));
	    DelayedExit.exitAfterDelay();
	} else if (uid == -5) {
	    System.out.println(TextDecoder.decode(encodedTextFoxtrot));
	    DelayedExit.exitAfterDelay();
	} else if (uid == -1) {
	    // Code -1 clears the holder's state before printing and exiting, unlike the other negative
	    // codes.
	    editionChecker.clear();
	    System.out.println(TextDecoder.decode(encodedTextBravo));
	    DelayedExit.exitAfterDelay();
	}
	// Captured as text before the branches so the banner can show it, or show a replacement string
	// when the value is 0.
	String sessionId = String.valueOf(editionChecker.getProfile().getSessionId());
	if (editionChecker instanceof LocalUserStateHolder) {
	    // For the local holder, only rank 5 combined with session id 10 prints the banner; any
	    // other combination prints the Bravo text and exits.
	    if (editionChecker.getProfile().getRank() == 5
		    && editionChecker.getProfile().getSessionId() == 10) {
		System.out.println(TextDecoder.decode(encodedTextHotel));
		System.out.println(TextDecoder.decode(encodedTextJuliet) 
		    + TextDecoder.decode(encodedTextAlpha) 
		    + TextDecoder.decode(encodedTextNovember) + sessionId 
		    + TextDecoder.decode(encodedTextOscar));
		System.out.println(TextDecoder.decode(encodedTextKilo));
		System.out.println(TextDecoder.decode(encodedTextIndia));
	    } else {
		System.out.println(TextDecoder.decode(encodedTextBravo));
		DelayedExit.exitAfterDelay();
	    }
	} else if (editionChecker instanceof ServerAuthenticator) {
	    // A session id of 0 is shown as the Papa text for ranks 2, 3 and 8 and as the Quebec text
	    // for every other rank.
	    if (editionChecker.getProfile().getSessionId() == 0) {
		if (editionChecker.getProfile().getRank() == 2 
		        || editionChecker.getProfile().getRank() == 3
		        || editionChecker.getProfile().getRank() == 8) {
		    sessionId = TextDecoder.decode(encodedTextPapa);
		} else {
		    sessionId = TextDecoder.decode(encodedTextQuebec);
		}
	    }
	    System.out.println(TextDecoder.decode(encodedTextHotel));
	    System.out.println(TextDecoder.decode(encodedTextLima)
		+ TextDecoder.decode(ServerBootstrap2.encodedTextAlpha));
	    System.out.println(TextDecoder.decode(ServerBootstrap2.encodedTextMike) 
		+ TextDecoder.decode(ServerBootstrap2.encodedTextAlpha) 
		+ TextDecoder.decode(ServerBootstrap2.encodedTextNovember) 
		+ "[" + editionChecker.getProfile().getIp() + "] " 
		+ sessionId + TextDecoder.decode(ServerBootstrap2.encodedTextOscar));
	    System.out.println(TextDecoder.decode(encodedTextIndia));
	    // Any extra profile message is printed after the banner, but only when it is non-empty.
	    if (editionChecker.getProfile().getMessage().length() > 0) {
		System.out.println(editionChecker.getProfile().getMessage());
	    }
	} else {
	    editionChecker.clear();
	    System.out.println(TextDecoder.decode(encodedTextBravo));
	    DelayedExit.exitAfterDelay();
	}
    }

    /**
     * On failure the address keeps its previous value, which starts as "localhost".
     */
    public static void resolveLocalHost() {
	try {
	    localHostAddress = InetAddress.getLocalHost().getHostAddress();
	} catch (UnknownHostException e) {
	    ;
	}
    }

    /**
     * Rebuilds the filter from scratch: localhost first when the profile is listed, then each
     * comma-separated piece of the profile IP string, untrimmed, so "A, B" adds "A" and " B".
     */
    public static void configureIpFilter() {
	ipFilter.clear();
	if (editionChecker.getProfile().isListed()) {
	    ipFilter.add("localhost");
	}
	for (String ip : editionChecker.getProfile().getIp().split(",")) {
	    ipFilter.add(ip);
	}
	ipFilter.apply();
	allowedIpList = editionChecker.getProfile().getIp();
    }

    /**
     * Makes sure the log directory exists and is writable, then builds a Log4j XML configuration
     * in memory and applies it with DOMConfigurator. Reads adminLogsPath, so the configured path
     * takes effect only when loadGlobalSettings has run first.
     */
    public static void configureLogging() {
	File dataDir = new File(adminLogsPath);
	if (dataDir.exists()) {
	    if (!dataDir.canWrite()) {
		System.out.println("Fatal Error: Log path: " + adminLogsPath
		    + " can't write");
		DelayedExit.exitAfterDelay();
	    }
	} else {
	    // mkdir creates only the last directory; a missing parent makes it fail and leads to the
	    // fatal message.
	    if (!dataDir.mkdir()) {
		System.out.println("Fatal Error: Data path: " + adminLogsPath
		    + " can't create");
		DelayedExit.exitAfterDelay();
	    }
	}
	String accessLogPath = adminLogsPath + SystemInfo.FILE_SEPARATOR
	    + accessLogFile;
	String errorLogPath = adminLogsPath + SystemInfo.FILE_SEPARATOR
	    + errorLogFile;
	String verboseLogPath = adminLogsPath + SystemInfo.FILE_SEPARATOR
	    + verboseLogFile;
	try {
	    // Level 0 adds a console appender, level 1 adds a verbose file appender, and any other
	    // value leaves only the access and error files.
	    int logLevel = SystemInfo.defaultLevel;
	    // replace Windows path separators for the Log4j configuration
	    verboseLogPath = verboseLogPath.replace('\\', '/');
	    accessLogPath = accessLogPath.replace('\\', '/');
	    errorLogPath = errorLogPath.replace('\\', '/');
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    StringBuffer xmlParser = new StringBuffer();
	    xmlParser.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    xmlParser
		.append("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">");
	    if (logLevel == 0) {
		xmlParser
		    .append("<appender name=\"stdout\" class=\"org.apache.log4j.ConsoleAppender\">");
		xmlParser.append("<layout class=\"org.apache.log4j.PatternLayout\">");
		xmlParser
		    .append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
		xmlParser.append("</layout>");
		xmlParser
		    .append("<filter class=\"org.apache.log4j.varia.LevelRangeFilter\">");
		xmlParser.append("<param name=\"LevelMin\" value=\"DEBUG\"/>");
		xmlParser.append("<param name=\"LevelMax\" value=\"DEBUG\"/>");
		xmlParser.append("</filter>");
		xmlParser.append("</appender>");
	    }
	    if (logLevel == 1) {
		xmlParser
		    .append("<appender name=\"Verbose\" class=\"org.apache.log4j.DailyRollingFileAppender\">");
		xmlParser.append("<layout class=\"org.apache.log4j.PatternLayout\">");
		xmlParser
		    .append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
		xmlParser.append("</layout>");
		xmlParser.append("<param name=\"File\" value=\""
		    + verboseLogPath + "\"/>");
		// The date pattern rolls each file once per day and adds the date as a suffix to the
		// rolled-over file.
		xmlParser
		    .append("<param name=\"DatePattern\" value=\"'.'yyyy-MM-d\"/>");
		xmlParser.append("</appender>");
	    }
	    xmlParser
		.append("<appender name=\"AInfo\" class=\"org.apache.log4j.DailyRollingFileAppender\">");
	    xmlParser.append("<layout class=\"org.apache.log4j.PatternLayout\">");
	    xmlParser
		.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
	    xmlParser.append("</layout>");
	    xmlParser.append("<param name=\"File\" value=\"" + accessLogPath
		+ "\"/>");
	    xmlParser.append("<param name=\"DatePattern\" value=\"'.'yyyy-MM-d\"/>");
	    // Each file appender passes exactly one level, so INFO goes to the access log, ERROR to
	    // the error log, and WARN or FATAL reach neither file.
	    xmlParser
		.append("<filter class=\"org.apache.log4j.varia.LevelRangeFilter\">");
	    xmlParser.append("<param name=\"LevelMin\" value=\"INFO\"/>");
	    xmlParser.append("<param name=\"LevelMax\" value=\"INFO\"/>");
	    xmlParser.append("</filter>");
	    xmlParser.append("</appender>");
	    xmlParser
		.append("<appender name=\"AError\" class=\"org.apache.log4j.DailyRollingFileAppender\">");
	    xmlParser.append("<layout class=\"org.apache.log4j.PatternLayout\">");
	    xmlParser
		.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
	    xmlParser.append("</layout>");
	    xmlParser.append("<param name=\"File\" value=\"" + errorLogPath
		+ "\"/>");
	    xmlParser.append("<param name=\"DatePattern\" value=\"'.'yyyy-MM-d\"/>");
	    xmlParser
		.append("<filter class=\"org.apache.log4j.varia.LevelRangeFilter\">");
	    xmlParser.append("<param name=\"LevelMin\" value=\"ERROR\"/>");
	    xmlParser.append("<param name=\"LevelMax\" value=\"ERROR\"/>");
	    xmlParser.append("</filter>");
	    xmlParser.append("</appender>");
	    xmlParser.append("<root>");
	    // The root passes everything, leaving the choice of levels to each appender's filter.
	    xmlParser.append("<priority value=\"ALL\"/>");
	    if (logLevel == 0) {
		xmlParser.append("<appender-ref ref=\"stdout\"/>");
	    }
	    if (logLevel == 1) {
		xmlParser.append("<appender-ref ref=\"Verbose\"/>");
	    }
	    xmlParser.append("<appender-ref ref=\"AInfo\"/>");
	    xmlParser.append("<appender-ref ref=\"AError\"/>");
	    xmlParser.append("</root>");
	    xmlParser.append("</log4j:configuration>");
	    Document doc 
		= db.parse(new ByteArrayInputStream(xmlParser
		    .toString().getBytes()));
	    DOMConfigurator.configure(doc.getDocumentElement());
	} catch (Exception e) {
	    // Failure is only printed; startup goes on without this logging configuration.
	    System.out.println("Init log configuration error: " + e);
	}
    }

    /**
     * Reuses the ID stored in etc/uuid when it reads back as exactly 36 characters; otherwise it
     * generates a random UUID and tries to store it. Either way it ends by creating serverConfig
     * with the chosen value.
     */
    public static void loadServerUuid() {
	File uuidFile = new File(uuidFilePath);
	RandomAccessFile afile = null;
	String uuidValue = "";
	try {
	    if (uuidFile.exists()) {
		afile = new RandomAccessFile(uuidFilePath, "r");
		// readUTF expects the two-byte length prefix that writeUTF produces, so a plain-text file
		// either fails to read or yields the wrong length and is regenerated.
		uuidValue = afile.readUTF();
		afile.close();
	    }
	    if (uuidValue.length() != uuidLength) {
		// Throwing here sends a missing or wrong-length value into the same regeneration path as a
		// read failure; for example a 35-character value is replaced.
		throw new Exception();
	    }
	} catch (Exception e) {
	    uuidValue = UUID.randomUUID().toString();
	    try {
		// A read that failed after opening leaves the file open, so it is closed before reopening
		// it for writing.
		if (afile != null) {
		    afile.close();
		}
		afile = new RandomAccessFile(uuidFilePath, "rw");
		afile.writeUTF(uuidValue);
		afile.close();
	    } catch (Exception e_) {
		;
	    }
	}
	serverConfig = new ServerSettings(uuidValue);
    }

    /**
     * Rank 6 is checked first and wins over any retry count; otherwise a retry count above 1
     * selects the pooled manager and anything else the plain registry.
     */
    public static void initSessionStore() {
	UserProfile2 user = editionChecker.getProfile();
	if (user.getRank() == 6) {
	    sessionStore = new RoomProvider();
	} else if (user.getRetryCount() > 1) {
	    sessionStore = new ChannelPoolManager();
	} else {
	    sessionStore = new SessionRegistry3();
	}
    }

    /**
     * Exact string match against the trimmed list entries; the incoming address is not trimmed or
     * normalized.
     */
    public static boolean isNoLimitIp(String remoteAddr) {
	return noLimitIpList.contains(remoteAddr);
    }

    public static boolean hasClient(String username) {
	return clientsByName.containsKey(username.toLowerCase());
    }

    /**
     * Prints the test URL only when serverConfig reports itself initialized; "*" as the public
     * host is shown as the resolved local address, and port 80 is left out, so host H with port
     * 8088 gives H followed by :8088.
     */
    public static void printStartupInfo() {
	System.out.println("123 Flash Chat Server has been Started!");
	if (serverConfig.isInitialized()) {
	    String ip = null;
	    if (serverConfig.getPublicHost().equals("*")) {
		ip = localHostAddress;
	    } else {
		ip = serverConfig.getPublicHost();
	    }
	    String testUrl = isWindows ? "http://" + ip
		: "http://<your_server_ip_address>";
	    if (serverConfig.getPublicPort() != 80) {
		testUrl += ":" + serverConfig.getPublicPort();
	    }
	    if (isWindows) {
		try {
		    String urlBlock = "[InternetShortcut]" 
			+ SystemInfo.LINE_SEPARATOR;
		    urlBlock += "URL=" + testUrl;
		    // On Windows, while firstrun exists and is writable, two shortcut files are written to
		    // the parent directory, the second pointing at the admin panel page under the same
		    // URL.
		    File firstRunFile = new File("firstrun");
		    if (firstRunFile.exists() && firstRunFile.canWrite()) {
			PrintWriter out = new PrintWriter(new FileOutputStream(".." + SystemInfo.FILE_SEPARATOR
			    + "standard.url", false));
			out.println(urlBlock);
			out.flush();
			out.close();
			out = new PrintWriter(new FileOutputStream(".." + SystemInfo.FILE_SEPARATOR
			    + "admin_panel.url", false));
			out.println(urlBlock + "/admin-panel.html");
			out.flush();
			out.close();
		    }
		} catch (Exception e) {
		    ;
		}
	    }
	    // Deleting firstrun ends first-run handling, so loadServerConfiguration must run before
	    // this for the system time zone to be captured on that run.
	    File firstRunFile = new File("firstrun");
	    if (firstRunFile.exists() && firstRunFile.canWrite()) {
		firstRunFile.delete();
	    }
	    System.out.println("You can open this url to test: " + testUrl);
	    if (!isWindows) {
		System.out.println("Replace <your_server_ip_address> with the real one");
	    }
	}
    }

    public static void removeClient(String username) {
	clientsByName.remove(username.toLowerCase());
    }

    /**
     * Rewrites every separator to the platform's kind, then removes one trailing separator; on a
     * slash system "web\root\" becomes "web/root". An empty string makes the substring call throw.
     */
    public static String normalizePath(String path) {
	String outValue = path;
	if (SystemInfo.FILE_SEPARATOR.equals("\\")) {
	    // In regex form "/" matches a slash, and the replacement "\\\\" produces one backslash,
	    // because replaceAll treats a backslash in the replacement as an escape.
	    outValue = outValue.replaceAll("/", "\\\\");
	} else {
	    outValue = outValue.replaceAll("\\\\", "/");
	}
	if (outValue.substring(outValue.length() - 1).equals(SystemInfo.FILE_SEPARATOR)) {
	    outValue = outValue.substring(0, outValue.length() - 1);
	}
	return outValue;
    }

    public static void setServerHandler(ProxoolConnectionPool serverHandler) {
	ServerBootstrap2.serverHandler = serverHandler;
    }

    public static void setEventBus(ConfigBus eventBus) {
	ServerBootstrap2.eventBus = eventBus;
    }
}
