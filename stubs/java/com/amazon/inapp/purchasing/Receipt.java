// Stand-in for Amazon's In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served: a purchase's receipt.
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final String mSku;
	private final String mPurchaseToken;

	public Receipt(String sku, String purchaseToken)
	{
		mSku = sku;
		mPurchaseToken = purchaseToken;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPurchaseToken()
	{
		return mPurchaseToken;
	}
}
