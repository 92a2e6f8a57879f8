// Stand-in for the ad/analytics/game-config service's VerifiedPurchase (com.zalvebex.util): a purchase registered with FuseAPI.
package com.zalvebex.util;

/**
 * Keeps the six purchase values passed to its constructor, unchecked, in public final fields.
 */
public class VerifiedPurchase
{
	public final String purchaseState;
	public final String purchaseToken;
	public final String productId;
	public final String orderId;
	public final long purchaseTime;
	public final String developerPayload;

	public VerifiedPurchase(String purchaseState, String purchaseToken, String productId, String orderId, long purchaseTime, String developerPayload)
	{
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
