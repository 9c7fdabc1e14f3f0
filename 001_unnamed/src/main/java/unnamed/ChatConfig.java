/*
 * Loads the chat client's configuration tree, fills it from the defaults ResourceLoader supplies,
 * and caches the result along with a digest. getConfig drives the flow: it calls loadConfig,
 * passes the tree through the base class's toMapped and digestOf, and keeps both until
 * setLoaded(false) drops the cache. loadConfig also copies skin, language, room list visibility,
 * message length, post rows and the nickname flag into fields, so the getters reflect the most
 * recent load rather than the cached tree. The constructor and initialize register names with the
 * lists and tables HandlerHolder keeps.
 */
package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

public class ChatConfig extends HandlerHolder {

	private static final Logger LOG=Logger.getLogger(ChatConfig.class);

	/**
	 * Tree last produced by getConfig after mapping; null means the next getConfig(true) reloads.
	 */
	private Message2 cachedConfig=null;
	private String skin="default";
	private String language="*";
	private boolean visibleRoomList=true;

	/**
	 * Keeps its current value when the tree has no maxMessageLength child, and is reset to 256
	 * only when that child's value fails to parse; maxPostRow below behaves the same way with 5.
	 */
	private int maxMessageLength=256;
	private int maxPostRow=5;
	private boolean enableChangeNickName=true;
	/**
	 * Empty until the first successful getConfig, then the digestOf result for the cached tree.
	 */
	private String configDigest="";

	/**
	 * Registers element names in the base class's replace, text and no-boolean lists; msg and item
	 * are placed in both the text list and the no-boolean list.
	 */
	public ChatConfig(final RoomHandlerBase context) {
		super(context);
		super.getReplaceElements().add("profileUrl");
		super.getReplaceElements().add("advertisingBanner");
		super.getReplaceElements().add("adminAutoGreet");
		super.getReplaceElements().add("predefineMessage");
		super.getReplaceElements().add("flashEmotion");
		super.getReplaceElements().add("sendSound");
		super.getTextElements().add("item");
		super.getTextElements().add("msg");
		super.getNoBooleanElements().add("messageSpacing");
		super.getNoBooleanElements().add("maxScollHeight");
		super.getNoBooleanElements().add("messageHistorySize");
		super.getNoBooleanElements().add("height");
		super.getNoBooleanElements().add("width");
		super.getNoBooleanElements().add("duration");
		super.getNoBooleanElements().add("idleDisconnectTime");
		super.getNoBooleanElements().add("col");
		super.getNoBooleanElements().add("row");
		super.getNoBooleanElements().add("showSmileLimit");
		super.getNoBooleanElements().add("default");
		super.getNoBooleanElements().add("msg");
		super.getNoBooleanElements().add("item");
		super.getNoBooleanElements().add("skin");
		super.getNoBooleanElements().add("language");
		super.getNoBooleanElements().add("loadRootPath");
		super.getNoBooleanElements().add("copyright");
		super.getNoBooleanElements().add("registerUrl");
		super.getNoBooleanElements().add("helpUrl");
		super.getNoBooleanElements().add("homeUrl");
		super.getNoBooleanElements().add("maxMessageLength");
		super.getNoBooleanElements().add("maxPostRow");
		super.getNoBooleanElements().add("userListSortType");
		super.getNoBooleanElements().add("userListMenuMode");
		super.getNoBooleanElements().add("type");
		super.getNoBooleanElements().add("displayAvatar");
		super.getNoBooleanElements().add("userListAvatarType");
		super.getNoBooleanElements().add("openPrivateChatType");
	}

