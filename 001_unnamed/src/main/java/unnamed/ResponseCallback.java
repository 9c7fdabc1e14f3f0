package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * 
 * The Response Callback interface which handles any errors and decodes responses
 */
public interface ResponseCallback {
    void onError(ConnectionInfo2 connection, Exception exception);

    /**
     * Implementations may throw UnsupportedEncodingException, so callers must handle it.
     */
    ConnectionInfo2 decode(byte[] rawData, String pattern, String originalPattern,
            ConnectionInfo2 connection) throws UnsupportedEncodingException;
}
