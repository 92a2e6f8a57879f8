/*
 * Stand-in for Google Play's in-app billing service (the service in package com.android.vending that answers
 * IInAppBillingService), which a run has no store for. It sells from the product catalogue its caller gives,
 * owns nothing, and its checkout always ends unpaid (cancelled). Only a test's own call (own) gives it a purchase.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InAppBillingStandIn extends Service
{
	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int ITEM_NOT_OWNED = 8;

	private final Map<String, String> mCatalogue = new ConcurrentHashMap<String, String>();
	private final Map<String, String[]> mOwned = new ConcurrentHashMap<String, String[]>();

	/** Adds a product to the catalogue, given as the store's SKU details JSON (productId, price, title, ...). */
	public void addProduct(String skuDetailsJson) throws JSONException
	{
		mCatalogue.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
	}

	/** A test's own call: the service now holds this purchase (the store's purchase JSON and signature). */
	public void own(String purchaseJson, String signature) throws JSONException
	{
		mOwned.put(new JSONObject(purchaseJson).getString("purchaseToken"), new String[] { purchaseJson, signature });
	}

	public boolean owns(String purchaseToken)
	{
		return mOwned.containsKey(purchaseToken);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	private static Bundle answer(int responseCode)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", responseCode);
		return bundle;
	}

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub()
	{
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
		{
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			{
				if (mCatalogue.containsKey(sku))
				{
					details.add(mCatalogue.get(sku));
				}
			}
			Bundle bundle = answer(OK);
			bundle.putStringArrayList("DETAILS_LIST", details);
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			if (!mCatalogue.containsKey(sku))
			{
				return answer(ITEM_UNAVAILABLE);
			}
			Intent checkout = new Intent(InAppBillingStandIn.this, Checkout.class).putExtra("sku", sku);
			Bundle bundle = answer(OK);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingStandIn.this, 0, checkout,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (String[] purchase : mOwned.values())
			{
				try
				{
					skus.add(new JSONObject(purchase[0]).getString("productId"));
				}
				catch (JSONException e)
				{
					continue;
				}
				data.add(purchase[0]);
				signatures.add(purchase[1]);
			}
			Bundle bundle = answer(OK);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			return mOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
		}

		// Not called by the app: this service offers none of them.
		@Override
		public int stub(int apiVersion, String packageName, String type)
		{
			return BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload)
		{
			return answer(BILLING_UNAVAILABLE);
		}

		@Override
		public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams)
		{
			return answer(BILLING_UNAVAILABLE);
		}

		@Override
		public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams)
		{
			return answer(BILLING_UNAVAILABLE);
		}

		@Override
		public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams)
		{
			return BILLING_UNAVAILABLE;
		}
	};

	/** The store's checkout screen: nothing is paid here, so it always ends cancelled. */
	public static class Checkout extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
			finish();
		}
	}
}
