/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications call.
 */
package org.red5.server.api;

/** Stands in for Red5's IScope: a scope of the host, with its context. */
public interface IScope {
	IContext getContext();
}
