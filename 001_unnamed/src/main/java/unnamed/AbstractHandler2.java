package unnamed;

public abstract class AbstractHandler2 extends AbstractRequestHandler {
}
