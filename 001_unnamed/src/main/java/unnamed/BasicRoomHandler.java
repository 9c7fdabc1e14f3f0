/*
 * Adds nothing to ConnectionStats; it only provides a final, concrete type.
 */
package unnamed;

public final class BasicRoomHandler extends ConnectionStats
{
}
