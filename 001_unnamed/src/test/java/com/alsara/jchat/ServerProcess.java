package com.alsara.jchat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * A chat server in its own JVM, in a fresh working directory holding a copy of etc/ with free
 * ports of this machine, so that tests talk to it as a client would.
 */
final class ServerProcess implements AutoCloseable {

    final Path dir;
    final int tcpPort;
    final int httpPort;
    private final Process process;

    /** Edits the copied files of a server's working directory before it starts. */
    interface Setup {
        void prepare(ServerProcess server) throws IOException;
    }

    ServerProcess(String mainClass, String... args) throws IOException {
        this(server -> { }, mainClass, args);
    }

    ServerProcess(Setup setup, String mainClass, String... args) throws IOException {
        dir = Files.createTempDirectory("chat-server");
        tcpPort = freePort();
        httpPort = freePort();
        int dbPort = freePort();
        try (Stream<Path> files = Files.walk(Path.of("etc"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = dir.resolve(from.toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        replace("etc/fcserver.xml", "\"51127\"", "\"" + tcpPort + "\"", "\"35555\"", "\"" + httpPort + "\"",
                "\"9001\"", "\"" + dbPort + "\"");
        replace("etc/DefaultDB.xml", ":9001/", ":" + dbPort + "/");
        // the group's server APIs and pages answer this machine
        replace("etc/groups/default/server.xml", "<allow-access-from/>", "<allow-access-from><ip>127.0.0.1</ip></allow-access-from>");
        setup.prepare(this);
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", classPath, mainClass));
        command.addAll(List.of(args));
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("console.log").toFile()).start();
    }

    /** Replaces each first string of the pairs by the second in a file of the working directory. */
    void replace(String file, String... pairs) throws IOException {
        Path path = dir.resolve(file);
        String text = Files.readString(path);
        for (int i = 0; i < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(path, text);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    Process process() {
        return process;
    }

    String console() throws IOException {
        return Files.readString(dir.resolve("console.log"));
    }

    /**
     * Waits until the TCP port takes connections and the default group has started (its room list
     * is found); fails with the console when the server stops first.
     */
    void awaitListening(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!process.isAlive()) {
                throw new IllegalStateException("server stopped:\n" + console());
            }
            try (Socket socket = new Socket("127.0.0.1", tcpPort)) {
                if (!get("/rooms.xml?group=default").startsWith("404")) {
                    return;
                }
            } catch (IOException notYet) {
                // not listening yet
            }
            Thread.sleep(250);
        }
        throw new IllegalStateException("server not listening:\n" + console());
    }

    /** A client connection: one XML message per NUL byte each way. */
    Client connect() throws IOException {
        return new Client(new Socket("127.0.0.1", tcpPort));
    }

    String get(String pathAndQuery) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + pathAndQuery).openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(10000);
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            return http.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Override
    public void close() throws Exception {
        process.destroyForcibly().waitFor();
    }

    /** The MariaDB server that .ci/run starts on the port it passes as mariadb.port (user chat, password chat). */
    static final String MARIADB = "127.0.0.1:" + System.getProperty("mariadb.port");

    /**
     * A new database of that server, after the given statements ran in it; the test is skipped
     * where no MariaDB was started (mvn test without .ci/run).
     */
    static String mariadbDatabase(String... statements) throws java.sql.SQLException {
        org.junit.jupiter.api.Assumptions.assumeTrue(System.getProperty("mariadb.port") != null, "no MariaDB: .ci/run starts one");
        String name = "chat" + System.nanoTime();
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://" + MARIADB + "/", "chat", "chat");
                java.sql.Statement s = c.createStatement()) {
            s.execute("create database " + name);
            s.execute("use " + name);
            for (String sql : statements) {
                s.execute(sql);
            }
        }
        return name;
    }

    /** Points a copied Mysql.xml at a database of the MariaDB server. */
    void mysql(String file, String database) throws IOException {
        replace(file, "127.0.0.1:3306", MARIADB, "<database-name>flashchat<", "<database-name>" + database + "<");
    }

    /** A user group of server.xml with every permission set to on ("On") or off ("Off"). */
    static String userGroup(String name, String on) {
        StringBuilder permission = new StringBuilder("<user-group name=\"" + name + "\"><user-permission");
        for (String flag : new String[] {"enableLicenseInfo", "enableCodeGenerator", "enableBasicSettings", "enableRoomSettings",
                "enableSystemSettings", "enableUserManagement", "enableModuleSettings", "enableSystemMangement",
                "enableGameSetting", "enableIntegrate123LiveHelp", "enableAffiliate", "enableSubmitTicket",
                "enableFamilySoftware", "enableMonitorPanel", "enableVirtualCurrency"}) {
            permission.append(' ').append(flag).append("=\"").append(on).append('"');
        }
        return permission + " participateRoomsLimit=\"0\"/></user-group>";
    }

    static final class Client implements AutoCloseable {
        private final Socket socket;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(10000);
        }

        void send(String xml) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.write(0);
            out.flush();
        }

        /** The next message the server sends. */
        String receive() throws IOException {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            for (int b = in.read(); b != 0; b = in.read()) {
                if (b < 0) {
                    throw new IOException("closed after: " + message.toString(StandardCharsets.UTF_8));
                }
                message.write(b);
            }
            return message.toString(StandardCharsets.UTF_8);
        }

        /** The next message whose element name is the given one, skipping others. */
        String receive(String name) throws IOException {
            for (;;) {
                String message = receive();
                if (message.startsWith("<" + name + " ") || message.startsWith("<" + name + ">")
                        || message.startsWith("<" + name + "/")) {
                    return message;
                }
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
