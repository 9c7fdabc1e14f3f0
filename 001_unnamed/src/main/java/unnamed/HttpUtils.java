package unnamed;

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
	 * The parameters of a request: those of the URI, or for a POST those of the body.
	 */
	public static QueryStringDecoder parseQuery(HttpRequest request) {
		if (HttpMethod.POST.equals(request.getMethod()) && request.getContent().readable())
			return new QueryStringDecoder("?" + request.getContent().toString(CharsetUtil.UTF_8));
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
	 * Sets the content type of a generated file from its extension.
	 */
	public static void setFileName(HttpResponse response, String fileName) {
		String type = "text/plain";
		if (fileName.endsWith(".js"))
			type = "text/javascript";
		else if (fileName.endsWith(".xml"))
			type = "text/xml";
		response.headers().set(HttpHeaders.Names.CONTENT_TYPE, type + "; charset=UTF-8");
	}
}
