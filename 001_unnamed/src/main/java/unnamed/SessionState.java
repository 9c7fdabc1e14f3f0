package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A room's live help (the room's "rlh" node): the live help source its users are sent to, and the
 * live help operators (primary) and departments (secondary) that answer them. An unset room has
 * no source and no names.
 */
public final class SessionState {
	private volatile String source = null;
	private final List<String> operators = new CopyOnWriteArrayList<String>();
	private final List<String> departments = new CopyOnWriteArrayList<String>();

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final List<String> getOperators() {
		return operators;
	}

	public final List<String> getDepartments() {
		return departments;
	}

	public final int getPrimaryCount() {
		return operators.size();
	}

	public final int getSecondaryCount() {
		return departments.size();
	}
}
