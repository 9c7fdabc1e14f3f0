package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes passwords and keys as the lower-case hex MD5 of their UTF-8 bytes. Callers compare the
 * hash case-insensitively. decode() reads back the member addresses that StringSwapper encoded.
 */
public final class Md5Hasher {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public final String md5(String text) {
		return encode(text, "UTF-8");
	}

	public final String encode(String text) {
		return md5(text);
	}

	public final String hash(String text) {
		return md5(text);
	}

	public final String digest(String text) {
		return md5(text);
	}

	public final String encode(String text, String charset) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(text.getBytes(charset));
			char[] out = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public final String decode(String text) {
		return new StringSwapper(text).swapHalves().reverse().getText();
	}
}
