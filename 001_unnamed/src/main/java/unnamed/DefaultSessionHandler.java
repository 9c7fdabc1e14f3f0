package unnamed;

/**
 * Adds nothing and uses SessionHandlerBase behaviour unchanged.
 */
public final class DefaultSessionHandler extends SessionHandlerBase {
}
