package unnamed;

import java.nio.charset.Charset;

/**
 * Reverses or swaps the halves of a text's bytes
 */
public final class StringSwapper {

    private static Charset CHARSET = Charset.forName("utf-8");

    private String text;

    /**
     * Takes in the initial text value in the constructor.
     */
    public StringSwapper(String text) {
        this.text = text;
    }

    /**
     * Reverses the bytes of the text
     */
    public final StringSwapper reverse() {
        Object characters = null;
        // Works on UTF-8 bytes, not characters. Multi-byte characters can become invalid
        // sequences, which decoding replaces.
        byte[] chars = text.getBytes(CHARSET);

        int i = 0;
        int j = chars.length - 1;

        // The two indices meet in the middle, so empty or one-byte text is unchanged.
        while (i < j) {
            byte k = chars[i];
            chars[i++] = chars[j];
            chars[j--] = k;
        }

        text = new String(chars, CHARSET);

        return this;
    }

    /**
     * Swaps Halves
     */
    public final StringSwapper swapHalves() {
        Object characters = null;
        byte[] chars = text.getBytes(CHARSET);

        int j = (chars.length >> 1);

        // For odd lengths the middle byte stays in place. For example, "abcde" gives j=2, i=3, and
        // the result is "decab".
        int i = (chars.length % 2) == 0 ? j : j + 1;

        for (int k = 0; k < j; k++) {
            byte t = chars[k];
            chars[k] = chars[k + i];
            chars[k + i] = t;
        }

        text = new String(chars, CHARSET);

        return this;
    }

    /**
     * Returns text
     */
    public final String getText() {
        return text;
    }

}
