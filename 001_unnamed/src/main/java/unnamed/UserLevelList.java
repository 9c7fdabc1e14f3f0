package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ordered list of user or master credit levels of the virtual-currency settings. Levels keep
 * the order in which they were added.
 */
public class UserLevelList
{
	private final CopyOnWriteArrayList<SessionSettings2> levels = new CopyOnWriteArrayList<SessionSettings2>();

	public final void addLevel(SessionSettings2 level)
	{
		levels.add(level);
	}

	public final SessionSettings2[] getEntries()
	{
		return levels.toArray(new SessionSettings2[0]);
	}
}
