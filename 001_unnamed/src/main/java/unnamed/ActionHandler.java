package unnamed;

import org.apache.log4j.Logger;

/**
 * The base of the social connect commands: the request names the social network in its "sctp"
 * field.
 */
public abstract class ActionHandler extends AbstractRequestHandler {

	protected static final Logger logger = Logger.getLogger(ActionHandler.class);

	protected static final Logger log4 = logger;

	/**
	 * The network named in the request.
	 */
	protected static String getSctp(Message2 request) {
		return request.getField("sctp") == null ? "" : request.getField("sctp").getType().trim();
	}

	/**
	 * The group's settings of that network, or null.
	 */
	protected static ResourceEntry findEntry(ChatGroup group, String name) {
		return group.getRoomBuilder().findResource(name);
	}

	/**
	 * The user's linked account on that network, or null.
	 */
	protected static SocialAccount findRecord(HandlerRegistry registry, String name) {
		return registry == null ? null : registry.find(name);
	}
}
