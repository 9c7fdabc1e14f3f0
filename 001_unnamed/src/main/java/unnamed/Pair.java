/*
 * Immutable pair of strings: the constructor keeps text and pseudo, ignoring height.
 */
package unnamed;

public final class Pair
{
	private final String	first,	second;										;

	public Pair(int height, String text, String pseudo)
	{
		this.first = text;
		this.second = pseudo;
	}

	public final String getFirst()
	{
		return first;
	}

	public final String getSecond()
	{
		return second;
	}
}
