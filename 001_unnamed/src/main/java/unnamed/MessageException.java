package unnamed;

/**
 * A social account being attached to a user who is already logged in (LoginActionFactory code 1).
 */
public final class MessageException extends SocialAccount {

	public MessageException(String name) {
		super(name);
	}
}
