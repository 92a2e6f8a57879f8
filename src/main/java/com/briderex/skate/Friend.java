/*
 * Holds one friend's id, name, image and two flags; friends sort by mUserRealName,
 * case-sensitively.
 */
package com.briderex.skate;

public class Friend implements Comparable<Friend>{
	String mUserId;
	String mUserRealName;
	String mUserImage;
	
	boolean mHasApp = false;
	boolean mMessageBlocked = false;
	
	@Override
	public int compareTo(Friend another)
	{
		return mUserRealName.compareTo(another.mUserRealName);
	}
}
