/*
 * Holds a room's display settings on top of ToggleState: background and text colour strings plus a
 * width and a height. Width and height default to 480 by 400, and both colours default to "00000".
 */
package unnamed;

public final class RoomSettings extends ToggleState {
	private String bgColor;
	private String textColor;
	private int width;
	private int height;

	public RoomSettings() {
		super();
		bgColor = "00000";
		textColor = "00000";
		width = 480;
		height = 400;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(final int i) {
		height = i;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(final int i) {
		width = i;
	}

	public final String getBgColor() {
		return bgColor;
	}

	public final void setBgColor(final String aString) {
		bgColor = aString;
	}

	public final String getTextColor() {
		return textColor;
	}

	public final void setTextColor(final String aString) {
		textColor = aString;
	}

}
