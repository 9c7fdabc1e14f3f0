/*
 * Mutable pair of a boolean flag and a text value, starting as false and an empty string.
 */
package unnamed;

public final class FlagTextHolder {

	private boolean flag;
	private String text;

	public FlagTextHolder() {
		flag = false;
		text = "";
	}

	public final boolean isFlag() {
		return flag;
	}

	public final void setFlag(final boolean b) {
		flag = b;
	}

	public final String getText() {
		return text;
	}

	public final void setText(final String aString) {
		text = aString;
	}

}
