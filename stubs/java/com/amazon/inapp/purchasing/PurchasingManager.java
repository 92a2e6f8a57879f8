// Stand-in for Amazon's In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
// Answers on the main thread: item data from the catalogue its caller gives, purchases unpaid,
// purchase updates with the receipts its caller gives (none unless set).
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager
{
	private static final String sUserId = UUID.randomUUID().toString();
	private static final Map<String, Item> sCatalogue = new HashMap<String, Item>();
	private static final Set<Receipt> sReceipts = new HashSet<Receipt>();
	private static BasePurchasingObserver sObserver;

	private PurchasingManager()
	{
	}

	public static synchronized void setCatalogue(Item... items)
	{
		sCatalogue.clear();
		for (Item item : items)
		{
			sCatalogue.put(item.getSku(), item);
		}
	}

	public static synchronized void setReceipts(Receipt... receipts)
	{
		sReceipts.clear();
		sReceipts.addAll(Arrays.asList(receipts));
	}

	public static void registerObserver(final BasePurchasingObserver observer)
	{
		sObserver = observer;
		post(new Runnable()
		{
			public void run()
			{
				// Always reports true; in Amazon's SDK this flag tells the observer whether the
				// SDK runs in sandbox mode.
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest()
	{
		final String requestId = UUID.randomUUID().toString();
		final GetUserIdResponse response = new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, sUserId);
		post(new Runnable()
		{
			public void run()
			{
				sObserver.onGetUserIdResponse(response);
			}
		});
		return requestId;
	}

	public static synchronized String initiateItemDataRequest(Set<String> skus)
	{
		final Map<String, Item> itemData = new HashMap<String, Item>();
		for (String sku : skus)
		{
			if (sCatalogue.containsKey(sku))
			{
				itemData.put(sku, sCatalogue.get(sku));
			}
		}
		post(new Runnable()
		{
			public void run()
			{
				sObserver.onItemDataResponse(new ItemDataResponse(itemData));
			}
		});
		return UUID.randomUUID().toString();
	}

	public static String initiatePurchaseRequest(String sku)
	{
		final String requestId = UUID.randomUUID().toString();
		post(new Runnable()
		{
			public void run()
			{
				// Every purchase ends FAILED with no receipt and no purchase screen, unlike
				// Amazon's SDK, where the person can buy.
				sObserver.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset)
	{
		// The offset is ignored: each request returns every receipt set so far.
		final Set<Receipt> receipts = new HashSet<Receipt>(sReceipts);
		post(new Runnable()
		{
			public void run()
			{
				sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts));
			}
		});
		return UUID.randomUUID().toString();
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
