package unnamed;

/**
 * Same as ConnectionInfo2 but with the addition of a target.
 */
public final class ConnectionTarget extends ConnectionInfo2 {
	
	private ConnectionInfo target;

	/**
	 * Returns this object's target.
	 */
	public final ConnectionInfo getTarget() {
		return target;
	}

	/**
	 * Sets the target for this object.
	 */
	public final void setTarget(ConnectionInfo profile) {
		target = profile;
	}
}
