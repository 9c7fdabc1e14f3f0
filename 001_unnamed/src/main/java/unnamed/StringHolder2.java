/*
 * Mutable holder for one string value, which starts as an empty string.
 */
package unnamed;

public final class StringHolder2 {

	private String value;

	public StringHolder2() {
		value = "";
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(final String aString) {
		value = aString;
	}

}
