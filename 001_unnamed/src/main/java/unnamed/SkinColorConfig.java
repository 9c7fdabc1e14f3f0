/*
 * Loads and caches per-file-type skin color configurations. initialize fills the inherited
 * short-code map with two-character codes for color property names. loadColor reads the stored
 * configuration from the handler, fills in entries missing from the default color resource and
 * saves the merged result. getColor wraps loadColor with a cache keyed by file type, converts the
 * colors through toMapped and records a digest of them. getShortCode later returns that digest for
 * the file type, ignoring case. getShortCode returns null until getColor has loaded that type
 * once.
 */
package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SkinColorConfig extends HandlerHolder
{
    private final static Logger LOG = Logger.getLogger(SkinColorConfig.class);
    /**
     * Mapped color sets keyed by the file type exactly as passed to getColor.
     */
    private ConcurrentHashMap colorCache = new ConcurrentHashMap();    
    /**
     * Digests from digestOf, keyed by lowercased file type. This map is separate from the
     * inherited map that initialize fills.
     */
    private ConcurrentHashMap shortCodes = new ConcurrentHashMap();

    public SkinColorConfig(RoomHandlerBase context)
    {
        super(context);
    }

    @Override
    protected final void initialize()
    {
        // Codes are a letter followed by a digit, running from a1 to k9 with k0 unused.
        super.getShortCodes().put("SkinColor", "sc");
        super.getShortCodes().put("globalStyleFormat.arrow", "a1");
        super.getShortCodes().put("globalStyleFormat.shadow", "a2");
        super.getShortCodes().put("globalStyleFormat.highlight3D", "a3");
        super.getShortCodes().put("globalStyleFormat.background", "a4");
        super.getShortCodes().put("globalStyleFormat.face", "a5");
        super.getShortCodes().put("globalStyleFormat.textColor", "a6");
        super.getShortCodes().put("globalStyleFormat.scrollTrack", "a7");
        super.getShortCodes().put("globalStyleFormat.selection", "a8");
        super.getShortCodes().put("globalStyleFormat.selectionUnfocused", "a9");
        super.getShortCodes().put("globalStyleFormat.textSelected", "b0");
        super.getShortCodes().put("globalStyleFormat.textDisabled", "b1");
        super.getShortCodes().put("ROLL_DOWN_MENU_BKGROUND", "b2");
        super.getShortCodes().put("ROLL_DOWN_MENU_FACE", "b3");
        super.getShortCodes().put("SKIN_ROOM_FONT_COLOR", "b4");
        super.getShortCodes().put("SKIN_TEXT_COLOR_LOAD", "b5");
        super.getShortCodes().put("SKIN_TEXT_COLOR_ALERT", "b6");
        super.getShortCodes().put("SKIN_TEXT_BOTTON_COLOR", "b7");
        super.getShortCodes().put("SKIN_TEXT_COLOR_STATIC", "b8");
        super.getShortCodes().put("SKIN_TEXT_COLOR_WELCOME", "b9");
        super.getShortCodes().put("SKIN_TEXT_COLOR_SAY", "c0");
        super.getShortCodes().put("SKIN_TEXT_COLOR_PRIVATE_SAY", "c1");
        super.getShortCodes().put("SKIN_TEXT_COLOR_DEFAULT_TALK", "c2");
        super.getShortCodes().put("SKIN_TEXT_COLOR_ROOM_NAME_ADMIN_NUMBER", "c3");
        super.getShortCodes().put("SKIN_TEXT_COLOR_ROOM_DESC", "c4");
        super.getShortCodes().put("SKIN_TEXT_COLOR_TAB", "c5");
        super.getShortCodes().put("MONITOR_COLOR_CONNECT", "c6");
        super.getShortCodes().put("MONITOR_COLOR_LOGIN", "c7");
        super.getShortCodes().put("MONITOR_COLOR_LOGOUT", "c8");
        super.getShortCodes().put("MONITOR_COLOR_ENTERROOM", "c9");
        super.getShortCodes().put("MONITOR_COLOR_QUITROOM", "d0");
        super.getShortCodes().put("MONITOR_COLOR_CHANGEROOM", "d1");
        super.getShortCodes().put("MONITOR_COLOR_KICKED", "d2");
        super.getShortCodes().put("MONITOR_COLOR_DISCONNECT", "d3");
        super.getShortCodes().put("MONITOR_COLOR_DEFAULT", "d4");
        super.getShortCodes().put("SKIN_PRIVATE_TITLE_COLOR", "d5");
        super.getShortCodes().put("SKIN_ADMIN_NAME_COLOR", "d6");
        super.getShortCodes().put("SKIN_OWNER_NAME_COLOR", "d7");
        super.getShortCodes().put("SKIN_SPEAKER_NAME_COLOR", "d8");
        super.getShortCodes().put("SKIN_USERNAME_STATUS_COLOR", "d9");
        super.getShortCodes().put("SKIN_DEFAULT_BASIC_BK", "e0");
        super.getShortCodes().put("SKIN_DEFAULT_BASIC_BK_DOWN", "e1");
        super.getShortCodes().put("SKIN_USERLIST_TEXT", "e2");
        super.getShortCodes().put("SKIN_LOADING_BAR_BASIC_BK", "e3");
        super.getShortCodes().put("SKIN_CACHED_MESSAGE_COLOR", "e4");
        super.getShortCodes().put("SKIN_TEXT_COLOR_TAB_LOSE", "e5");
        super.getShortCodes().put("SKIN_TEXT_COLOR_USER_COUNT", "e6");
        super.getShortCodes().put("SKIN_TEXT_COLOR_USER_COUNT_UNIT", "e7");
        super.getShortCodes().put("SKIN_TEXT_CHANGE_COLOR_BOTTON_UP", "e8");
        super.getShortCodes().put("SKIN_TEXT_CHANGE_COLOR_BOTTON_OVER", "e9");
        super.getShortCodes().put("SKIN_USERLIST_FRAME_COLOR", "f0");
        super.getShortCodes().put("SKIN_USERLIST_BACK_COLOR_LIGHT", "f1");
        super.getShortCodes().put("SKIN_USERLIST_BACK_COLOR_DARK", "f2");
        super.getShortCodes().put("SKIN_COMBO_BORDER_COLOR", "f3");
        super.getShortCodes().put("SKIN_COMBO_BACK_COLOR", "f4");
        super.getShortCodes().put("SKIN_PLAYER_TITLE_COLOR", "f5");
        super.getShortCodes().put("SKIN_PLAYER_TITLE_MIN_COLOR", "f6");
        super.getShortCodes().put("SKIN_PLAYER_LIST_TEXT_COLOR", "f7");
        super.getShortCodes().put("SKIN_PLAYER_LIST_TEXT_SELECT_COLOR", "f8");
        super.getShortCodes().put("SKIN_PLAYER_TITLE_BORDER_COLOR", "f9");
        super.getShortCodes().put("SKIN_PLAYER_TITLE_BG_COLOR", "g0");
        super.getShortCodes().put("SKIN_PLAYER_TITLE_BG_SELECT_COLOR", "g1");
        super.getShortCodes().put("SKIN_COMBO_TEXT", "g2");
        super.getShortCodes().put("SKIN_COMBO_SELECTION_TEXT", "g3");
        super.getShortCodes().put("SKIN_COMBO_SELECTION_BG", "g4");
        super.getShortCodes().put("SKIN_INPUT_BORDER_COLOR", "g5");
        super.getShortCodes().put("SKIN_INPUT_BACK_COLOR", "g6");
        super.getShortCodes().put("SKIN_CHECKBOX_CHECK_COLOR", "g7");
        super.getShortCodes().put("SKIN_CHECKBOX_TEXT", "g8");
        super.getShortCodes().put("SKIN_POPUP_BG_TITLE_COLOR", "g9");
        // "SKIN_TEXT_COLOR_TAB" was already put with "c5". In a standard Map this second put
        // replaces it, leaving "h0".
        super.getShortCodes().put("SKIN_TEXT_COLOR_TAB", "h0");
        super.getShortCodes().put("SKIN_POPUP_BG_LINE", "h1");
        super.getShortCodes().put("SKIN_POPUP_BG_FILL", "h2");
        super.getShortCodes().put("SKIN_TEXT_CHANGE_COLOR_BOTTON_DOWN", "h3");
        super.getShortCodes().put("SKIN_GAME_PANEL_LINE", "h4");
        super.getShortCodes().put("SKIN_GAME_LEFT_BACK", "h5");
        super.getShortCodes().put("SKIN_GAME_RIGHT_BACK", "h6");
        super.getShortCodes().put("SKIN_GAME_RIGHT_ICON_COLOR", "h7");
        super.getShortCodes().put("SKIN_GAME_PIC_BORDER_COLOR", "h8");
        super.getShortCodes().put("SKIN_GAME_PIC_BACK_COLOR", "h9");
        super.getShortCodes().put("SKIN_GAME_PIC_BACK_OVER_COLOR", "i0");
        super.getShortCodes().put("SKIN_SUPERADMIN_NAME_COLOR", "i1");
        super.getShortCodes().put("SKIN_MEMBER_NAME_COLOR", "i2");
        super.getShortCodes().put("SKIN_ROOMLIST_TEXTCOLOR", "i3");
        super.getShortCodes().put("SKIN_ROOMLIST_CURRENT", "i4");
        super.getShortCodes().put("SKIN_LIVEHELP_NAME_COLOR", "i5");
        super.getShortCodes().put("BUDDY_NOT_ONLINE_COLOR", "i6");
        super.getShortCodes().put("SKIN_VIDEO_BUTTON_UP_TEXTCOLOR", "i7");
        super.getShortCodes().put("SKIN_VIDEO_BUTTON_OVER_TEXTCOLOR", "i8");
        super.getShortCodes().put("SKIN_VIDEO_CHECK_TEXTCOLOR", "i9");
        super.getShortCodes().put("SKIN_VIDEO_TITLE_TEXTCOLOR", "j0");
        super.getShortCodes().put("SKIN_ERROR_TOOLTIP_COLOR", "j1");
        super.getShortCodes().put("SKIN_VIP_NAME_COLOR", "j2");
        super.getShortCodes().put("SKIN_EXTREME_NAME_COLOR", "j3");
        super.getShortCodes().put("SKIN_PLUS_NAME_COLOR", "j4");
        super.getShortCodes().put("SKIN_MESSAGE_PANEL_BACK_COLOR", "j5");
        super.getShortCodes().put("SKIN_INPUT_GRADIENT_BACK_COLOR", "j6");
        super.getShortCodes().put("SKIN_TEXT_FRAME_COLOR", "j7");
        super.getShortCodes().put("SKIN_ROOMMASTER_NAME_COLOR", "j8");
        super.getShortCodes().put("SKIN_SHOW_GIFTLIST_WINDOW_USERNAME_COLOR", "j9");
        super.getShortCodes().put("SKIN_SHOW_GIFTLIST_WINDOW_NUMBER_GIFTNAME_COLOR", "k1");
        super.getShortCodes().put("SKIN_SHOW_NEW_MESSAGE_NUMBER_COLOR", "k2");
        super.getShortCodes().put("SKIN_AGREE_WITH_SERVICE_FOR_CHECKOUT_LABEL_COLOR", "k3");
        super.getShortCodes().put("SKIN_CHARGE_VIDEO_TITLE_TEXT_COLOR", "k4");
        super.getShortCodes().put("SKIN_UPGRADE_CREDIT_MONTHLY_TEXT_COLOR", "k5");
        super.getShortCodes().put("SKIN_UPGRADE_TITLE_TEXT_COLOR", "k6");
        super.getShortCodes().put("SKIN_UPGRADE_NEED_CREDITS_TEXT_COLOR", "k7");
        super.getShortCodes().put("SKIN_UPGRADE_MONTHS_TEXT_COLOR", "k8");
        super.getShortCodes().put("SKIN_TEMP_MODERATOR_COLOR", "k9");
    }        

    public final Message2 loadColor(String fileType)
    {
        Message2 m = super.getHandler().getColorConfiguration(fileType);
        // The boolean from mergeMissing decides whether the merged configuration is written back.
        // A failed write is ignored, and the merged message is still returned.
        boolean needSave = mergeMissing(ResourceLoader.loadColorConfig(), m, false);
        if (needSave)
        {
            storeColor(fileType, m);
        }

        return m;
    }

    public final boolean storeColor(String fileType, Message2 colors)
    {
        // A clone is stored, so later changes to the caller's message do not reach the handler.
        Message2 m = colors.clone();
        // An update is tried first and an add second. False comes back only when both fail.
        if (!super.getHandler().updateColorConfiguration(fileType, m))
        {
            if (!super.getHandler().addColorConfiguration(fileType, m))
                return false;
        }
        return true;
    }

    public final Message2 getColor(String fileType, boolean enableCache)
    {
        Message2 colors = null;
        // With caching off, every call reloads from the handler and overwrites both cached entries
        // for the type.
        if (enableCache)
        {
            colors = (Message2) colorCache.get(fileType);
        }
        try
        {
            if (colors == null)
            {
                // A null load leaves both maps untouched and returns null.
                if ((colors = loadColor(fileType)) != null)
                {
                    colors = super.toMapped(colors);
                    String content = digestOf(colors);

                    // ConcurrentHashMap rejects null values, so a null digest throws here; the
                    // catch then returns null and logs the error.
                    shortCodes.put(fileType.toLowerCase(), content);
                    colorCache.put(fileType, colors);
                }
            }
        } catch (Exception e)
        {
            colors = null;
            // On any failure the caller gets null, and earlier cache entries are not removed.
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "load " + fileType + " color configuration error: " + e, 2));
        }

        return colors;
    }

    public final String getShortCode(String key)
    {
        // Lowercasing makes the lookup ignore case: "Default" and "default" find the same digest.
        // A null key throws from toLowerCase.
        return (String) shortCodes.get(key.toLowerCase());
    }
}
