/*
 * Lists the Scribe API classes for the supported login providers, plus two name lists that the
 * static block fills when the class is initialised.
 */
package unnamed;

import java.util.ArrayList;

import org.scribe.builder.api.FacebookApi;
import org.scribe.builder.api.LiveApi;
import org.scribe.builder.api.TwitterApi;
import org.scribe.builder.api.YahooApi;

public final class OAuthProviders {
   public static final Class twitterApi = TwitterApi.class;
   public static final Class facebookApi = FacebookApi.class;
   public static final Class yahooApi = YahooApi.class;
   public static final Class googleApi = GoogleApi.class;
   public static final Class messengerApi = LiveApi.class;
   /**
    * Holds five provider names in a fixed order; basicProviders holds only the first two, twitter
    * and facebook.
    */
   public static final ArrayList providerNames = new ArrayList();
   public static final ArrayList basicProviders;

   static {
      providerNames.add("twitter");
      providerNames.add("facebook");
      providerNames.add("google");
      providerNames.add("yahoo");
      providerNames.add("messenger");
      basicProviders = new ArrayList();
      basicProviders.add("twitter");
      basicProviders.add("facebook");
   }
}
