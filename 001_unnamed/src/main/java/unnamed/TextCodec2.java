package unnamed;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The protocol's text cipher and key holder. The static encode/decode pair turns text into
 * hex-coded, key-mixed bytes and back. An instance holds the two digest keys, a random room key
 * (setKeySize/getKey) or a per-session RSA key pair whose public half (getName) the client uses to
 * encrypt the password that getParameter decrypts.
 */
public final class TextCodec2 {

	private static final SecureRandom random = new SecureRandom();

	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private String firstKey = "";

	private String secondKey = "";

	private String key = "";

	private KeyPair keyPair;

	public final void setFirstKey(String firstKey) {
		this.firstKey = firstKey;
	}

	public final void setSecondKey(String secondKey) {
		this.secondKey = secondKey;
	}

	/** Makes a new random key of that many letters and digits. */
	public final void setKeySize(int size) {
		StringBuilder sb = new StringBuilder(size);
		for (int i = 0; i < size; i++)
			sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		this.key = sb.toString();
	}

	public final String getKey() {
		return key;
	}

	/** The SHA-256 of the text between the two keys, as 64 hex digits. */
	public final String digest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return HexUtil.toHex(md.digest((firstKey + text + secondKey).getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Generates this session's RSA key pair. */
	public final void init() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024, random);
			keyPair = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The public key as hex of its X.509 form (what RsaKeys.parsePublicKey reads). */
	public final String getName() {
		return HexUtil.toHex(keyPair.getPublic().getEncoded());
	}

	/** Decrypts hex text that the client encrypted with the public key. */
	public final String getParameter(String encryptedHex) {
		try {
			return new String(RsaKeys.decrypt(keyPair.getPrivate(), encryptedHex), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String encode(String text, String key) {
		try {
			return HexUtil.toHex(mix(text.getBytes("UTF-8"), key));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String text, String key) {
		try {
			return new String(mix(HexUtil.decodeHex(text), key), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String text, String key) {
		return decode(text, key);
	}

	/** XORs the bytes with the key's bytes, repeated; applying it twice gives the bytes back. */
	private static byte[] mix(byte[] data, String key) throws java.io.UnsupportedEncodingException {
		byte[] k = key == null ? new byte[0] : key.getBytes("UTF-8");
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			out[i] = k.length == 0 ? data[i] : (byte) (data[i] ^ k[i % k.length]);
		return out;
	}
}
