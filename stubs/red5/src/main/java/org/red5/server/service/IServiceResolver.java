/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications call.
 */
package org.red5.server.service;

import org.red5.server.api.IScope;

/** Stands in for Red5's IServiceResolver: finds the service object a client call names. */
public interface IServiceResolver {
	Object resolveService(IScope scope, String serviceName);
}