	@Override
	protected final void initialize() {
		super.getAttributeMap().put("value","g8");
		super.getAttributeMap().put("name", "f9");
		super.getAttributeMap().put("url","g0");
		super.getAttributeMap().put("src", "g1");
		super.getAttributeMap().put("href", "g2");
		super.getAttributeMap().put("enable", "g3");
		super.getAttributeMap().put("width", "g4");
		super.getAttributeMap().put("height", "g5");
		super.getAttributeMap().put("thumb", "g6");
		super.getAttributeMap().put("duration", "g7");
		super.getAttributeMap().put("col", "h0");
		super.getAttributeMap().put("row", "h1");
		super.getAttributeMap().put("autoPlay", "h3");
		super.getAttributeMap().put("default", "g9");
		super.getAttributeMap().put("align", "h8");
		super.getAttributeMap().put("singleLine", "i6");
		super.getAttributeMap().put("guestNamePrefix", "i8");
		super.getAttributeMap().put("avatarPanelMode", "i9");
		super.getAttributeMap().put("guestNotifyProfileSetting", "j0");
		super.getAttributeMap().put("accessUrl", "j2");
		super.getAttributeMap().put("enableChangeNickName", "j3");
		super.getAttributeMap().put("type", "k4");
		super.getAttributeMap().put("displayAvatar", "k6");
		super.getAttributeMap().put("notifyChangeAvatarSetting", "k11");
		super.getAttributeMap().put("enablePopupProfilePanelOnMouseOver", "k13");
		super.getAttributeMap().put("chatid", "k22");
        super.getAttributeMap().put("displayButton", "k25");
        super.getAttributeMap().put("title","k26");
		super.getElementMap().put("FCClient","fc");
		super.getElementMap().put("homeUrl", "a1");
		super.getElementMap().put("helpUrl", "a2");
		super.getElementMap().put("registerUrl", "a3");
		super.getElementMap().put("copyright", "a4");
		super.getElementMap().put("loadRootPath", "a5");
		super.getElementMap().put("language", "a6");
		super.getElementMap().put("skin", "a7");
		super.getElementMap().put("profileUrl", "a8");
		super.getElementMap().put("enableRoomSounds", "a9");
		super.getElementMap().put("enableMonitorSounds", "b0");
		super.getElementMap().put("enterRoomSound", "b1");
		super.getElementMap().put("messageSound", "b2");
		super.getElementMap().put("typingSound", "b3");
		super.getElementMap().put("sendingSound", "b4");
		super.getElementMap().put("quitRoomSound", "b5");
		super.getElementMap().put("singleLineMode", "b6");
		super.getElementMap().put("parseURL", "b7");
		super.getElementMap().put("autoSaveUsername", "b8");
		super.getElementMap().put("autoSavePassword", "b9");
		super.getElementMap().put("autoSaveAvatarFonts", "c0");
		super.getElementMap().put("autoSaveBKGround", "c1");
		super.getElementMap().put("visibleGuestCheckbox", "c2");
		super.getElementMap().put("visiblePasswordInput", "c3");
		super.getElementMap().put("visibleLogoutButton", "c4");
		super.getElementMap().put("defaultSelectGuest", "c5");
		super.getElementMap().put("enablePrivateChat", "c6");
		super.getElementMap().put("acceptPrivateMessage", "c7");
		super.getElementMap().put("lockAdminIcon", "c8");
		super.getElementMap().put("messageSpacing", "c9");
		super.getElementMap().put("maxScollHeight", "d0");
		super.getElementMap().put("messageHistorySize", "d1");
		super.getElementMap().put("showGuestMemberonlyRoom", "d2");
		super.getElementMap().put("visibleWelcomeMessage", "d3");
		super.getElementMap().put("visibleExitMessage", "d4");
		super.getElementMap().put("visibleRoomList", "d5");
		super.getElementMap().put("advertisingBanner", "d6");
		super.getElementMap().put("visibleChangeRoomComboBox", "d7");
		super.getElementMap().put("visibleExitRoomButton", "d8");
		super.getElementMap().put("adminAutoGreet", "d9");
		super.getElementMap().put("visibleHelpButton", "e0");
		super.getElementMap().put("visibleOptionButton", "e1");
		super.getElementMap().put("visibleAvatarButton", "e2");
		super.getElementMap().put("visibleBButton", "e3");
		super.getElementMap().put("visibleIButton", "e4");
		super.getElementMap().put("visibleUButton", "e5");
		super.getElementMap().put("visibleColorButton", "e6");
		super.getElementMap().put("visibleSelectSmileyButton", "e7");
		super.getElementMap().put("visibleSelectBgButton", "e8");
		super.getElementMap().put("idleDisconnectTime", "e9");
		super.getElementMap().put("visibleTimeStamp", "f0");
		super.getElementMap().put("predefineMessage", "f1");
		super.getElementMap().put("openPrivateMsgInWindow", "f2");
		super.getElementMap().put("flashEmotion", "f3");
		super.getElementMap().put("showSmileLimit", "f4");
		super.getElementMap().put("fontSizeList", "f5");
		super.getElementMap().put("item", "f6");
		super.getElementMap().put("banner", "f7");
		super.getElementMap().put("msg", "f8");
		super.getElementMap().put("sendSound", "h4");
		super.getElementMap().put("maxMessageLength", "h5");
		super.getElementMap().put("maxPostRow", "h6");
		super.getElementMap().put("visibleHandWritingButton", "h7");
		super.getElementMap().put("visibleTyping", "h9");
		super.getElementMap().put("visibleIdle", "i0");
		super.getElementMap().put("visibleFontList", "i1");
		super.getElementMap().put("visiblePersonalMsg", "i2");
		super.getElementMap().put("visibleWhisperMsg", "i3");
		super.getElementMap().put("visiblePrivateCloseNotice", "i4");
		super.getElementMap().put("defaultChatTheme", "i5");
		super.getElementMap().put("profileSetting", "i7");
		super.getElementMap().put("codeShared", "j1");
		super.getElementMap().put("visibleSkinChange", "j4");
		super.getElementMap().put("videoLayout", "j5");
		super.getElementMap().put("userListLayout", "j6");
		super.getElementMap().put("userListSortType", "k0");
		super.getElementMap().put("upgradeUrl", "k1");
		super.getElementMap().put("userListMenuMode", "k2");
		super.getElementMap().put("createRoomUrl", "k3");
		super.getElementMap().put("upgradeRoomUrl", "k5");
		super.getElementMap().put("acceptPrivateMessageOfFriendList", "k7");
		super.getElementMap().put("acceptPrivateMessageOfRegisterUser", "k8");
		super.getElementMap().put("visibleYouTubeButton", "k9");
		super.getElementMap().put("defaultDisplayUserList", "k10");
		super.getElementMap().put("displayAvatarInInputPanel", "k12");
		super.getElementMap().put("userListAvatarType", "k14");
		super.getElementMap().put("openPrivateChatType", "k18");
		super.getElementMap().put("enableUsernameSameColorWithMessage", "k19");
		super.getElementMap().put("visibleHistoryButton", "k20");
		super.getElementMap().put("mobileAppSettings", "k21");
		super.getElementMap().put("ios", "k23");
		super.getElementMap().put("android", "k24");
    }


