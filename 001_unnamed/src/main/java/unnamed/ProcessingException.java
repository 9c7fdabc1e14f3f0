/*
 * Checked exception that declares no message, fields or constructors.
 */
package unnamed;

public final class ProcessingException extends Exception
{
}
