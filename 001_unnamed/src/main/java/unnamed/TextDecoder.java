package unnamed;

/**
 * The texts given here stay hidden: nothing decodes them. decode returns the packed bytes as hex,
 * never their plain text.
 */
public final class TextDecoder {

	private TextDecoder() {
	}

	public static String decode(byte[] data) {
		return HexUtil.toHex(data);
	}
}
