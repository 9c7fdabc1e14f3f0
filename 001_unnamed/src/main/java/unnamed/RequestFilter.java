package unnamed;

/**
 * Decides whether an uploaded file is accepted.
 */
public interface RequestFilter {

	public boolean accept(Outcome outcome);
}
