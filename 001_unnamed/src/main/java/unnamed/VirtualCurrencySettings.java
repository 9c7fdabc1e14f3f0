package unnamed;

/**
 * The virtual-currency settings of one chat group, as read from its "virtual-currency" element:
 * mode, app id and RSA key of the payment platform, payment url, user and master level lists,
 * payment and credits lists, offer wall, exchange rate and the credits users earn.
 */
public final class VirtualCurrencySettings extends ToggleState
{
	private int mode = 0;
	private String appId = "";
	private RsaEncryptor appKey = new RsaEncryptor();
	private StringHolder2 paymentUrl = new StringHolder2();
	private UserLevelList userLevels = new UserLevelList();
	private DefaultConfig masterLevels = new DefaultConfig();
	private CaseInsensitiveRegistry paymentList = new CaseInsensitiveRegistry();
	private ServerRegistry2 creditsList = new ServerRegistry2();
	private ToggleState offerWall = new ToggleState();
	private ExchangeRate exchangeRate = new ExchangeRate();
	private EarnCredits earnCredits = new EarnCredits();

	public final int getMode()
	{
		return mode;
	}

	public final void setMode(int mode)
	{
		this.mode = mode;
	}

	public final String getAppId()
	{
		return appId;
	}

	public final void setAppId(String appId)
	{
		this.appId = appId;
	}

	public final RsaEncryptor getAppKey()
	{
		return appKey;
	}

	public final RsaEncryptor getKeyStore()
	{
		return appKey;
	}

	public final void setAppKey(RsaEncryptor appKey)
	{
		this.appKey = appKey;
	}

	public final StringHolder2 getPaymentUrl()
	{
		return paymentUrl;
	}

	public final void setPaymentUrl(StringHolder2 paymentUrl)
	{
		this.paymentUrl = paymentUrl;
	}

	public final UserLevelList getUserLevels()
	{
		return userLevels;
	}

	public final void setUserLevels(UserLevelList userLevels)
	{
		this.userLevels = userLevels;
	}

	public final DefaultConfig getMasterLevels()
	{
		return masterLevels;
	}

	public final void setMasterLevels(DefaultConfig masterLevels)
	{
		this.masterLevels = masterLevels;
	}

	public final CaseInsensitiveRegistry getPaymentList()
	{
		return paymentList;
	}

	public final void setPaymentList(CaseInsensitiveRegistry paymentList)
	{
		this.paymentList = paymentList;
	}

	public final ServerRegistry2 getCreditsList()
	{
		return creditsList;
	}

	public final void setCreditsList(ServerRegistry2 creditsList)
	{
		this.creditsList = creditsList;
	}

	public final ToggleState getOfferWall()
	{
		return offerWall;
	}

	public final void setOfferWall(ToggleState offerWall)
	{
		this.offerWall = offerWall;
	}

	public final ExchangeRate getExchangeRate()
	{
		return exchangeRate;
	}

	public final void setExchangeRate(ExchangeRate exchangeRate)
	{
		this.exchangeRate = exchangeRate;
	}

	public final EarnCredits getEarnCredits()
	{
		return earnCredits;
	}

	public final void setEarnCredits(EarnCredits earnCredits)
	{
		this.earnCredits = earnCredits;
	}

	/**
	 * Credits per one unit of cash.
	 */
	public static final class ExchangeRate
	{
		private long rate = 0L;

		public final long getRate()
		{
			return rate;
		}

		public final void setRate(long rate)
		{
			this.rate = rate;
		}
	}

	/**
	 * The credits a new registered user gets and those an online user earns per minute.
	 */
	public static final class EarnCredits extends ToggleState
	{
		private long newRegisterUserCredits = 0L;
		private long onlineCreditsPerMinute = 0L;

		public final long getNewRegisterUserCredits()
		{
			return newRegisterUserCredits;
		}

		public final void setNewRegisterUserCredits(long credits)
		{
			this.newRegisterUserCredits = credits;
		}

		public final long getOnlineCreditsPerMinute()
		{
			return onlineCreditsPerMinute;
		}

		public final void setOnlineCreditsPerMinute(long credits)
		{
			this.onlineCreditsPerMinute = credits;
		}
	}
}
