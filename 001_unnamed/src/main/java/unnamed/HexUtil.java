package unnamed;

/**
 * Hexadecimal text to bytes and back, two digits per byte.
 */
public final class HexUtil {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private HexUtil() {
	}

	public static byte[] decodeHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	public static String toHex(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
			hex[2 * i + 1] = DIGITS[bytes[i] & 0xf];
		}
		return new String(hex);
	}
}
