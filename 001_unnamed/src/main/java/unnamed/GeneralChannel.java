package unnamed;

/**
 * The general room type, used for every type name that has no type of its own.
 */
public final class GeneralChannel extends GroupRoomSettings {

    public GeneralChannel() {
        setName("general");
    }
}
