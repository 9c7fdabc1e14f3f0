/*
 * Extracts an uploaded file from a multipart HTTP body into an Outcome of file name, content and
 * redirect target. routeRequest splits the body into CRLF lines and treats the first line as the
 * boundary. It takes the name from a filename=" header and collects the lines after Content-Type
 * up to the next line starting with the boundary. Query parameters fn and redirect override the
 * name and give the target, and baseName strips any path. Any exception returns an Outcome holding
 * only that exception.
 */
package unnamed;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * Parses a multipart upload and filters out the information about the file,
 * returning a {@link Outcome} object that contains the file name, the file
 * content and the redirect target.
 *
 */
public final class MultipartUploadParser implements HttpRouter
{
	private final static Charset	ISO_8859_1	= Charset.forName("ISO-8859-1");

	@Override
	public final Outcome routeRequest(HttpRequest httpRequest, QueryStringDecoder queryDecoder)
	{
		try
		{
			String file = "", fileName = "";
			StringBuffer content = new StringBuffer();
			ChannelBuffer buffer = httpRequest.getContent();
			// ISO-8859-1 maps every byte to exactly one char, so the content string keeps each raw
			// byte value.
			CharBuffer charBuffer = ISO_8859_1.decode(buffer.toByteBuffer());
			String request = charBuffer.toString();
			String[] data = request.split("\r\n");
			for (int i = 0; i < data.length; i++)
			{
				if (i == 0)
				{
					file = data[i];
				}
				String line = data[i];
				int pos = line.indexOf("filename=\"");
				if (pos != -1)
				{
					// The offset 10 is the length of filename=" and the dropped last char is the
					// closing quote, so filename="a.txt" gives a.txt.
					String fn = line.substring(pos + 10, line.length() - 1);
					try
					{
						fileName = new String(fn.getBytes("ISO-8859-1"), "utf-8");
					}
					catch (Exception e)
					{
						fileName = fn;
					}
				}
				if (line.startsWith("Content-Type:"))
				{
					i += 2;
					while ((i < data.length) && !data[i].startsWith(file))
					{
						content.append(data[i]);
						content.append("\r\n");
						i++;
					}
					// the CRLF before the closing boundary belongs to the boundary, not to the file
					content.setLength(Math.max(0, content.length() - 2));
				}
			}
			String fnParam = "";
			if (queryDecoder.getParameters().get("fn") != null)
				fnParam = ((List<String>) queryDecoder.getParameters().get("fn")).get(0).toString();
			if (fnParam.length() > 0)
			{
				fileName = fnParam;
			}
			fileName = baseName(fileName);
			String redirect = "";
			if (queryDecoder.getParameters().get("redirect") != null)
				redirect = ((List<String>) queryDecoder.getParameters().get("redirect")).get(0).toString();
			return new Outcome(fileName, content.toString(), redirect, null);
		}
		catch (Exception e)
		{
			return new Outcome(null, null, null, e);
		}
	}

	private static String baseName(String name)
	{
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = cut >= 0 ? name.substring(cut + 1) : name;
		if (base.equals(".") || base.equals(".."))
			return "";
		return base;
	}
}
