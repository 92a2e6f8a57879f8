/*
 * Wraps Google Play's billing service. startSetup checks that the service exists, binds it and
 * reports whether in-app billing is supported; until that connection arrives, mService is null and
 * each call reports billing unavailable. A purchase starts in launchPurchaseFlow, which stores the
 * request code and listener, and finishes when the activity passes its result to
 * handleActivityResult. Inventory queries and consumes run on their own threads and post results
 * to the main looper. dispose unbinds and drops the pending purchase listener.
 */
package com.briderex.skate.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Sells and restores in-app products through Google Play's billing service (API version 3):
 * binds the service, queries products and owned purchases, runs the buy flow and consumes.
 * A purchase counts only when its signature verifies with the public key the helper was given.
 */
public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// The store's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own failures
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

	/**
	 * The application context, so the helper keeps no activity alive.
	 */
	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * volatile because the connection callbacks set it on the main thread while the inventory and
	 * consume threads read it; each method copies it to a local once, so a disconnect between the
	 * check and the call cannot null it.
	 */
	private volatile IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the buy flow in progress; a new launch overwrites both, and the
	 * listener is cleared once its result is handled.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no service on the device answers the bind intent, setup fails at once,
		// synchronously, without binding.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				logDebug("Billing service connected.");
				// asInterface wraps the binder in the service proxy; the support check then runs
				// inside this main-thread callback.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any non-zero code, the remote-exception code included, gets the not-supported
				// message and keeps that code.
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				// Calls made from now on report the service as not connected.
				mService = null;
			}
		};
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			// Cleared so dispose does not unbind a connection that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		logDebug("Disposing.");
		// Unbinds only a connection that startSetup did bind.
		if (mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		// Read once into a local so the check and the calls below use the same service object.
		IInAppBillingService service = mService;
		if (service == null)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not connected."), null);
			return;
		}
		try
		{
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A bundle without a response code counts as success here.
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored just before sending, so handleActivityResult can match the returned request
			// code to this flow.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result returns to the activity's onActivityResult with requestCode, and the
			// activity must forward it to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			// Cleared so a later result with this request code is not mistaken for this failed
			// flow.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send buy intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/** Takes the buy flow's result; returns false when it is not the result of a purchase this helper started. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Both must hold: another request code, or no pending flow, leaves the result to the
		// caller.
		if (requestCode != mRequestCode || listener == null)
		{
			return false;
		}
		// Cleared before any check, so each flow's listener is called at most once.
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// Checked in order: cancelled, any other non-OK code, missing data, store response,
		// signature, then parsing.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		}
		else if (resultCode != Activity.RESULT_OK)
		{
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		else if (data == null)
		{
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
		}
		else
		{
			// Null extras count as OK here; the purchase data and signature are then missing, so
			// verification fails and the result is verification failed.
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				result = new IabResult(response, "Problem purchasing item.");
			}
			else if (!verifyPurchase(mSignatureBase64, purchaseData, signature))
			{
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			}
			else
			{
				try
				{
					// Parsed only after the signature verifies, so an unverified purchase is never
					// built.
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase result: " + result);
		// Called synchronously on the thread that delivered the activity result.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		// Queries details only for the SKUs that are owned.
		queryInventoryAsync(true, null, listener);
	}

	/** Reads owned purchases (and, if asked, details of those and of moreSkus) off the main thread; reports on it. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The inventory keeps what was added before any error, so on failure the listener
				// still receives the purchases read so far.
				final Inventory inventory = new Inventory();
				IabResult result;
				try
				{
					result = queryInventory(querySkuDetails, moreSkus, inventory);
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				// Posted to the main looper, so the listener runs on the UI thread rather than
				// this worker.
				mMainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}, "IabHelper-inventory").start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				IabResult result;
				IInAppBillingService service = mService;
				String token = purchase.getToken();
				// A missing or empty token fails before the service is checked or called.
				if (TextUtils.isEmpty(token))
				{
					result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing its token: " + purchase.getSku());
				}
				else if (service == null)
				{
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not connected.");
				}
				else
				{
					int response;
					try
					{
						response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
					}
					catch (RemoteException e)
					{
						response = IABHELPER_REMOTE_EXCEPTION;
					}
					// The store's code is kept in the result, so the caller can tell success from
					// a specific failure.
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
				}
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}, "IabHelper-consume").start();
	}

	private IabResult queryInventory(boolean querySkuDetails, List<String> moreSkus, Inventory inventory) throws RemoteException, JSONException
	{
		IInAppBillingService service = mService;
		if (service == null)
		{
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not connected.");
		}
		String packageName = mContext.getPackageName();
		ArrayList<String> skus = new ArrayList<String>();
		String continueToken = null;
		// Purchases come in pages: each reply may carry a continuation token, which is passed back
		// to fetch the next page until it is null or empty.
		do
		{
			Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// A null data list counts as an empty page; each signature is read at the same index
			// as its data.
			for (int i = 0; dataList != null && i < dataList.size(); i++)
			{
				// An unverified purchase is left out of both the inventory and the SKU list used
				// for the detail query.
				if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i)))
				{
					Purchase purchase = new Purchase(dataList.get(i));
					inventory.addPurchase(purchase);
					skus.add(purchase.getSku());
				}
				else
				{
					Log.w(TAG, "Purchase signature verification failed; not adding item.");
				}
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		}
		while (!TextUtils.isEmpty(continueToken));

		if (querySkuDetails)
		{
			if (moreSkus != null)
			{
				for (String sku : moreSkus)
				{
					// Each extra SKU is added once: owned [a] with moreSkus [a, b] gives [a, b].
					if (!skus.contains(sku))
					{
						skus.add(sku);
					}
				}
			}
			// With nothing owned and no extra SKUs, no detail request is made and the refresh
			// still reports success.
			if (!skus.isEmpty())
			{
				Bundle query = new Bundle();
				query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
				Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
				int response = getResponseCode(details);
				if (response != BILLING_RESPONSE_RESULT_OK)
				{
					return new IabResult(response, "Error refreshing inventory (querying prices of items).");
				}
				ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
				for (int i = 0; detailsList != null && i < detailsList.size(); i++)
				{
					inventory.addSkuDetails(new SkuDetails(detailsList.get(i)));
				}
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** The store leaves the response code out when it is 0; it may come as an Integer or a Long. */
	private static int getResponseCode(Bundle bundle)
	{
		// Example: a bundle holding Long 7 gives 7, while a String value gives the bad-response
		// code.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null)
		{
			return BILLING_RESPONSE_RESULT_OK;
		}
		if (code instanceof Number)
		{
			return ((Number) code).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	/** True only when signature is the store's RSA (SHA1withRSA) signature of signedData under the given public key. */
	private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		// Any empty input returns false before the crypto calls run.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
		{
			return false;
		}
		try
		{
			// The key is decoded from base64 as an X.509 public-key encoding; the data is verified
			// over its UTF-8 bytes.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			// Bad base64, a bad key or an unavailable algorithm is logged and reported as not
			// verified, not thrown.
			Log.w(TAG, "Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg)
	{
		// Debug lines are written only after enableDebugLogging(true).
		if (mDebugLog)
		{
			Log.d(TAG, msg);
		}
	}
}
