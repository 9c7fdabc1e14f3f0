package unnamed;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.DefaultFileRegion;
import org.jboss.netty.channel.FileRegion;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * Serves the stored file of an upload command: GET ...?g=group&fn=name gives
 * path/group/name, or 404.
 */
public abstract class AbstractFileServeHandler implements MessageHandler2 {

	private final String path;

	public AbstractFileServeHandler(String path) {
		this.path = path;
	}

	@Override
	public void handle(Connection2 connection, Object message) {
		HttpConnection conn = (HttpConnection) connection;
		HttpRequest request = (HttpRequest) message;
		QueryStringDecoder decoder = new QueryStringDecoder(request.getUri());
		String group = first(decoder, "g");
		String name = first(decoder, "fn");
		File file = null;
		if (group != null && name != null && FileUploadHandler.isValidFileName(group) && FileUploadHandler.isValidFileName(name)) {
			file = new File(this.path + SystemInfo.FILE_SEPARATOR + group + SystemInfo.FILE_SEPARATOR + name);
		}
		RandomAccessFile raf = null;
		try {
			if (file == null || !file.isFile()) {
				throw new java.io.FileNotFoundException();
			}
			raf = new RandomAccessFile(file, "r");
		} catch (Exception e) {
			HttpResponse notFound = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND);
			HttpHeaders.setContentLength(notFound, 0);
			conn.write(notFound, true);
			return;
		}
		try {
			long length = raf.length();
			HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
			HttpUtils.setFileName(response, name);
			HttpHeaders.setContentLength(response, length);
			conn.write(response, false);
			FileRegion region = new DefaultFileRegion(raf.getChannel(), 0, length);
			ChannelFuture future = conn.getChannel().write(region);
			future.addListener(new FileRegionCloser(this, region));
			if (!HttpHeaders.isKeepAlive(request)) {
				future.addListener(ChannelFutureListener.CLOSE);
			}
		} catch (Exception e) {
			conn.close();
		}
	}

	private static String first(QueryStringDecoder decoder, String key) {
		List<String> values = decoder.getParameters().get(key);
		return values == null || values.isEmpty() ? null : values.get(0).trim();
	}
}
