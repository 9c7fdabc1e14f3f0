package unnamed;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaKeys
{
	public static PublicKey parsePublicKey(String key)
	{
		try
		{
			byte[] bytes_key = HexUtil.decodeHex(key);

			X509EncodedKeySpec key_spec = new X509EncodedKeySpec(bytes_key);

			KeyFactory key_factory = KeyFactory.getInstance("RSA");

			PublicKey pk = key_factory.generatePublic(key_spec);

			return pk;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * create RSA cipher object for decryption.
	 * 
	 * @param mode cipher mode, not used; the cipher is always set up for decryption
	 * @param key RSA key
	 * 
	 * @return RSA cipher object
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 * @throws NoSuchPaddingException 
	 */
	public static Cipher createDecryptCipher(int mode, Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		Cipher rsa_cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		rsa_cipher.init(Cipher.DECRYPT_MODE, key);

		return rsa_cipher;
	}

	/**
	 * decrypt the encrypted data.
	 * 
	 * @param privateKey private key
	 * @param data encrypted data in hex format
	 * 
	 * @return decrypted data
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchPaddingException 
	 */
	public static byte[] decrypt(Key privateKey, String data) throws InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		byte[] bytes_data = HexUtil.decodeHex(data);

		Cipher rsa_cipher = createDecryptCipher(Cipher.DECRYPT_MODE, privateKey);

		byte[] decrypted_data = rsa_cipher.doFinal(bytes_data);

		return decrypted_data;
	}

	/**
	 * rethrow any throwable without declaring it.
	 * 
	 * @param thrown throwable to rethrow
	 * 
	 * @return never returns
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
