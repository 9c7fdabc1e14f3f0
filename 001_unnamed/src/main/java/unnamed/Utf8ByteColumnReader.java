/*
 * Reads a column value through getString and encodes it as UTF-8, so the bytes come from the
 * driver's decoded text rather than the raw stored bytes.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Utf8ByteColumnReader extends ChatLogQuery {

	public Utf8ByteColumnReader(ProxoolConnectionPool ppool) {
		super(ppool);
		
	}
	
	@Override
	protected final byte[] readBytes(ResultSet rs, String columnName) throws UnsupportedEncodingException, SQLException {
		return rs.getString(columnName).getBytes("UTF-8");
	}

}
