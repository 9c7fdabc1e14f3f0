package unnamed;

/**
 * Mutable holder for three strings, each starting as the empty string until its setter is called.
 */
public class StringTriple {
	
	private String firstValue = "";
	private String secondValue = "";
	private String thirdValue = "";
	
	/**
	 * No check is made here, so a null passed in is returned as null.
	 */
	public final void setFirstValue(final String v) {
		this.firstValue = v;
	}
	
	public final String getFirstValue() {
		return this.firstValue;
	}
	
	public final void setSecondValue(final String v) {
		this.secondValue = v;
	}
	
	public final String getSecondValue() {
		return this.secondValue;
	}
	
	public final String getThirdValue() {
		return thirdValue;
	}

	public final void setThirdValue(String thirdValue) {
		this.thirdValue = thirdValue;
	}
}
