package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectionState {

	private final ChatRoom server;
	private boolean loggedIn = false;
	private boolean idle = false;
	private int state = 0;
	private long latency = 0;
	private String nickname = "";
	private long elapsed = 0;
	private RoomMasterRegistry friends;
	/**
	 * Atomic so other threads see changes; the remaining fields are plain and start as shown.
	 */
	private AtomicBoolean enabled = new AtomicBoolean(true);

	public final boolean getEnabled () {
		return enabled.get();
	}

	public final void setEnabled (boolean seff) {
		enabled.set(seff);
	}

	/**
	 * Instantiates a new connection state.
	 * 
	 * @param socketServer the socket server
	 */
	public ConnectionState(ChatRoom socketServer) {
		server = socketServer;
		// One registry per state, bound to the same room as this state.
		friends = new RoomMasterRegistry(server);
	}

	/**
	 * Gets the logged in.
	 * 
	 * @return the logged in
	 */
	public final boolean getLoggedIn()
	{
		return loggedIn;
	}

	/**
	 * Sets the logged in.
	 * 
	 * @param loggedIn the loggedIn to set
	 */
	public final void setLoggedIn(boolean loggedIn)
	{
		this.loggedIn = loggedIn;
	}

	/**
	 * Gets the idle.
	 * 
	 * @return the idle
	 */
	public final boolean getIdle()
	{
		return idle;
	}

	/**
	 * Sets the idle.
	 * 
	 * @param idle the idle to set
	 */
	public final void setIdle(boolean idle)
	{
		this.idle = idle;
	}

	/**
	 * Gets the state.
	 * 
	 * @return the state
	 */
	public final int getState()
	{
		return state;
	}

	/**
	 * Sets the state.
	 * 
	 * @param state the state to set
	 */
	public final void setState(int state)
	{
		this.state = state;
	}

	/**
	 * Gets the latency.
	 * 
	 * @return the latency
	 */
	public final long getLatency()
	{
		return latency;
	}

	/**
	 * Sets the latency.
	 * 
	 * @param latency the latency to set
	 */
	public final void setLatency(long latency)
	{
		// Stores the absolute value, so -30 is kept as 30; Long.MIN_VALUE stays negative because
		// its magnitude does not fit.
		this.latency = Math.abs(latency);
	}

	/**
	 * Gets the nickname.
	 * 
	 * @return the nickname
	 */
	public final String getNickname()
	{
		return nickname;
	}

	/**
	 * Sets the nickname.
	 * 
	 * @param nickname the nickname to set
	 */
	public final void setNickname(String nickname)
	{
		this.nickname = nickname;
		// Also renames the room's server object, keeping both names in step.
		server.getServer().setDisplayName(nickname);
	}

	/**
	 * Gets the elapsed.
	 * 
	 * @return the elapsed
	 */
	public final long getElapsed()
	{
		return elapsed;
	}

	/**
	 * Sets the elapsed.
	 * 
	 * @param elapsed the elapsed to set
	 */
	public final void setElapsed(long elapsed)
	{
		// Same absolute-value rule as setLatency.
		this.elapsed = Math.abs(elapsed);
	}	


	/**
	 * Gets the friends.
	 * 
	 * @return the friends
	 */
	public final RoomMasterRegistry getFriends()
	{
		return friends;
	}
}
