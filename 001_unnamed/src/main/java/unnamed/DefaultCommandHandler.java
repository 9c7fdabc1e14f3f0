/*
 * Marker class that adds no members to FileUploadSettings.
 */
package unnamed;

public final class DefaultCommandHandler extends FileUploadSettings
{
}
