/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications call.
 */
package org.red5.server.api.stream;

/** Stands in for Red5's IBandwidthConfigure: the bandwidth limits of a connection. */
public interface IBandwidthConfigure {
	long getMaxBurst();

	long getBurst();

	long getOverallBandwidth();
}
