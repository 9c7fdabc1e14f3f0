/*
 * Mutable holder for one string that starts empty.
 */
package unnamed;

public final class TextHolder
{
	private String	text	= "";		;

	public final String getText()
	{
		return text;
	}

	public final void setText(String text)
	{
		this.text = text;
	}
}
