package unnamed;

/**
 * Public subclass of {@link NettyIoHandler} constructed with a
 * {@link SessionEventListener}.
 *
 * All logic lives in NettyIoHandler; this class only adds the public constructor.
 */
public final class ForwardingIoHandler extends NettyIoHandler {

    /**
     * The listener is passed unchanged to NettyIoHandler, and this class keeps no state of its
     * own.
     */
    public ForwardingIoHandler(SessionEventListener eventListener) {
        super(eventListener);
    }
}
