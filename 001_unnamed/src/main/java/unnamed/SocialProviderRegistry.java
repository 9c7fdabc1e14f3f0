/*
 * Holds one shared instance whose constructor, run at class initialisation, registers five
 * providers with the inherited connector under the keys facebook, twitter, yahoo, google and
 * messenger.
 */
package unnamed;

/**
 * Social Provider注册
 */

public final class SocialProviderRegistry extends SocialConnectHandler {
	/** 单例模式持有对象 */
	private static final SocialProviderRegistry instance = new SocialProviderRegistry();
	
	public static SocialProviderRegistry getInstance() {
		return instance;
	}
	
	/**
	 * 注册各个Provider
	 */
	private SocialProviderRegistry() {
		getConnector().register(
			"facebook", 
			new FacebookProvider()
		);
		getConnector().register(
			"twitter", 
			new TwitterProvider()
		);
		getConnector().register(
			"yahoo", 
			new YahooProvider()
		);
		getConnector().register(
			"google", 
			new GoogleProvider()
		);
		getConnector().register(
			"messenger", 
			new MessengerProvider()
		);
	}
}
