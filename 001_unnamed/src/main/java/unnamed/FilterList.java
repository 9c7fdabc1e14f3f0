package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds a pattern plus allowed and denied lists. It starts disabled, with pattern "**" and both
 * lists empty.
 */
public final class FilterList {
	private String pattern = "**";
	private ArrayList allowed = new ArrayList();
	private ArrayList denied = new ArrayList();
	private boolean enabled = false;
	
	public final void setPattern(String value) {
		pattern = value;
	}
	
	public final String getPattern() {
		return pattern;
	}
	
	/**
	 * Keeps the given list itself, so a later clearAllowed also empties the caller's list.
	 */
	public final void setAllowed(ArrayList value) {
		allowed = value;
	}
	
	public final Iterator allowedIterator() {
		return allowed.iterator();
	}
	
	public final void clearAllowed() {
		allowed.clear();
	}
	
	public final void setDenied(ArrayList value) {
		denied = value;
	}
	
	public final Iterator deniedIterator() {
		return denied.iterator();
	}
	
	public final void clearDenied() {
		denied.clear();
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	public final void setEnabled(boolean value) {
		enabled = value;
	}

	/*
	 * As the group's word filter: the pattern is the replacement text, the allowed list holds the
	 * filter words (LengthOrderedString, longest first), the denied list their patterns, and the
	 * flag says whether user names are filtered too.
	 */
}
