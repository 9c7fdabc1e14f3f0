/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications call.
 */
package org.red5.server.api.so;

/** Stands in for Red5's ISharedObject: named attributes changed in one update. */
public interface ISharedObject {
	void beginUpdate();

	void endUpdate();

	Object getAttribute(String name);

	boolean setAttribute(String name, Object value);
}
