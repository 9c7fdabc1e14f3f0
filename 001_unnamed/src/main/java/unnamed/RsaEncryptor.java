/*
 * Holds an RSA public key parsed from text, along with its modulus and exponent as hex strings. It
 * turns hex-encoded cipher blocks back into UTF-8 text using the cipher kept in the ModelInfo.
 */
package unnamed;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

public final class RsaEncryptor {

    private ModelInfo keyHolder;

    public RsaEncryptor() {
        keyHolder = new ModelInfo();
    }

    public final void setKey(String key) {
        RSAPublicKey publicKey = (RSAPublicKey)RsaKeys.parsePublicKey(key);
        String modulus = publicKey.getModulus().toString(16);
        String exponent = publicKey.getPublicExponent().toString(16);
        keyHolder.setKeyText(key);
        keyHolder.setPublicKey(publicKey);
        keyHolder.setModulus(modulus);
        keyHolder.setExponent(exponent);
    }

    public final ModelInfo getKeyHolder() {
        return keyHolder;
    }

    public final String decrypt(String data) {
        try {
            String encryptedData = null;
            if (keyHolder.getKeyText().length() > 0) {
                StringBuffer buffer = new StringBuffer();
                int len = data.length();
                // Data is cut into blocks of 256 hex characters (128 bytes), and each block is
                // processed alone. Integer division drops a short tail, so 600 characters give 2
                // blocks and the last 88 are ignored. An empty key text or any exception yields
                // null.
                int cycle = len / 256;
                for (int count = 0; count < cycle; count++) {
                    String block = data.substring(count * 256, 256 * (count + 1));
                    Cipher keyCipher = keyHolder.getCipher();
                    buffer.append(new String(keyCipher.doFinal(HexUtil.decodeHex(block)), "UTF-8"));
                }
                encryptedData = buffer.toString();
            }
            return encryptedData;
        } catch (Exception ex) {
            return null;
        }
    }
}
