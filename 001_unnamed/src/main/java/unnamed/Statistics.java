package unnamed;

public final class Statistics {

	/**
	 * Defines a ratio value.
	 */
	private double ratio = 0;

	/**
	 * Defines a total value.
	 */
	private long total = 0;

	/**
	 * Defines a count.
	 */
	private int count = 0;

	/**
	 * Gets the ratio.
	 * 
	 * @return return the ratio.
	 */
	public final double getRatio() {
		return ratio;
	}

	/**
	 * Gets the total.
	 * 
	 * @return the total.
	 */
	public final long getTotal() {
		return total;
	}

	/**
	 * Gets the count.
	 * 
	 * @return return the count.
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * Sets the ratio.
	 * 
	 * @param ratio Specified value.
	 */
	public final void setRatio(double ratio) {
		this.ratio = ratio;
	}

	/**
	 * Sets the total.
	 * 
	 * @param total Specified total.
	 */
	public final void setTotal(long total) {
		this.total = total;
	}

	/**
	 * Sets the count.
	 * 
	 * @param count Specified number.
	 */
	public final void setCount(int count) {
		this.count = count;
	}
}
