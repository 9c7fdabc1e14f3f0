package unnamed;

/**
 * The moderator-room-setting flag of a group (server.xml moderator-room-setting@enable, Init "mrs").
 * SystemParamHandler edits a clone and puts it in place after the save succeeds.
 */
public final class ModeratorRoomSettings extends ToggleState implements Cloneable {

	@Override
	public final ModeratorRoomSettings clone() {
		ModeratorRoomSettings copy = new ModeratorRoomSettings();
		copy.setEnabled(isEnabled());
		return copy;
	}
}
