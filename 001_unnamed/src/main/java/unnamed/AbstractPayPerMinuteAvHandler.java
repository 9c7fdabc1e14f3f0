package unnamed;

public abstract class AbstractPayPerMinuteAvHandler extends AbstractRequestHandler {
}
