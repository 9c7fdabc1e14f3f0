package unnamed;

/**
 * Adds nothing and uses TimedCounter behaviour unchanged.
 */
public final class DefaultSessionHandler extends TimedCounter {
}
