/*
 * Builds OAuth requests against the Facebook Graph API. Each request goes to signAndSend together
 * with the caller's callback and is signed for the account that the callback's getHandler returns.
 * One shared instance is used. The posting methods always add the message and add each optional
 * field only when it is non-empty. Failures while building or sending reach the callback as a null
 * response plus the exception, except in fetchById.
 */
package unnamed;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Verb;

public final class FacebookGraphClient extends OAuthApiBase
{
  private static final FacebookGraphClient INSTANCE = new FacebookGraphClient();

  public static FacebookGraphClient getInstance() {
    return INSTANCE;
  }

  private FacebookGraphClient()
  {
  }

  @Override
  protected final String getEndpoint()
  {
    // The profile request names every field it wants returned in the fields list.
    return "https://graph.facebook.com/me?fields=id,name,first_name,middle_name,last_name,gender,locale,languages,link,username,birthday,email,location";
  }

  @Override
  public final void fetchProfile(String message, String picture, String name, String link, String caption, String description, AsyncResultCallback callback)
  {
    try
    {
      // Posts a feed entry for the authenticated user ("me"); no profile is read here.
      OAuthRequest request = new OAuthRequest(Verb.POST, "https://graph.facebook.com/me/feed");
      request.addBodyParameter("message", message);
      // A null optional argument throws on length() and ends in the catch, the same way a failed
      // send does.
      if (picture.length() > 0) {
        request.addBodyParameter("picture", picture);
      }
      if (name.length() > 0) {
        request.addBodyParameter("name", name);
      }
      if (link.length() > 0) {
        request.addBodyParameter("link", link);
      }
      if (caption.length() > 0) {
        request.addBodyParameter("caption", caption);
      }
      if (description.length() > 0) {
        request.addBodyParameter("description", description);
      }
      signAndSend(callback.getHandler(), request, callback);
    }
    catch (Exception e)
    {
      // On failure, the callback gets no Response and the exception.
      callback.execute(null, e);
    }
  }

  @Override
  public final void postUpdate(String userId, String senderId, String message, String picture, String name, String link, String caption, String description, AsyncResultCallback callback)
  {
    try
    {
      // replaceAll treats userId as a regex replacement string, so a '$' or '\' in it would be
      // read as replacement syntax rather than copied.
      String url = "https://graph.facebook.com/%userid%/feed".replaceAll("%userid%", userId);
      OAuthRequest request = new OAuthRequest(Verb.POST, url);

      // As in fetchProfile, the message is always sent and the other fields only when non-empty.
      request.addBodyParameter("message", message);
      if (picture.length() > 0) {
        request.addBodyParameter("picture", picture);
      }
      if (name.length() > 0) {
        request.addBodyParameter("name", name);
      }
      if (link.length() > 0) {
        request.addBodyParameter("link", link);
      }
      if (caption.length() > 0) {
        request.addBodyParameter("caption", caption);
      }
      if (description.length() > 0) {
        request.addBodyParameter("description", description);
      }
      signAndSend(callback.getHandler(), request, callback);
    }
    catch (Exception e)
    {
      callback.execute(null, e);
    }
  }

  @Override
  public final void fetchById(String userId, AsyncResultCallback callback)
  {
    // Lists the authenticated user's friends. There is no try block here, so an exception from
    // building or sending reaches the caller instead of the callback.
    OAuthRequest request = new OAuthRequest(Verb.GET, "https://graph.facebook.com/me/friends");
    signAndSend(callback.getHandler(), request, callback);
  }

  @Override
  public final void searchUser(String userId, String query, AsyncResultCallback callback)
  {
    try
    { 
      OAuthRequest request;
      // Fetches the Graph object addressed by userId, substituted the same way as in postUpdate.
      request = new OAuthRequest(Verb.GET, "https://graph.facebook.com/%userid%".replaceAll("%userid%", userId));
      signAndSend(callback.getHandler(), request, callback);
    }
    catch (Exception e)
    {
      callback.execute(null, e);
    }
  }
}
