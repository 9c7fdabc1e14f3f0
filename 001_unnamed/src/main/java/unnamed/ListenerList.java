package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList
{
	/**
	 * listeners
	 */
	private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

	/**
	 * whether the video effects are on.
	 */
	private volatile boolean enabled;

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
	public final void addEffect(StringTriple listener)
	{
		listeners.add(listener);
	}

	/**
	 * get all listeners.
	 * 
	 * @return array of listeners
	 */
	public final NamedTimestamp[] getEffects()
	{
		NamedTimestamp[] result = (NamedTimestamp[]) listeners.toArray(new NamedTimestamp[0]);

		return result;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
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
