/*
 * Holds a level and a count, both starting at 0, and one QueryOptions made with the object; there
 * is no setter for it, so that instance lasts for the object's life.
 */
package unnamed;

public final class SessionState3
{

	private int level;
	private int count;
	private QueryOptions userSearch;
	
	public SessionState3( )
	{
		level = 0;
		count = 0;
		userSearch = new QueryOptions();
	}

	public final int getLevel( )
	{
		return level;
	}

	public final void setLevel( final int i )
	{
		level = i;
	}
	
	public final QueryOptions getUserSearch( ) 
	{
		return userSearch;
	}

	public final int getCount( )
	{
		return count;
	}

	public final void setCount( final int i )
	{
		count = i;
	}
	
}
