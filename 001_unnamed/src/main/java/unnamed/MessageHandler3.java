/*
 * Marker interface that adds nothing to AsyncResultCallback except a distinct type.
 */
package unnamed;

public interface MessageHandler3 extends AsyncResultCallback {
}
