/*
 * A group room setting named push-to-talk, created with the microphone enabled.
 */
package unnamed;

public final class PushToTalkOption extends GroupRoomSettings
{
    public PushToTalkOption()
    {
        setName("push-to-talk");
        enableMic(true);
    }
}
