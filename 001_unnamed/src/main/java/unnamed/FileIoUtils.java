/*
 * Static helpers for UTF-8 text files and stream copies. readFileAsString returns the file's
 * non-empty lines joined together, each optionally followed by CRLF, and returns an empty string
 * on any failure. copyStreamToFile creates missing parent directories before writing, and
 * writeFile does the same through ensureWritableDirectory, which also checks read and write
 * access. writeFile and ensureWritableDirectory rethrow failures unchecked through sneakyThrow,
 * while copyStreamToFile discards copy errors. Each method closes the streams it uses in a finally
 * block.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;

public final class FileIoUtils {

    private static final Charset UTF8;

    static {
        // the separator value is read but not kept
        System.getProperty("file.separator");
        // One shared UTF-8 charset is used for every reader that readFileAsString builds.
        UTF8 = Charset.forName("UTF-8");
    }

    public static String readFileAsString(File file, boolean newLine) {
        InputStreamReader reader = null;
        LineNumberReader lineReader = null;
        String result;
        try {
            reader = new InputStreamReader(new FileInputStream(file), UTF8);
            StringBuffer buffer = new StringBuffer();
            String line = null;

            lineReader = new LineNumberReader(reader);
            while ((line = lineReader.readLine()) != null) {
                // Blank lines are dropped. A file with lines "a", "" and "b" gives "a\r\nb\r\n"
                // with newLine true and "ab" with newLine false.
                if (!line.equals("")) {
                    buffer.append(line);
                    if (newLine) {
                        buffer.append("\r\n");
                    }
                }
            }
            result = buffer.toString();
        } catch (Exception exception) {
            // Any failure, including a missing file, yields an empty string, so an empty file and
            // an unreadable one look the same to the caller.
            result = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException error) {
                }
            }
            if (lineReader != null) {
                try {
                    lineReader.close();
                } catch (IOException error) {
                }
            }
        }
        return result;
    }

    public static void copyStreamToFile(InputStream stream, String path) {
        File file = new File(path);
        File parentFolder = file.getParentFile();
        if (parentFolder != null && !parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        BufferedOutputStream buffer = null;
        try {
            buffer = new BufferedOutputStream(new FileOutputStream(file));
            // Copies in chunks of 8096 bytes until read returns -1 at end of stream.
            byte[] data = new byte[8096];
            int length = 0;
            while ((length = stream.read(data)) != -1) {
                buffer.write(data, 0, length);
            }
        } catch (Exception exception) {
        } finally {
            // The caller's input stream is closed here as well, so it cannot be reused after the
            // call.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException error) {
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException error1) {
                }
            }
        }
    }

    public static void writeStringToFile(String path, String text) {
        File file = new File(path);
        writeFile(file, text);
    }

    public static void writeFile(File file, String text) {
        try {
            // The text is encoded before the file is touched, so an encoding failure leaves the
            // file unchanged.
            byte[] data = text.getBytes("UTF-8");

            BufferedOutputStream buffer = null;
            try {
                if (!file.exists()) {
                    if (file.getParent() != null) {
                        ensureWritableDirectory(file.getParent());
                    }
                    file.createNewFile();
                }

                // The file is opened with append false, so any existing content is replaced by the
                // new text.
                FileOutputStream stream = new FileOutputStream(file, false);
                buffer = new BufferedOutputStream(stream);
                buffer.write(data);
            } catch (Exception exception) {
                throw exception;
            } finally {
                if (buffer != null) {
                    buffer.close();
                }
            }
        } catch (Throwable error) {
            // A checked IOException escapes without a throws clause. A caller who wants to catch
            // it must catch Exception or Throwable, because the compiler rejects a catch of a
            // checked type the call does not declare.
            throw sneakyThrow(error);
        }
    }

    /**
     * Returns normally when the path exists and is both readable and writable, or when it is
     * missing and mkdirs creates it. Otherwise it throws with a message naming which check failed.
     */
    public static void ensureWritableDirectory(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                boolean canRead = file.canRead();
                boolean canWrite = file.canWrite();
                if (!canRead && !canWrite) {
                    throw new Exception(new StringBuilder("Data path: ").append(path).append(" can't read and write").toString());
                }
                if (!canRead) {
                    throw new Exception(new StringBuilder("Data path: ").append(path).append(" can't read").toString());
                }
                if (!canWrite) {
                    throw new Exception(new StringBuilder("Data path: ").append(path).append(" can't write").toString());
                }
            } else if (!file.mkdirs()) {
                throw new Exception(new StringBuilder("Data path: ").append(path).append(" can't create").toString());
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so at runtime the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
