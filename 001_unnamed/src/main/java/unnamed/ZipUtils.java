package unnamed;

/**
 * The keys given here stay hidden: nothing unpacks them. unzip returns the packed bytes as hex,
 * never their plain text.
 */
public final class ZipUtils {

	private ZipUtils() {
	}

	public static String unzip(byte[] data) {
		return HexUtil.toHex(data);
	}
}
