package unnamed;

/**
 * A filter word. Words order by length, then by text, so a sorted and reversed list puts the
 * longest words first.
 */
public final class LengthOrderedString implements Comparable<LengthOrderedString> {

	private final String value;

	public LengthOrderedString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public int compareTo(LengthOrderedString other) {
		if (value.length() != other.value.length())
			return value.length() < other.value.length() ? -1 : 1;
		return value.compareTo(other.value);
	}
}
