package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ContainerInfo {
    
    /**
     * The name.
     */
    private String name = "";
    
    /**
     * The startup time.
     */
    private long startTime = 0;
    
    /**
     * The termination time.
     */
    private long endTime = 0;
    
    /**
     * The status.
     */
	private boolean enabled = false;

	private boolean visible = false;
    
    /**
     * The priority.
     */
    private int priority;
    
    /**
     * A flag.
     */
    private boolean locked = false;
    
    /**
     * All registered handlers.
     */
    private ConcurrentHashMap handlers = new ConcurrentHashMap();
    
    /**
     * Registers a new handler under the lower-cased name.
     *
     * @param name Command name.
     * @param queue IO queue object.
     */
    public final void register(String name, CommandQueue queue) {
		handlers.put(name.toLowerCase(), queue);
    }
    
    /**
     * Gets all handlers.
     *
     * @return return an Array object contains all command handlers.
     */
    public final CommandQueue[] getHandlers() {
        java.util.Collection<CommandQueue> list = handlers.values();
        return list.toArray(new CommandQueue[0]);
    }
    
    /**
     * Gets command name.
     *
     * @return return the command name.
     */
    public final String getName() {
        return name;
    }
    
    /**
     * Gets the start date and time.
     *
     * @return return the Long value.
     */
    public final long getStartTime() {
        return startTime;
    }
    
    /**
     * Gets the end date and time.
     *
     * @return return the Long value.
     */
    public final long getEndTime() {
        return endTime;
    }
    
    /**
     * Gets the status.
     *
     * @return return the boolean value.
     */
    public final boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Gets the visibility.
     *
     * @return return the boolean value.
     */
    public final boolean isVisible() {
        return visible;
    }
    
    /**
     * Gets the priority.
     *
     * @return return the priority.
     */
    public final int getPriority() {
        return priority;
    }
    
    /**
     * Gets the locked state.
     *
     * @return return the boolean value.
     */
    public final boolean isLocked() {
        return locked;
    }
    
    
    /**
     * Sets command name.
     *
     * @param name Command name.
     */
    public final void setName(String name) {
        this.name = name;
    }
    
    /**
     * Sets the start date and time; negative values are stored as absolute values.
     *
     * @param timeMillis Date and time.
     */
    public final void setStartTime(long timeMillis) {
        this.startTime = Math.abs(timeMillis);
    }
    
    /**
     * Sets the end date and time; negative values are stored as absolute values.
     *
     * @param timeMillis Date and time.
     */
    public final void setEndTime(long timeMillis) {
        this.endTime = Math.abs(timeMillis);
    }
    
    /**
     * Sets the status.
     *
     * @param enabled New status.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Sets the visibility.
     *
     * @param visible New visibility.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * Sets the priority.
     *
     * @param priority New priority.
     */
    public final void setPriority(int priority) {
        this.priority = priority;
    }
    
    /**
     * Sets the locked status.
     *
     * @param locked New locked status.
     */
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }
}
