/*
 * Holds JVM system properties read once when the class loads, plus a public, changeable default
 * level that starts at 3.
 */
package unnamed;

public final class SystemInfo {
    public static final String FILE_SEPARATOR = System
        .getProperty("file.separator");
    public static final String LINE_SEPARATOR = System
        .getProperty("line.separator");
    public final static String JAVA_HOME = System
        .getProperty("java.home");
    public static final String CLASS_PATH = System
        .getProperty("java.class.path");
    public static int defaultLevel = 3;
}
