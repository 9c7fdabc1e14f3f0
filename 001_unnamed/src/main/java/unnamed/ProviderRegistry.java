/*
 * Single shared registry that records five provider objects with the inherited connector under
 * fixed lowercase names.
 */
package unnamed;

/**
 * Registry for social network providers (Facebook, Twitter, Google, Yahoo, Messenger).
 */
public final class ProviderRegistry extends SocialConnectHandler {

    /**
     * Created eagerly at class load, so the registrations run once.
     */
    private static final ProviderRegistry instance = new ProviderRegistry();

    public static ProviderRegistry getInstance() {
        return instance;
    }

    private ProviderRegistry() {
        getConnector().register("facebook",  new FacebookProvider());
        getConnector().register("twitter",   new TwitterProvider());
        getConnector().register("yahoo",     new YahooProvider());
        getConnector().register("google",    new GoogleProvider());
        getConnector().register("messenger", new MessengerProvider());
    }
}
