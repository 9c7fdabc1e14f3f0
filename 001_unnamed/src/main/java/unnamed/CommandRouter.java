package unnamed;

/**
 * The encrypt-message module switch; all behaviour comes from ToggleState.
 */
public final class CommandRouter extends ToggleState {

}
