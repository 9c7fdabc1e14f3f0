package unnamed;

/**
 * A service that can be started and stopped.
 */
public interface Startable {

	public void start();

	public void stop();
}
