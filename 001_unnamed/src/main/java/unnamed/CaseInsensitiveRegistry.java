package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * case insensitive registry.
 */
public final class CaseInsensitiveRegistry
{
	/**
	 * registered entries
	 */
	private ConcurrentHashMap entries = new ConcurrentHashMap();

	/**
	 * register a key-value entry.
	 * 
	 * @param entry key-value entry
	 */
	public final void register(KeyValueEntry entry)
	{
		entries.put(entry.getKey().toLowerCase(), entry);
	}

	/**
	 * get all registered entries.
	 * 
	 * @return array of all key-value entries
	 */
	public final KeyValueEntry[] getAll()
	{
		KeyValueEntry[] result = (KeyValueEntry[]) entries.values().toArray(new KeyValueEntry[0]);

		return result;
	}
}
