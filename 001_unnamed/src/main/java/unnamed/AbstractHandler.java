/*
 * Gives session event listeners a default handle that ignores every event.
 */
package unnamed;

public abstract class AbstractHandler implements SessionEventListener
{
	@Override
	public void handle(Connection2 session, Object data)
	{
	}
}
