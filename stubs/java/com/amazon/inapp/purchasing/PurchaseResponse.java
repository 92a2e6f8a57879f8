// Stand-in for Amazon's In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	/**
	 * Only two statuses here; Amazon's SDK also has INVALID_SKU and ALREADY_ENTITLED.
	 */
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

	private final String mRequestId;
	private final PurchaseRequestStatus mStatus;
	private final Receipt mReceipt;

	public PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt)
	{
		mRequestId = requestId;
		mStatus = status;
		mReceipt = receipt;
	}

	public String getRequestId()
	{
		return mRequestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return mStatus;
	}

	public Receipt getReceipt()
	{
		return mReceipt;
	}
}
