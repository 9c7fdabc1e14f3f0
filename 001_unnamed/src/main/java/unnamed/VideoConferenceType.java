package unnamed;

/**
 * Video Conference room type option
 */

public final class VideoConferenceType extends GroupRoomSettings {
    
    /**
     * Default constructor.
     */
    public VideoConferenceType() {
        // This name matches the key RoomTypeFactory uses to build this type.
        setName("video-conference");
        setVideoConference(true);
    }
}
