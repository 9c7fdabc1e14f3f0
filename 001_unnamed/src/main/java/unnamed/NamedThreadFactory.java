/*
 * Thread factory that gives each runnable to an OwnedThread with a fixed name prefix, which
 * defaults to "Context Thread ".
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
	
	private final String namePrefix;

	public NamedThreadFactory() {
		this("Context Thread ");
	}

	public NamedThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	@Override
	public final Thread newThread(Runnable runner) {
		return new OwnedThread(this.namePrefix, runner);
	}
}
