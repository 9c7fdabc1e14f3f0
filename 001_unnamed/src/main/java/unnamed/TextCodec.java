/*
 * Wraps a two-key cipher object and a string key built from three embedded byte tables. The
 * constructor decodes the tables with ByteArrayDecoder: the first two become the cipher's keys,
 * and the third sets the key used by encode and decode. formatUuid reshapes the cipher's digest.
 */
package unnamed;

public class TextCodec {

  private final byte[] encodedTableA = "ENCODED_KEY_A_PLACEHOLDER".getBytes();

  private final byte[] encodedTableB = "ENCODED_KEY_B_PLACEHOLDER".getBytes();

  private final byte[] encodedTableC = "ENCODED_KEY_C_PLACEHOLDER".getBytes();
  private TextCodec2 cipher;
  private String key;

  public TextCodec() {
    cipher = new TextCodec2();
    init(encodedTableA, encodedTableB, encodedTableC);
  }

  protected final void init(byte[] fontData, byte[] encodeTable, byte[] decodeTable) {
    cipher.setFirstKey(ByteArrayDecoder.decode(fontData));
    cipher.setSecondKey(ByteArrayDecoder.decode(encodeTable));
    key = ByteArrayDecoder.decode(decodeTable);
  }

  public final String encode(String text) {
    return TextCodec2.encode(text, key);
  }

  /**
   * Any decoding failure yields an empty string instead of an exception.
   */
  public final String decode(String text) {
    String rc = null;
    try {
      rc = TextCodec2.decode(text, key);
    } catch (Exception e) {
      rc = "";
    }
    return rc;
  }

  // rearranges the digest into the 8-4-4-4-12 UUID layout
  public final String formatUuid(String ustr) {
    // The digest must be at least 45 characters long or substring throws. The result is 36
    // characters, four of them hyphens.
    String rstr = cipher.digest(ustr);
    StringBuffer sb = new StringBuffer();
    sb.append(rstr.substring(17, 25));
    sb.append('-');
    sb.append(rstr.substring(37, 41));
    sb.append('-');
    sb.append(rstr.substring(0, 4));
    sb.append('-');
    sb.append(rstr.substring(41, 45));
    sb.append('-');
    sb.append(rstr.substring(25, 37));
    return sb.toString();
  }
}
