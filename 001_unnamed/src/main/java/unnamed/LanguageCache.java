package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Caches language documents per code, splitting each into main, admin, visual avatar chat and
 * remote controller sections, each renamed to the LANG tag.
 */
public class LanguageCache extends BaseConfig {
    private static final Logger log = Logger.getLogger(LanguageCache.class);
    private final ConcurrentHashMap mainLanguages = new ConcurrentHashMap();
    private final ConcurrentHashMap adminLanguages = new ConcurrentHashMap();
    private final ConcurrentHashMap visualAvatarLanguages = new ConcurrentHashMap();
    private final ConcurrentHashMap remoteControllerLanguages = new ConcurrentHashMap();
    private final ConcurrentHashMap languageMap = new ConcurrentHashMap();
    private final ConcurrentHashMap displayNames = new ConcurrentHashMap();

    public LanguageCache(AppContext appContext) {
        super(appContext);
    }

    public final ConcurrentHashMap getMainLanguages() {
        return this.mainLanguages;
    }

    public final String getDisplayName(String languageCode) {
        // Lowercases the lookup key to match how entries are stored, so "EN" and "en" share one
        // display name; a null code throws.
        return (String) this.displayNames.get(languageCode.toLowerCase());
    }

    // languageType: 1 = admin, 2 = visual avatar chat, 3 = remote controller, otherwise main
    public final XmlNode getLanguage(int languageType, String languageCode, boolean useCache) {
        XmlNode result = null;
        if (languageCode.equals("*"))
            languageCode = "en";
        if (useCache)
            if (languageType == 1)
                result = (XmlNode) this.adminLanguages.get(languageCode);
            else if (languageType == 2)
                result = (XmlNode) this.visualAvatarLanguages.get(languageCode);
            else if (languageType == 3)
                result = (XmlNode) this.remoteControllerLanguages.get(languageCode);
            else
                result = (XmlNode) this.mainLanguages.get(languageCode);
        try {
            // Reads the raw document through the languageMap cache even when useCache is false;
            // only the per-section lookup above is skipped.
            if ((result == null) && ((result = loadLanguage(languageCode, true)) != null)) {
                result = super.prepareNode(result);
                if (result != null) {
                    // If findChild returns null, clone throws before the null check, and the catch
                    // below returns null.
                    XmlNode mainNode = result.findChild(super.getTagName("MAIN")).clone();
                    if (mainNode != null) {
                        mainNode.setName(super.getTagName("LANG"));
                        String displayName = toDisplayName(mainNode);
                        // Display names are keyed by the lowercased code, while the section maps
                        // keep the code as given.
                        this.displayNames.put(languageCode.toLowerCase(), displayName);
                        this.mainLanguages.put(languageCode, mainNode);
                    }
                    XmlNode adminNode = result.findChild(super.getTagName("ADMIN")).clone();
                    if (adminNode != null) {
                        adminNode.setName(super.getTagName("LANG"));
                        this.adminLanguages.put(languageCode, adminNode);
                    }
                    XmlNode visualAvatarChatNode = result.findChild(super.getTagName("VISUAL-AVATAR-CHAT")).clone();
                    if (visualAvatarChatNode != null) {
                        visualAvatarChatNode.setName(super.getTagName("LANG"));
                        this.visualAvatarLanguages.put(languageCode, visualAvatarChatNode);
                    }
                    XmlNode remoteControllerNode = result.findChild(super.getTagName("CHAT-ROOM-REMOTE-CONTROLLER-MSN-EDITION")).clone();
                    if (remoteControllerNode != null) {
                        remoteControllerNode.setName(super.getTagName("LANG"));
                        this.remoteControllerLanguages.put(languageCode, remoteControllerNode);
                    }
                    // All four sections are cached from one load, so later calls for another type
                    // hit the cache.
                    if (languageType == 1)
                        result = adminNode;
                    else if (languageType == 2)
                        result = visualAvatarChatNode;
                    else if (languageType == 3)
                        result = remoteControllerNode;
                    else
                        result = mainNode;
                }
            }
        } catch (Exception e) {
            result = null;
            EventBus.getInstance().post(new LogEvent(new LogCategory(log), "load language_" + languageCode + "configuration error: " + e, 2));
        }
        return result;
    }

    public final XmlNode loadLanguage(String languageCode, boolean useCache) {
        XmlNode result = null;
        if (useCache)
            result = (XmlNode) this.languageMap.get(languageCode);
        if (result == null)
            try {
                result = super.getPersistenceHandler().load(languageCode);
                // If the loaded document is updated against the bundled language config, it is
                // saved before caching.
                boolean isUpdated = checkResourceEntry(ResourceLoader.loadLanguageConfig(), result, false);
                if (isUpdated)
                    saveLanguage(languageCode, result);
                // Only non-null results are cached, so a missing language is loaded again on every
                // call.
                if (result != null)
                    this.languageMap.put(languageCode, result);
            } catch (Exception e) {
                result = null;
                EventBus.getInstance().post(new LogEvent(new LogCategory(log), "load language_" + languageCode + "configuration error: " + e, 2));
            }
        return result;
    }

    // Tries to update the stored entry first, then falls back to inserting it
    public final boolean saveLanguage(String languageCode, XmlNode resourceNode) {
        XmlNode clonedNode = resourceNode.clone();
        // Insert runs only when update returns false; the method returns false only if both fail.
        if (!super.getPersistenceHandler().update(languageCode, clonedNode))
            if (!super.getPersistenceHandler().insert(languageCode, clonedNode))
                return false;
        return true;
    }

}
