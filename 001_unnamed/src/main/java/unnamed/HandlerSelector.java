/*
 * Chooses the codec once per profile: rank 6 gets ArchiveTemplates, and every other rank gets a
 * plain TextCodec.
 */
package unnamed;

public final class HandlerSelector {
	private final TextCodec handler;

	public HandlerSelector(UserProfile2 profile) {
		if (profile.getRank() == 6)
			this.handler = new ArchiveTemplates();
		else
			this.handler = new TextCodec();
	}

	public final TextCodec getCodec() {
		return this.handler;
	}
}
