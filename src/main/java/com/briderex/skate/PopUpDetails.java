/*
 * Holds the settings for one pop-up: its URL, languages, the link-button, deleted, permanent and
 * reward flags, and a day number. The constructor sets every field, and all of them stay public.
 */
package com.briderex.skate;

public class PopUpDetails{
	
	public String mURL;
	public String mLanguages;
	public boolean mShowLinkButton;
	public boolean mDeleted;
	public boolean mPermanent;
	public boolean mIsReward;
	public int mCurrentDay;
	
	public PopUpDetails(String URL, String languages, boolean showLinkButton, boolean deleted, boolean permanent, boolean isReward, int currentDay)
	{
		mURL = URL;
		mLanguages = languages;
		mShowLinkButton = showLinkButton;
		mDeleted = deleted;
		mPermanent = permanent;
		mIsReward = isReward;
		mCurrentDay = currentDay;
	}
}
