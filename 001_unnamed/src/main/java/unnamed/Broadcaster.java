package unnamed;

/**
 * The group's white board module: on/off, the user groups that may draw and modify, and the
 * board size. The defaults are those ConfigLoader uses when the module is off.
 */
public final class Broadcaster extends ToggleState {
	private String drawPermission = "00000";
	private String modifyPermission = "00000";
	private int width = 480;
	private int height = 400;

	public final String getDrawPermission() {
		return drawPermission;
	}

	public final void setDrawPermission(String drawPermission) {
		this.drawPermission = drawPermission;
	}

	public final String getModifyPermission() {
		return modifyPermission;
	}

	public final void setModifyPermission(String modifyPermission) {
		this.modifyPermission = modifyPermission;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}
}
