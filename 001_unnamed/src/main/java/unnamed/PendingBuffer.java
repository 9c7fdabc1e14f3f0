package unnamed;

/**
 * The virtual-gift settings of one chat group ("virtual-gifts"): the credits base value of a gift
 * play, the default auto-play and loop settings of the clients, and the gift categories.
 */
public final class PendingBuffer extends ToggleState
{
	private long creditsBase = 0L;
	private boolean autoPlayGiftToOther = false;
	private boolean autoPlayGiftToMe = false;
	private int loopType = 0;
	private GiftCategoryList categories = new GiftCategoryList();

	/**
	 * Every full credits base value of a gift's credits gives the gift one play.
	 */
	public final long getCreditsBase()
	{
		return creditsBase;
	}

	public final void setCreditsBase(long creditsBase)
	{
		this.creditsBase = creditsBase;
	}

	public final boolean isAutoPlayGiftToOther()
	{
		return autoPlayGiftToOther;
	}

	public final void setAutoPlayGiftToOther(boolean autoPlay)
	{
		this.autoPlayGiftToOther = autoPlay;
	}

	public final boolean isAutoPlayGiftToMe()
	{
		return autoPlayGiftToMe;
	}

	public final void setAutoPlayGiftToMe(boolean autoPlay)
	{
		this.autoPlayGiftToMe = autoPlay;
	}

	public final int getLoopType()
	{
		return loopType;
	}

	public final void setLoopType(int loopType)
	{
		this.loopType = loopType;
	}

	public final GiftCategoryList getCategories()
	{
		return categories;
	}

	public final void setCategories(GiftCategoryList categories)
	{
		this.categories = categories;
	}
}
