/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications call.
 */
package org.red5.server.api.stream.support;

import org.red5.server.api.stream.IBandwidthConfigure;

/** Stands in for Red5's SimpleBandwidthConfigure: plain bandwidth limits, in bytes. */
public class SimpleBandwidthConfigure implements IBandwidthConfigure {
	private long maxBurst;
	private long burst;
	private long overallBandwidth = -1;

	public long getMaxBurst() {
		return maxBurst;
	}

	public void setMaxBurst(long maxBurst) {
		this.maxBurst = maxBurst;
	}

	public long getBurst() {
		return burst;
	}

	public void setBurst(long burst) {
		this.burst = burst;
	}

	public long getOverallBandwidth() {
		return overallBandwidth;
	}

	public void setOverallBandwidth(long overallBandwidth) {
		this.overallBandwidth = overallBandwidth;
	}
}
