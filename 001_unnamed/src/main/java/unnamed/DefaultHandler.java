/*
 * Declares no members of its own, so it behaves exactly as ToggleState.
 */
package unnamed;

public final class DefaultHandler extends ToggleState {

}
