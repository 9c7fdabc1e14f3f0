package unnamed;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * Holds the RSA public key of the virtual-currency settings: the key text as configured, the key
 * itself and its modulus and exponent as lowercase hex. Everything is empty until a key is loaded.
 */
public final class ModelInfo
{
	private String keyText = "";
	private RSAPublicKey publicKey;
	private String modulus = "";
	private String exponent = "";

	public final String getKeyText()
	{
		return keyText;
	}

	public final void setKeyText(String keyText)
	{
		this.keyText = keyText;
	}

	public final void setPublicKey(RSAPublicKey publicKey)
	{
		this.publicKey = publicKey;
	}

	public final String getModulus()
	{
		return modulus;
	}

	public final void setModulus(String modulus)
	{
		this.modulus = modulus;
	}

	public final String getExponent()
	{
		return exponent;
	}

	public final void setExponent(String exponent)
	{
		this.exponent = exponent;
	}

	/**
	 * A new decryption cipher on the public key for each call, since a Cipher is not thread-safe.
	 */
	public final Cipher getCipher() throws Exception
	{
		return RsaKeys.createDecryptCipher(Cipher.DECRYPT_MODE, publicKey);
	}
}
