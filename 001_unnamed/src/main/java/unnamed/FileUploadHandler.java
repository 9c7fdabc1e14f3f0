package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * Base for handlers serving data files. It provides file-name checks and data directory setup.
 */
public abstract class FileUploadHandler implements MessageHandler2 {
    protected static final Logger logger = Logger.getLogger(FileUploadHandler.class);
    protected ImageEncoder imageEncoder = new ImageEncoder();

    /** The directory the uploads go to. */
    protected final String uploadPath;
    private final HttpRouter parser;
    private final RequestFilter filter;

    /**
     * The directory is checked or created here; if that fails, the handler is not built.
     */
    public FileUploadHandler(HttpRouter parser, RequestFilter filter, String path) {
        this.parser = parser;
        this.filter = filter;
        this.uploadPath = path;
        ensureDataDirectory(path);
    }

    /** Whether uploads are open for the request's group. */
    protected abstract boolean handleQuery(QueryStringDecoder decoder);

    /** Whether the group's settings accept this file. */
    protected abstract boolean isAcceptedType(QueryStringDecoder decoder, Outcome outcome);

    /** The file the upload is stored in. */
    protected abstract String resolveTargetPath(QueryStringDecoder decoder, Outcome outcome);

    /**
     * Stores the uploaded bytes as they came.
     */
    protected void writeUploadedFile(HttpRequest request, QueryStringDecoder decoder, Outcome outcome) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(resolveTargetPath(decoder, outcome));
            out.write(outcome.getValue().toString().getBytes("ISO-8859-1"));
        } catch (Exception e) {
            throw sneakyThrow(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Stores the file of an upload request: 403 when uploads are closed or the file is refused,
     * 400 when the request cannot be read, else a redirect to the "redirect" field or 200.
     */
    @Override
    public void handle(Connection2 connection, Object message) {
        HttpConnection conn = (HttpConnection) connection;
        HttpRequest request = (HttpRequest) message;
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        try {
            QueryStringDecoder decoder = new QueryStringDecoder(request.getUri());
            if (!handleQuery(decoder)) {
                response.setStatus(HttpResponseStatus.FORBIDDEN);
            } else {
                Outcome outcome = this.parser.routeRequest(request, decoder);
                if (outcome == null || outcome.getError() != null || outcome.getValue() == null) {
                    response.setStatus(HttpResponseStatus.BAD_REQUEST);
                } else if (!isValidFileName(outcome.getKey()) || !this.filter.accept(outcome) || !isAcceptedType(decoder, outcome)) {
                    response.setStatus(HttpResponseStatus.FORBIDDEN);
                } else {
                    writeUploadedFile(request, decoder, outcome);
                    if (outcome.getText() != null && outcome.getText().length() > 0) {
                        response.setStatus(HttpResponseStatus.FOUND);
                        response.headers().set(HttpHeaders.Names.LOCATION, outcome.getText());
                    }
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Upload error [" + conn.getRemoteSocketAddress() + "] -- " + e, 2));
            response.setStatus(HttpResponseStatus.INTERNAL_SERVER_ERROR);
        }
        HttpHeaders.setContentLength(response, 0);
        conn.write(response, !HttpHeaders.isKeepAlive(request));
    }

    /**
     * Accepts only a non-blank name with no "..", no path separators, and none of : * ? " < > |.
     * Example: "a.txt" passes, while "../a" and "a..b" fail.
     */
    protected static boolean isValidFileName(String ch) {
        if (ch == null) {
            return false;
        } else {
            try {
                if (ch.length() == 0) {
                    return false;
                }

                if (ch.trim().length() == 0) {
                    return false;
                }

                if (ch.indexOf("..") >= 0) {
                    return false;
                }

                if (ch.indexOf("\\") >= 0) {
                    return false;
                }

                if (ch.indexOf("/") >= 0) {
                    return false;
                }

                if (ch.indexOf(":") >= 0) {
                    return false;
                }

                if (ch.indexOf("*") >= 0) {
                    return false;
                }

                if (ch.indexOf("?") >= 0) {
                    return false;
                }

                if (ch.indexOf("\"") >= 0) {
                    return false;
                }

                if (ch.indexOf("<") >= 0) {
                    return false;
                }

                if (ch.indexOf(">") >= 0) {
                    return false;
                }

                if (ch.indexOf("|") >= 0) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    protected static void makeDirectory(String dataDir) {
        ensureDataDirectory(dataDir);
    }

    protected static void ensureDataDirectory(String dataDir) {
        try {
            File dir = new File(dataDir);
            if (dir.exists()) {
                boolean canRead = dir.canRead();
                boolean canWrite = dir.canWrite();
                // Checked first so that one combined message is logged instead of two.
                if (!canRead && !canWrite) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Data path: " + dataDir + " can\'t read and write", 2));
                    throw new Exception();
                }

                if (!canRead) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Data path: " + dataDir + " can\'t read", 2));
                    throw new Exception();
                }

                if (!canWrite) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Data path: " + dataDir + " can\'t write", 2));
                    throw new Exception();
                }
            } else {
                if (!dir.mkdir()) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Data path: " + dataDir + " can\'t create", 2));
                    throw new Exception();
                }

                File indexFile = new File(dataDir + File.separator + "index.html");
                // createNewFile returns false if the file already exists, which also counts as
                // failure here.
                if (!indexFile.createNewFile()) {
                    LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Can not create index.html file", 2));
                    throw new Exception();
                }
            }

        } catch (Exception e) {
            // The thrown Exceptions carry no message, so the logged line is the only detail.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
