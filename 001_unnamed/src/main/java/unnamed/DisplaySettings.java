/*
 * Mutable set of display values with defaults: width and height 120, font size 12, offset 0,
 * padding 8, compact and showAvatars off. Setters store any value without checks, so zero or
 * negative sizes pass through unchanged. All accessors are final, so a subclass can add members
 * but cannot change how these behave.
 */
package unnamed;

public class DisplaySettings {
	private int width = 120;
	private int height = 120;
	private int fontSize = 12;
	private int offset = 0;
	private int padding = 8;
	private boolean compact = false;
	private boolean showAvatars = false;

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int value) {
		width = value;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int value) {
		height = value;
	}

	public final int getFontSize() {
		return fontSize;
	}

	public final void setFontSize(int value) {
		fontSize = value;
	}

	public final int getOffset() {
		return offset;
	}

	public final void setOffset(int value) {
		offset = value;
	}

	public final int getPadding() {
		return padding;
	}

	public final void setPadding(int value) {
		padding = value;
	}

	public final boolean isShowAvatars() {
		return showAvatars;
	}

	public final void setShowAvatars(boolean value) {
		showAvatars = value;
	}

	public final boolean isCompact() {
		return compact;
	}

	public final void setCompact(boolean value) {
		compact = value;
	}
}
