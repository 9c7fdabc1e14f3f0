/*
 * Maps a room type name, ignoring case, to its settings object; push-to-talk and video-conference
 * get their own types, and any other name gets a GeneralChannel.
 */
package unnamed;

public final class RoomTypeFactory {
    /**
     * Creates new room type
     */
    public static GroupRoomSettings create(String roomType) {
        if (roomType.equalsIgnoreCase("push-to-talk")) {
            return new PushToTalkOption();
        }

        if (roomType.equalsIgnoreCase("video-conference")) {
            return new VideoConferenceType();
        }

        return new GeneralChannel();
    }
}
