/*
 * Keeps a per-group copy of each BuddyGroup that exists at construction, keyed by lower-cased
 * name, so lookups ignore case. Groups added later are not seen. anyMatches reports whether at
 * least one copy matches a user name.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerRegistry
{
	private ConcurrentHashMap entries = new ConcurrentHashMap();
	private final ChatGroup group;
	private String label;
	
	public ServerRegistry(ChatGroup group)
	{
		this.group = group;
		
		Iterator i = BuddyGroup.getAllGroups();
		while(i.hasNext())
		{
			BuddyGroup source = (BuddyGroup)i.next();
			BuddyGroup copy = new BuddyGroup(source.getName(), source.getId());
			// Names that differ only in case collapse into one entry, and the later one wins.
			entries.put(copy.getName().toLowerCase(), copy);
		}
	}
	
	public final BuddyGroup get(String pattern)
	{
		// A null pattern throws NullPointerException from toLowerCase.
		return (BuddyGroup)entries.get(pattern.toLowerCase());
	}
	
	public final BuddyGroup[] getGroups()
	{
		return (BuddyGroup[])entries.values().toArray(new BuddyGroup[entries.size()]);
	}
	
	public final boolean anyMatches(String userName)
	{
		boolean result = false;
		BuddyGroup[] dispatchers = getGroups();
		for(int i = 0; i < dispatchers.length; i ++)
		{
			if(dispatchers[i].matches(userName))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public final ChatGroup getGroup()
	{
		return group;
	}
	
	public final void setLabel(String label)
	{
		this.label = label;
	}
	
	public final String getLabel()
	{
		return label;
	}
}
