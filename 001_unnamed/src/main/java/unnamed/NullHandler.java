package unnamed;

/**
 * Adds no members to ListEntry.
 */
public final class NullHandler extends ListEntry {

}
