/*
 * Adds nothing of its own; all behaviour comes from DefaultSettings.
 */
package unnamed;

public final class PassThroughHandler extends DefaultSettings
{
}
