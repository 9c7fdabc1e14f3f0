/*
 * Adds nothing to ToggleState; a final, member-less subclass of it.
 */
package unnamed;

public final class EmptyHandler extends ToggleState {
    
}
