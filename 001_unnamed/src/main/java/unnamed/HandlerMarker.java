/*
 * Marker interface that extends BaseMarker without declaring members of its own.
 */
package unnamed;

public interface HandlerMarker extends BaseMarker {
}
