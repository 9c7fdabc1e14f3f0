/*
 * A checked exception with no message, which can be created only from within its package.
 */
package unnamed;

public final class ProtocolException3 extends Exception {

	/** Default constructor */
    protected ProtocolException3() {
        super();
    }
}
