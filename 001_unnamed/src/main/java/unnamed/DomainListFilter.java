package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Accepts an upload of at most kind KB whose file name has one of the listed extensions
 * ("jpg" or "*.jpg"). Without a list any extension is accepted.
 */
public final class DomainListFilter extends AbstractPacketBuffer {

	public DomainListFilter(int maxSize, ArrayList<String> extensions) {
		super(maxSize, extensions);
	}

	@Override
	public final boolean accept(Outcome outcome) {
		if (outcome == null || outcome.getKey() == null || outcome.getValue() == null) {
			return false;
		}
		long size;
		try {
			size = outcome.getValue().toString().getBytes("ISO-8859-1").length;
		} catch (UnsupportedEncodingException e) {
			size = outcome.getValue().toString().length();
		}
		if (size > ((long) this.kind << 10)) {
			return false;
		}
		if (this.items == null || this.items.isEmpty()) {
			return true;
		}
		String name = outcome.getKey().toLowerCase();
		int dot = name.lastIndexOf('.');
		String extension = dot < 0 ? "" : name.substring(dot + 1);
		for (Object item : this.items) {
			String allowed = String.valueOf(item).trim().toLowerCase();
			if (allowed.startsWith("*.")) {
				allowed = allowed.substring(2);
			} else if (allowed.startsWith(".")) {
				allowed = allowed.substring(1);
			}
			if (allowed.equals("*") || allowed.equals(extension)) {
				return true;
			}
		}
		return false;
	}
}
