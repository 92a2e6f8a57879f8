/*
 * Parses a store product listing's JSON once, in the constructor, into immutable fields and keeps
 * the raw text for toString; Inventory.addSkuDetails files each instance under its productId.
 * Malformed JSON throws JSONException, and an absent key reads as "" or 0.
 */
package com.briderex.skate.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the store lists them (its JSON). */
public class SkuDetails
{
	private final String mJson;
	private final String mSku;
	private final String mPrice;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mJson = jsonSkuDetails;
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		// Micros are the price times one million, so 990000 means 0.99 in price_currency_code,
		// while price holds the store's formatted text, such as "$0.99".
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public long getPriceAmountMicros()
	{
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode()
	{
		return mPriceCurrencyCode;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	@Override
	public String toString()
	{
		return "SkuDetails:" + mJson;
	}
}
