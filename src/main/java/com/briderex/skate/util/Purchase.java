/*
 * Parses a purchase's JSON once, in the constructor, into immutable fields and keeps the raw text
 * for toString. Malformed JSON throws JSONException, while a missing key reads as an empty string
 * or 0.
 */
package com.briderex.skate.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON purchase data. */
public class Purchase
{
	private final String mOriginalJson;
	private final String mSku;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		// Inventory.addPurchase files the purchase under this productId value.
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	public long getPurchaseTime()
	{
		return mPurchaseTime;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getToken()
	{
		return mToken;
	}

	@Override
	public String toString()
	{
		return "PurchaseInfo:" + mOriginalJson;
	}
}
