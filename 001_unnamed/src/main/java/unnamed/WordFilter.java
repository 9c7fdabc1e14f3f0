/*
 * Holds a list of lowercased words plus a minimum and a maximum length; nothing here applies them
 * to text.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class WordFilter {

	private int minLength = 0;
	private int maxLength = 0;
	/**
	 * A copy-on-write list, so readers of getWords never see an add or clear halfway done.
	 */
	private final CopyOnWriteArrayList words;
	
	public WordFilter() {
		words = new CopyOnWriteArrayList();
	}
	
	public final void addWord(String word) {
		// Duplicates are kept, and a null word throws.
		words.add(word.toLowerCase());
	}
	
	public final void clearWords() {
		words.clear();
	}
	
	public final String[] getWords() {
		return (String [])words.toArray(new String[0]);
	}
	
	public final int getWordCount() {
		return words.size();
	}
	
	public final int getMinLength() {
		return minLength;
	}
	
	public final int getMaxLength() {
		return maxLength;
	}

	public final void setMinLength(int len) {
		minLength = len;
	}
	
	public final void setMaxLength(int len) {
		maxLength = len;
	}	
	
}