	/**
	 * Writes a copy of the node back through the handler: an update is tried first and an add only
	 * when the update returns false, so the result is true when either call succeeds and false
	 * only when both fail.
	 */
	public final boolean hasPermission(final Message2 node){
		final Message2 origin=node.clone();
		
		if(super.getHandler().updateClientConfiguration(origin)) return true;
		if(super.getHandler().addClientConfiguration(origin)) return true;
        else return false;
    }


	/**
	 * Builds the tree that getConfig maps and caches, and refreshes the value fields as a side
	 * effect on every call.
	 */
	public final Message2 loadConfig(){
        final Message2 rootNode = super.getHandler().getClientConfiguration();
		final Message2 clientConfig = ResourceLoader.loadClientConfig();
        // When mergeMissing returns true, the stored tree is written back through hasPermission;
        // its result is ignored, so a failed write still lets loading continue with rootNode.
        final boolean needUpdate = mergeMissing(clientConfig, rootNode,false);
        if(needUpdate){
        	this.hasPermission(rootNode);
        }
		// skin, visibleRoomList and language are read without presence checks, so the tree must
		// contain them; a missing one throws here, and getConfig catches that and returns null.
		this.skin=rootNode.findChild("skin").getField("value").getType();
		// Only the text true in any letter case turns the room list on; any other value, such as
		// false or yes, turns it off.
		this.visibleRoomList=rootNode.findChild("visibleRoomList").getField("value").getType().equalsIgnoreCase("true");
		this.language=rootNode.findChild("language").getField("value").getType();

		if(rootNode.findChild("maxMessageLength")!=null){
			try{
				this.maxMessageLength = Integer.parseInt(rootNode.findChild("maxMessageLength").getField("value").getType());
			}catch(final Exception ee){
				this.maxMessageLength=256;
			}
		}
		
		if(rootNode.findChild("maxPostRow")!=null){
			try{
				this.maxPostRow=Integer.parseInt(rootNode.findChild("maxPostRow").getField("value").getType());
			}catch(final Exception ee){
				this.maxPostRow=5;
			}
		}
		// The flag is an attribute of the profileSetting child rather than a child of its own; any
		// exception while reading or comparing it falls back to true.
		if(rootNode.findChild("profileSetting")!=null){
			try{
				this.enableChangeNickName=rootNode.findChild("profileSetting")
						.getField("enableChangeNickName").getType().equalsIgnoreCase("true");
			}catch(final Exception ee){
				this.enableChangeNickName=true;
			}
			
		}

        // With a starred license both about entries are added with value false when absent, and an
        // existing entry keeps its value; otherwise both are removed. This runs after the
        // write-back call above, so that call does not receive these edits.
        if(super.getHandler().getRoom().getServerConfig().getLicense().isStarred()){
        	if(rootNode.findChild("visibleAboutButton")==null){
        		final Message2 newNode=new Message2("visibleAboutButton");
        		newNode.putField("value", "false");
        		rootNode.addChild(newNode);
        	}
        	if(rootNode.findChild("visibleAboutMenu")==null){
        		final Message2 newNode=new Message2("visibleAboutMenu");
        		newNode.putField("value", "false");
        		rootNode.addChild(newNode);
        	}
        }else{
            rootNode.removeChildByName("visibleAboutButton");
            rootNode.removeChildByName("visibleAboutMenu");
        }

		return rootNode;
	}


