/*
 * Builds an "affiliate" message from ServerOptions: enable as "On" or "Off", id from the title,
 * adwords from the message.
 */
package unnamed;

public final class AffiliateXmlBuilder {
	public static Message2 toAffiliateElement(ServerOptions options) {
		Message2 source;
		(source = new Message2("affiliate")).putField("enable", options.getEnabled() ? "On" : "Off");
		source.putField("id", options.getTitle());
		source.putField("adwords", options.getMessage());
		return source;
	}
}
