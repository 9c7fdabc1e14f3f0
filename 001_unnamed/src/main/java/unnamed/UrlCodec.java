package unnamed;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class UrlCodec
{
	/**
	 * URL decode.
	 * 
	 * @param data data to decode
	 * 
	 * @param encoding character encoding
	 * 
	 * @return decoded data
	 */
	public static String urlDecode(String data, String encoding)
	{
		String result = "";

		try
		{
			result = URLDecoder.decode(data, encoding);
		}
		catch (Exception e)
		{
			result = "";
		}

		return result;
	}

	/**
	 * URL encode.
	 * 
	 * @param data data to encode
	 * 
	 * @param encoding character encoding
	 * 
	 * @return encoded data
	 */
	public static String urlEncode(String data, String encoding)
	{
		String result = "";

		try
		{
			result = URLEncoder.encode(data, encoding);
			result = result.replaceAll("\\+", "%20");
		}
		catch (Exception e)
		{
			result = "";
		}

		return result;
	}
}
