package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ordered list of user or master credit levels of the virtual-currency settings. Levels keep
 * the order in which they were added.
 */
public class UserLevelList
{
	private final CopyOnWriteArrayList<UserLevel> levels = new CopyOnWriteArrayList<UserLevel>();

	public final void addLevel(UserLevel level)
	{
		levels.add(level);
	}

	public final UserLevel[] getEntries()
	{
		return levels.toArray(new UserLevel[0]);
	}
}
