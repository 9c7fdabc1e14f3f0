package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList
{
	/**
	 * listeners
	 */
	private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

	/**
	 * constructor.
	 */
	public ListenerList()
	{
		// do nothing
	}

	/**
	 * add a listener.
	 * 
	 * @param listener listener to add
	 */
	public final void add(StringTriple listener)
	{
		listeners.add(listener);
	}

	/**
	 * get all listeners.
	 * 
	 * @return array of listeners
	 */
	public final StringTriple[] getAll()
	{
		StringTriple[] result = (StringTriple[]) listeners.toArray(new StringTriple[0]);

		return result;
	}

	/**
	 * clear all listeners.
	 */
	public final void clear()
	{
		listeners.clear();
	}

	/**
	 * write listener to an "i" element in XML format.
	 * 
	 * @param listener listener to write
	 * 
	 * @return XML format data, or null on error
	 */
	protected static Message2 toElement(StringTriple listener)
	{
		Message2 result = null;

		try
		{
			result = new Message2("i");

			result.putField("n", listener.getFirstValue());

			result.putField("s", listener.getSecondValue());

			if (listener.getThirdValue().length() > 0)
			{
				result.putField("h", listener.getThirdValue());
			}
		}
		catch (Exception e)
		{
			result = null;
		}

		return result;
	}

	/**
	 * write listener to an "item" element in XML format.
	 * 
	 * @param listener listener to write
	 * 
	 * @return XML format data, or null on error
	 */
	protected static Message2 toItemElement(StringTriple listener)
	{
		Message2 result = null;

		try
		{
			result = new Message2("item");

			result.putField("name", listener.getFirstValue());

			result.putField("src", listener.getSecondValue());
		}
		catch (Exception e)
		{
			result = null;
		}

		return result;
	}
}
