/*
 * Checked exception with no message or cause, which only code in this package can construct.
 */
package unnamed;

public final class ServiceException extends Exception {
    protected ServiceException() {

    }
}
