package unnamed;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.DefaultFileRegion;
import org.jboss.netty.channel.FileRegion;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

/**
 * Serves the files of the document root (a directory gives its index.html) to the hosts of the
 * file-allow-access list, or to every host while the list is empty.
 */
public final class StaticFileHandler implements MessageHandler2 {

	private final File root;

	private static final String WELCOME_FILE = "index.html";

	private final HostAllowList allowList;

	public StaticFileHandler(String documentRoot, HostAllowList allowList) throws java.io.IOException {
		this.root = new File(documentRoot).getCanonicalFile();
		this.allowList = allowList;
	}

	@Override
	public final void handle(Connection2 connection, Object message) {
		HttpConnection conn = (HttpConnection) connection;
		HttpRequest request = (HttpRequest) message;
		if (request.getMethod() != HttpMethod.GET && request.getMethod() != HttpMethod.HEAD) {
			reply(conn, HttpResponseStatus.METHOD_NOT_ALLOWED);
			return;
		}
		if (this.allowList != null && this.allowList.iterateHosts().hasNext() && !this.allowList.matchesAddress(conn)) {
			reply(conn, HttpResponseStatus.FORBIDDEN);
			return;
		}
		File file = resolve(request.getUri());
		if (file == null) {
			reply(conn, HttpResponseStatus.FORBIDDEN);
			return;
		}
		if (file.isDirectory()) {
			file = new File(file, WELCOME_FILE);
		}
		RandomAccessFile raf;
		try {
			if (!file.isFile() || file.isHidden()) {
				throw new java.io.FileNotFoundException();
			}
			raf = new RandomAccessFile(file, "r");
		} catch (Exception e) {
			reply(conn, HttpResponseStatus.NOT_FOUND);
			return;
		}
		try {
			long length = raf.length();
			HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
			HttpUtils.setFileName(response, file.getName());
			HttpHeaders.setContentLength(response, length);
			boolean keepAlive = HttpHeaders.isKeepAlive(request);
			if (request.getMethod() == HttpMethod.HEAD) {
				raf.close();
				conn.write(response, !keepAlive);
				return;
			}
			conn.write(response, false);
			FileRegion region = new DefaultFileRegion(raf.getChannel(), 0, length);
			ChannelFuture future = conn.getChannel().write(region);
			future.addListener(new ReleaseFileRegionListener(this, region));
			if (!keepAlive) {
				future.addListener(ChannelFutureListener.CLOSE);
			}
		} catch (Exception e) {
			conn.close();
		}
	}

	/**
	 * The file of the URI path, or null if it leaves the document root.
	 */
	private File resolve(String uri) {
		String path = uri;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		try {
			path = URLDecoder.decode(path, "UTF-8");
			File file = new File(this.root, path.replace('/', File.separatorChar)).getCanonicalFile();
			if (!file.equals(this.root) && !file.getPath().startsWith(this.root.getPath() + File.separator)) {
				return null;
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	private static void reply(HttpConnection conn, HttpResponseStatus status) {
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
		HttpHeaders.setContentLength(response, 0);
		conn.write(response, true);
	}
}
