package unnamed;

import java.net.URLConnection;

import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;
import org.jboss.netty.util.CharsetUtil;

/**
 * Helpers of the HTTP handlers: request parameters, the handler path of a URI and the headers of
 * a generated file.
 */
public final class HttpUtils {

	private HttpUtils() {
	}

	/**
	 * The parameters of a request: those of the URI, or for a POST those of the body when it reads
	 * as a query string (an upload's bytes need not).
	 */
	public static QueryStringDecoder parseQuery(HttpRequest request) {
		if (HttpMethod.POST.equals(request.getMethod()) && request.getContent().readable()) {
			QueryStringDecoder body = new QueryStringDecoder("?" + request.getContent().toString(CharsetUtil.UTF_8));
			try {
				body.getParameters();
				return body;
			} catch (IllegalArgumentException notAQuery) {
			}
		}
		return new QueryStringDecoder(request.getUri());
	}

	public static QueryStringDecoder decodeQuery(HttpRequest request) {
		return parseQuery(request);
	}

	/**
	 * The name a handler is registered under: the last segment of the URI path, without the query.
	 */
	public static String getPath(String uri) {
		int end = uri.indexOf('?');
		String path = end < 0 ? uri : uri.substring(0, end);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Sets the content type of a file from its extension: the JDK's file name map, else text/plain;
	 * text types are sent as UTF-8.
	 */
	public static void setFileName(HttpResponse response, String fileName) {
		String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
		if (fileName.endsWith(".js"))
			type = "text/javascript";
		else if (fileName.endsWith(".xml"))
			type = "text/xml";
		else if (fileName.endsWith(".swf"))
			type = "application/x-shockwave-flash";
		else if (type == null)
			type = "text/plain";
		response.headers().set(HttpHeaders.Names.CONTENT_TYPE, type.startsWith("text/") ? type + "; charset=UTF-8" : type);
	}
}