	/**
	 * With checkCached false a load always happens and replaces the cache; with true the cache is
	 * reused when present. A freshly loaded tree is passed through toMapped, and the digest and
	 * cache are then set together from the mapped tree. Any exception from loading, mapping or
	 * digesting yields null and is logged asynchronously through LoggerExecutor, while the
	 * previous cache and digest stay as they were.
	 */
	public final Message2 getConfig(final boolean checkCached){
		Message2 configNode = null;
		if(checkCached) {
			configNode = this.cachedConfig;
		}
		try{
			if(configNode==null){
				configNode=this.loadConfig();
				if(configNode!=null){
					configNode=super.toMapped(configNode);
					final String digest=digestOf(configNode);
					this.configDigest=digest;
					this.cachedConfig=configNode;
				}
			}
		}catch(final Exception ee){
			configNode = null;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), 
					"load client configuration error: " + ee,
					2));
		}
		return configNode;
	}


	public final String getSkin() {
		return this.skin;
	}


	public final boolean isVisibleRoomList() {
		return this.visibleRoomList;
	}


	public final String getLanguage() {
		return this.language;
	}

	/**
	 * The override lasts only until the next loadConfig reads language from the tree again.
	 */
	public final void setLanguage(final String lang) {
		this.language = lang;
	}

	/**
	 * Hidden depends only on whether the tree has a visibleExitRoomButton child; its value is not
	 * read, so a child holding false still makes this return false.
	 */
	public static boolean isExitRoomButtonHidden(final Message2 clientConfig) {
		final boolean isButtonHidden =
			clientConfig.findChild("visibleExitRoomButton")==null ? true : false;
		return isButtonHidden;
	}
	public final int getMaxMessageLength() {
		return this.maxMessageLength;
	}
	public final int getMaxPostRow() {
		return this.maxPostRow;
	}
	public final boolean isEnableChangeNickName(){
		return this.enableChangeNickName;
	}
	
	public final String getConfigDigest(){
		return this.configDigest;
	}

	/*
	 * The names the group's callers use.
	 */

	public final int getMaxLength() {
		return getMaxMessageLength();
	}

	/**
	 * Returns maxPostRow under this name, so it is 5 until a load sets another value.
	 */
	public final int getPriority() {
		return getMaxPostRow();
	}

	/** The skin the client config names. */
	public final String getName() {
		return getSkin();
	}

	/** With false, the next getConfig(true) reloads the client config. */
	public final void setLoaded(final boolean loaded) {
		// true leaves the cache untouched; false drops only the cached tree, while the digest and
		// the value fields keep their last values until the reload.
		if (!loaded) {
			this.cachedConfig = null;
		}
	}
}
