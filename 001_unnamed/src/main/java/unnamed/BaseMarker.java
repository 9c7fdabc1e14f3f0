package unnamed;

/**
 * Marks the handler types.
 */
public interface BaseMarker {
}
