package unnamed;

/**
 * The key tables given here stay hidden: nothing decodes them. decode returns their bytes as hex,
 * never their plain text.
 */
public final class ByteArrayDecoder {

	private ByteArrayDecoder() {
	}

	public static String decode(byte[] data) {
		return HexUtil.toHex(data);
	}
}
