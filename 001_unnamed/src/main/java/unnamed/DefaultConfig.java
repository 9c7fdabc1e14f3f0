/*
 * Adds nothing to UserLevelList; a final subclass with no members.
 */
package unnamed;

public final class DefaultConfig extends UserLevelList {
}
