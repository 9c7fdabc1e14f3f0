/*
 * Holds one mutable string value, which starts as an empty string.
 */
package unnamed;

public final class StringHolder
{
	private String value = "";

	public final String getValue()
	{
		return value;
	}

	public final void setValue(String value)
	{
		this.value = value;
	}
}
