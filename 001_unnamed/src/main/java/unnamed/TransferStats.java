/*
 * Mutable holder for a labeled pair of byte counters, with no checks on the values set.
 */
package unnamed;

public final class TransferStats {
	private long bytesIn;
	private long bytesOut;
	/**
	 * Stays null until setLabel is called, since the constructor sets only the counters.
	 */
	private String label;
	
	public TransferStats() {
		this.bytesIn = 0L;
		this.bytesOut = 0L;
	}
	
	public final long getBytesIn() {
		return this.bytesIn;
	}
	
	public final void setBytesIn(final long bytesIn) {
		this.bytesIn = bytesIn;
	}
	
	public final long getBytesOut() {
		return this.bytesOut;
	}
	
	public final void setBytesOut(final long bytesOut) {
		this.bytesOut = bytesOut;
	}
	
	public final String getLabel() {
		return this.label;
	}
	
	public final void setLabel(final String label) {
		this.label = label;
	}
}
