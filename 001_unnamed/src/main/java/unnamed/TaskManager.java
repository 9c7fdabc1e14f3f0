/*
 * Tracks PayPerMinuteTask objects by string key. stopAll runs every task still in state 0 once,
 * after moving it to state 1, and then empties the registry. Adding under an existing key replaces
 * the earlier task.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class TaskManager {
	
	private ConcurrentHashMap tasks = new ConcurrentHashMap();
	
	public final void addTask(String s, PayPerMinuteTask t) {
		tasks.put(s, t);
	}
	
	public final void stopAll() {
		PayPerMinuteTask[] list;
		
		// Works on a snapshot array. Tasks whose state is not 0 are skipped, and state is set to 1
		// before execute.
		for (int i = 0, length = (list = (PayPerMinuteTask[]) tasks.values().toArray(new PayPerMinuteTask[0])).length; i < length; i++) {
			PayPerMinuteTask task = list[i];
			if (task != null && task.getState() == 0) {
				task.setState(1);
				task.execute();
			}
		}		
		// Clears the map after the loop, so a task added while stopAll runs can be dropped without
		// being executed.
		tasks.clear();
	}

}
