/*
 * Loads skin configurations by name and serves them in mapped form. A stored configuration comes
 * from the handler, is merged with ResourceLoader's skin configuration, and is stored again when
 * that merge reports a change. getSkin then converts it with toMapped, caches it under the exact
 * name, and records a digest under the lowercased name for getCanonicalSkinName. initialize fills
 * the element and attribute code tables that the base class holds.
 */
package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SkinManager extends HandlerHolder {
	private static final Logger log = Logger.getLogger(SkinManager.class);

	/**
	 * Holds mapped configurations keyed by the exact skin name passed to getSkin; entries are
	 * replaced here but never removed.
	 */
	private ConcurrentHashMap loadedSkins = new ConcurrentHashMap();
	/**
	 * Maps each lowercased skin name to the digest of its mapped configuration, so lookups here
	 * ignore case while loadedSkins does not.
	 */
	private ConcurrentHashMap skinNameIndex = new ConcurrentHashMap();

	public SkinManager(RoomHandlerBase context) {
		super(context);
		getReplaceElements().add("SKIN_BKGROUND");
	}

	@Override
	protected final void initialize() {
		// Each element name gets one short code in the base class's table; putting a name again
		// would replace its earlier code.
		getElementCodes().put("Skin", "s");
		getElementCodes().put("SKIN_LOGO", "a1");
		getElementCodes().put("SKIN_RIGHT_BK", "a2");

		getElementCodes().put("SKIN_BIG_BUTTON_ON", "a3");
		getElementCodes().put("SKIN_BIG_BUTTON_OUT", "a4");
		getElementCodes().put("SKIN_SMALL_BUTTON_ON", "a5");
		getElementCodes().put("SKIN_SMALL_BUTTON_OUT", "a6");

		getElementCodes().put("SKIN_USERNAME", "a7");
		getElementCodes().put("SKIN_PASSWORD", "a8");

		getElementCodes().put("SKIN_ROOM_ON", "a9");
		getElementCodes().put("SKIN_ROOM_OUT", "b0");

		getElementCodes().put("SKIN_CHATINPUT_BK", "b1");
		getElementCodes().put("SKIN_POPUP", "b2");

		getElementCodes().put("SKIN_CLOSE_ON", "b3");
		getElementCodes().put("SKIN_CLOSE_OUT", "b4");
		getElementCodes().put("SKIN_SEND_BUTTON_NORMAL", "b5");
		getElementCodes().put("SKIN_SEND_BUTTON_OVER", "b6");
		getElementCodes().put("SKIN_ABOUT", "b7");

		getElementCodes().put("SKIN_LOADING_BK", "b8");
		getElementCodes().put("SKIN_PRIVATE_MSG_BK", "b9");
		getElementCodes().put("SKIN_PRIVATE_DISPLAYMENSSAGE_BK", "c0");
		getElementCodes().put("SKIN_PRIVATE_TITLE_BK", "c1");

		getElementCodes().put("SKIN_ROOM_ICON_NOMAL", "c2");
		getElementCodes().put("SKIN_ROOM_ICON_LOCK", "c3");
		getElementCodes().put("SKIN_ROOM_OWNER", "c4");
		getElementCodes().put("SKIN_ROOM_SUM", "c5");

		getElementCodes().put("SKIN_MINI_ON", "c6");
		getElementCodes().put("SKIN_MINI_OUT", "c7");
		getElementCodes().put("SKIN_MAX_ON", "c8");
		getElementCodes().put("SKIN_MAX_OUT", "c9");
		getElementCodes().put("SKIN_OPTION", "d0");
		getElementCodes().put("SKIN_PRIVATE_NORMAL_BAR", "d1");
		getElementCodes().put("SKIN_PRIVATE_BLINK_BAR", "d2");
		getElementCodes().put("SKIN_HISTORY", "d3");
		getElementCodes().put("SKIN_SCROLL_ON", "d4");
		getElementCodes().put("SKIN_SCROLL_OUT", "d5");
		getElementCodes().put("SKIN_SCROLL_OFF_ON", "d6");
		getElementCodes().put("SKIN_SCROLL_OFF_OUT", "d7");
		getElementCodes().put("SKIN_CLEAR_ON", "d8");
		getElementCodes().put("SKIN_CLEAR_OUT", "d9");

		getElementCodes().put("SKIN_EXIT_ON", "e0");
		getElementCodes().put("SKIN_EXIT_OUT", "e1");
		getElementCodes().put("SKIN_HISTORY_ON", "e2");
		getElementCodes().put("SKIN_HISTORY_OUT", "e3");
		getElementCodes().put("SKIN_SOUNDON_ON", "e4");
		getElementCodes().put("SKIN_SOUNDON_OUT", "e5");
		getElementCodes().put("SKIN_SOUNDOFF_ON", "e6");
		getElementCodes().put("SKIN_SOUNDOFF_OUT", "e7");
		getElementCodes().put("SKIN_NICKNAME_BK_ON", "e8");
		getElementCodes().put("SKIN_NICKNAME_BK_OUT", "e9");
		getElementCodes().put("SKIN_BLUEBAR", "f0");
		getElementCodes().put("SKIN_SCROLLPANEBG", "f1");
		getElementCodes().put("SKIN_INPUT_TEXTFIELD", "f2");
		getElementCodes().put("SKIN_BKGROUND", "f3");
		getElementCodes().put("BKGROUND", "f4");

		// name and value go into the attribute table, not the element table, though their codes
		// continue the same sequence.
		getAttributeMap().put("name", "f5");
		getAttributeMap().put("value", "f6");

		getElementCodes().put("SKIN_MSGPANEBG", "f7");
		getElementCodes().put("SKIN_BLUEBAR_LEFT", "f8");
		getElementCodes().put("SKIN_BLUEBAR_RIGHT", "f9");
		getElementCodes().put("SKIN_RIGHT_BK_BOTTOM", "g0");

		getElementCodes().put("SKIN_MSGPANEL_SCROLL_UP", "g1");
		getElementCodes().put("SKIN_MSGPANEL_SCROLL_BLOCK", "g2");
		getElementCodes().put("SKIN_MSGPANEL_SCROLL_DOWN", "g3");
		getElementCodes().put("SKIN_MSGPANEL_SCROLL_BACK", "g4");
		getElementCodes().put("SKIN_MSGPANEL_SCROLL_BLOCK_ICON", "g5");

		getElementCodes().put("SKIN_COMBO_BUTTON", "g6");
		getElementCodes().put("SKIN_POPUP_BG", "g7");
		getElementCodes().put("SKIN_REGISTER_BG", "g8");
		getElementCodes().put("SKIN_BACKGOUNDCLIP_BANNER", "g9");
		getElementCodes().put("SKIN_GAME_CATEGORY_ICON", "h0");
		getElementCodes().put("SKIN_GAME_PAGE_BAR", "h1");
		getElementCodes().put("SKIN_GAME_BUTTON_UP", "h2");
		getElementCodes().put("SKIN_GAME_BUTTON_OVER", "h3");

		getElementCodes().put("SKIN_ROOMSETTING_ON", "h4");
		getElementCodes().put("SKIN_ROOMSETTING_OUT", "h5");
	}

	public final Message2 loadSkinConfig(String skinName) {
		Message2 skinConfig = getHandler().getSkinConfiguration(skinName);

		// The skinConfig passed here is the same object that is stored and returned, so whatever
		// mergeMissing does to it is what callers and the store see.
		boolean skinVerionChanged = mergeMissing(
				ResourceLoader.loadSkinConfig(), skinConfig, false);

		// store the configuration again when the version check reports a change
		if (skinVerionChanged) {
			storeSkinConfig(skinName, skinConfig);
		}

		return skinConfig;
	}

	public final boolean storeSkinConfig(String skinName, Message2 skinConfig) {
		// The clone is what gets stored, so the stored object is not the one the caller keeps.
		Message2 newSkin = skinConfig.clone();

		boolean result = false;

		// Update is tried first, and add runs only when update returns false; the result is true
		// if either one succeeds.
		if ((getHandler().updateSkinConfiguration(skinName, newSkin))
				|| (getHandler().addSkinConfiguration(skinName, newSkin))) {
			result = true;
		}

		return result;
	}

	public final Message2 getSkin(String skinName, boolean useCached) {
		Message2 skinConfig = null;

		// With useCached false the cache is not read, but a successful load still overwrites the
		// cached entry and the index.
		if (useCached) {
			skinConfig = (Message2) loadedSkins.get(skinName);
		}

		try {
			// A null from loadSkinConfig leaves the cache and index untouched, and null is
			// returned.
			if ((skinConfig == null) && ((skinConfig = loadSkinConfig(skinName)) != null)) {
				skinConfig = toMapped(skinConfig);

				String canonicalName = digestOf(skinConfig);
				// The index is written before the cache, so a concurrent reader can see the
				// canonical name a moment before the skin itself.
				skinNameIndex.put(skinName.toLowerCase(), canonicalName);

				loadedSkins.put(skinName, skinConfig);
			}
		} catch (Exception e) {
			// Any failure while loading or mapping yields null, so callers see a missing skin
			// rather than an exception.
			skinConfig = null;
			LoggerExecutor.getInstance().submit(new DelayedLogTask(new LogSource(log),"load skin configuration error: " + e,2));
		}

		return skinConfig;
	}

	public final String getCanonicalSkinName(String skinName) {
		// Returns null for a name that no successful getSkin call has indexed; "Default" and
		// "default" share one entry.
		return (String) skinNameIndex.get(skinName.toLowerCase());
	}
}
