package unnamed;

/**
 * Adds no members; all behaviour comes from ToggleState.
 */
public class DefaultSettings extends ToggleState {
}
