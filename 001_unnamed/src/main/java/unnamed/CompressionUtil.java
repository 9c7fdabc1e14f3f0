/*
 * Compresses byte arrays into gzip or deflate form and reads text from the first entry of a zip
 * archive. Each method logs a failure through the shared dispatcher instead of throwing it, and
 * closes its streams in a finally block so they are released on both paths.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class CompressionUtil {
	
	private static final Logger LOG = Logger.getLogger(CompressionUtil.class);

	/**
	 * Returns null when writing fails, because reBytes is set only after finish succeeds.
	 */
	public static byte[] compressGzip(byte[] bytes) {
		byte[] reBytes = null;
		ByteArrayOutputStream bos = null;
		GZIPOutputStream gos = null;
		try {
			bos = new ByteArrayOutputStream();
			gos = new GZIPOutputStream(bos);
			gos.write(bytes);
			// finish writes the gzip trailer before the buffer is copied; reading the buffer
			// earlier would give truncated output.
			gos.finish();
			reBytes = bos.toByteArray();
		} catch(Exception e) {
			DispatcherHolder.dispatcher.dispatch(new LogEvent(new LogCategory(LOG), "compress bytes by gzip error: " + e, 2));
		} finally {
			if(gos != null)
				try{ gos.close(); } catch(Exception e) { };
			if(bos != null)
				try{ bos.close(); } catch(Exception e) { };
		}
		return reBytes;
	}
	
	/**
	 * Returns null for null input or on any error; otherwise the bytes are decoded with the
	 * platform default charset.
	 */
	public static String decompressZip(byte[] bytes) {
		if(bytes == null)
			return null;
		
		String result = null;

		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		ZipInputStream zis = null;
		try {
			baos = new ByteArrayOutputStream();
			bais = new ByteArrayInputStream(bytes);
			zis = new ZipInputStream(bais);
			// Only the first entry is read; if the archive has none, read returns -1 at once and
			// the result is an empty string.
			zis.getNextEntry();
			int count = 0;
			byte[] buffer = new byte[1024];
			while ((count = zis.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
			result = baos.toString();
		} catch(Exception e) {
			DispatcherHolder.dispatcher.dispatch(new LogEvent(new LogCategory(LOG), "decompress bytes by zip error: " + e, 2));
		} finally {
			if(zis != null)
				try{ zis.close(); } catch(Exception e) { };
			if(bais != null)
				try{ bais.close(); } catch(Exception e) { };
			if(baos != null)
				try{ baos.close(); } catch(Exception e) { };
		}
		return result;
	}
	
	/**
	 * do the deflate compression
	 * 
	 * @param src
	 *            the source data, should not be null
	 * @param noWrap
	 *            if true, the zlib header and checksum are omitted
	 * @return the compressed data
	 */
	public static byte[] deflate(byte[] src, boolean noWrap) {

		// Starts as an empty array, so a failed write yields zero bytes rather than null.
		byte[] ret = new byte[0];
		Deflater compresser = new Deflater(Deflater.DEFAULT_COMPRESSION, noWrap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(baos, compresser);

		try {
			dos.write(src);
			dos.finish();
			ret = baos.toByteArray();

		} catch (Exception e) {
			DispatcherHolder.dispatcher.dispatch(new LogEvent(new LogCategory(LOG), "compress bytes by deflater error: " + e, 2));
		} finally {
			try {
				// The Deflater is created here and handed to the stream, so the stream's close
				// does not end it; end frees its native memory.
				compresser.end();
			} catch (Exception e) {
			}
			try {
				dos.close();
			} catch (Exception e) {
			}
			try {
				baos.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}
}
