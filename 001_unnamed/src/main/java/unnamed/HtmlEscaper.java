package unnamed;

/**
 * Escapes text for the HTML chat logs and reports (& < > " ') and turns those entities back.
 */
public final class HtmlEscaper {

	private static final String[] CHARS = { "&", "<", ">", "\"", "'" };

	private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&#39;" };

	private HtmlEscaper() {
	}

	public static String escape(String text) {
		if (text == null)
			return null;
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int k = "&<>\"'".indexOf(c);
			if (k < 0)
				out.append(c);
			else
				out.append(ENTITIES[k]);
		}
		return out.toString();
	}

	public static String unescape(String text) {
		if (text == null)
			return null;
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		next: while (i < text.length()) {
			if (text.charAt(i) == '&') {
				for (int k = 0; k < ENTITIES.length; k++) {
					if (text.startsWith(ENTITIES[k], i)) {
						out.append(CHARS[k]);
						i += ENTITIES[k].length();
						continue next;
					}
				}
			}
			out.append(text.charAt(i++));
		}
		return out.toString();
	}
}
