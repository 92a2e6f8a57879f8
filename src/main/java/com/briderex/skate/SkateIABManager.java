/*
 * Wraps the in-app billing helper behind the SkatePurchaseManager calls the game makes. A single
 * shared instance lists twenty product ids, queries the store for their details once setup
 * succeeds, and caches them in mSkus for the price, title and description getters. Buying and
 * restoring run asynchronously: makePurchase starts the store flow, the result comes back through
 * onActivityResult to the purchase listener, and consumable products go through a consume step
 * before the game is told. The game learns of results through
 * mActivity.setProcessingRequestPurchase, either called directly or queued on
 * SkateActivity.processingQueue. initializeBilling must run before any other call, because it sets
 * both mActivity and mHelper.
 */
package com.briderex.skate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.util.VerifiedPurchase;
import com.briderex.endlessskater.R;
import com.briderex.skate.util.IabHelper;
import com.briderex.skate.util.IabResult;
import com.briderex.skate.util.Inventory;
import com.briderex.skate.util.Purchase;
import com.briderex.skate.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class SkateIABManager implements SkatePurchaseManager
{	
	private static SkateIABManager instance = null;
	private boolean mBillingSupported = false;
	/**
	 * Created in initializeBilling and set back to null in onDestroy; the listeners below test for
	 * null so they stop work after disposal.
	 */
	private IabHelper mHelper;
	
	private SkateActivity mActivity = null;
	private String TAG = "SkateIABManager";
	private String mIABData = "";
	/**
	 * Request code handed to launchPurchaseFlow; the helper recognises its purchase result by it
	 * when onActivityResult passes the result on.
	 */
	static final int RC_REQUEST = 5150;
	
	private static final String M = "M";
	private static final String I = "I";
	private static final String B = "B";

	/**
	 * True only while a restore started by onClickRestore is running; it makes the inventory
	 * listener act on owned purchases instead of only caching details, and that listener sets it
	 * back to false.
	 */
	private boolean mRestoringPurchases = false;
	
	/**
	 * Every product id the store is queried for; each base id is followed by its _alt twin, and
	 * isConsumable decides per id whether a purchase is consumed.
	 */
	public ArrayList<String> mSkuList = new ArrayList<String>();
	/**
	 * Store details by product id, filled only for ids the inventory query returned; empty until
	 * the first successful query.
	 */
	public HashMap<String, SkuDetails> mSkus;
	
	private static final String base64EncodedPublicKey = null;
	
    private SkateIABManager()
    {
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_1");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_1_alt");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_2");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_2_alt");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_3");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_3_alt");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_4");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_4_alt");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_5");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_5_alt");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_6");
    	mSkuList.add("com.briderex.endlessskater.purchase_bucks_6_alt");        
    	mSkuList.add("com.briderex.endlessskater.purchase_bundle_1");
    	mSkuList.add("com.briderex.endlessskater.purchase_bundle_1_alt");
    	mSkuList.add("com.briderex.endlessskater.purchase_bundle_2");
    	mSkuList.add("com.briderex.endlessskater.purchase_bundle_2_alt");
    	mSkuList.add("com.briderex.endlessskater.purchase_remove_ads");
    	mSkuList.add("com.briderex.endlessskater.purchase_remove_ads_alt");
    	mSkuList.add("com.briderex.endlessskater.purchase_triple_cred");
    	mSkuList.add("com.briderex.endlessskater.purchase_triple_cred_alt");
    	    	    	
    	mSkus = new HashMap<String, SkuDetails>();
   	}

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot build
     * two.
     */
    public synchronized static SkateIABManager getInstance()
    {
         if (instance == null)
         {
        	 instance = new SkateIABManager();
         }
 
         return instance;
     }

	@Override
	public void initializeBilling(Activity activity) 
	{
		// The cast requires the caller to pass a SkateActivity; any other activity throws
		// ClassCastException here.
		mActivity = (SkateActivity)activity;
		
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) 
                {
                    // Oh noes, there was a problem.
                	Log.d(TAG, "Failed to initiale Billing.");
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
        		
            	// The first query only caches product details, so owned purchases are not
            	// delivered to the game at startup.
            	mRestoringPurchases = false;
        		
                // The true argument asks for item details as well as purchases, for every id in
                // mSkuList.
                mHelper.queryInventoryAsync(true, mSkuList, mGotInventoryListener);
            }
        });		
	}

	@Override
	public void onStart() 
	{
		
	}

	@Override
	public void onStop() 
	{
		
	}
	
	@Override
	public void onDestroy() 
	{
	    // Disposing and clearing the helper makes the listeners return at once if a store callback
	    // arrives afterwards.
	    if (mHelper != null)
	    {
	    	mHelper.dispose();
	    	mHelper = null;
	    }
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return false;
        
        // The helper claims results that belong to its purchase flow; false tells the caller to
        // handle the result itself.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
        {
            return false;
        }
        else 
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
	}

	@Override
	public void onClickRestore() 
	{
        // Shows the processing state before the query starts; the inventory listener clears it
        // when a successful query finishes.
        mActivity.setProcessingRequestPurchase(true, true, "");
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() 
			{
			    Log.d(TAG, "Setup successful. Querying inventory.");
				
            	// Set before the query so the listener knows this pass must deliver owned
            	// purchases.
            	mRestoringPurchases = true;
				
			    mHelper.queryInventoryAsync(mGotInventoryListener);					
			}
			
		});
	}

	@Override
    public void prepareIAPDialog(Context ctx, Dialog dlg)
    {
    	SkatePurchaseCommon.getInstance().prepareIAPDialog(ctx, dlg);
    }
    
    @Override
	public Dialog createIAPDialog(Context ctx)
    {
    	return SkatePurchaseCommon.getInstance().createIAPDialog(ctx); 
    }

    private void makePurchase(String product_id)
    {
		System.out.println("makePurchase : " + product_id);

        // The outcome arrives later through onActivityResult, which hands it to
        // mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow(mActivity, product_id, RC_REQUEST,
                mPurchaseFinishedListener, "M" + "I" + "I" + "I" + "I" + "I" + "B" + "M");  	
    }
    
	@Override
	public void onClickBuy(String product_id) 
	{
        makePurchase(product_id);        
	}

	@Override
	public void onClickConfirm() 
	{
		
	}

	@Override
	public int getSkuCount() 
	{
		// Counts cached details, so it is 0 until an inventory query succeeds and at most 20.
		return mSkus.size();
	}

	@Override
	public String getVirtualCurrencyQuantity(String product_id) 
	{		
		// Takes the text before the first space of the store description, e.g. "500 coins pack"
		// gives "500"; a description without spaces comes back whole. The id must be in mSkus,
		// otherwise get returns null and this line throws.
		String desc = mSkus.get(product_id).getDescription();
		String[] tokens = desc.split(" ");
		return tokens[0];	
	}

	@Override
	public String getSkuPrice(String product_id)
	{
		SkuDetails skuDetails = mSkus.get(product_id);
        if (skuDetails == null)
        {
        	// Before details arrive, the price slot shows the localized R.string.buy text instead.
        	return mActivity.getResources().getString(R.string.buy);
        }		
		return skuDetails.getPrice(); 
	}

	@Override
	public String getSkuTitle(String product_id) 
	{
		SkuDetails skuDetails = mSkus.get(product_id);
		if (skuDetails == null) return "";		
		// Removes a fixed parenthesized text wherever it appears in the store title; titles
		// without it come back unchanged.
		return skuDetails.getTitle().replace("(Transworld Endless Skater)", ""); 
	}

	@Override
	public String getSkuDescription(String product_id) 
	{
		SkuDetails skuDetails = mSkus.get(product_id);
		if (skuDetails == null) return "";		
		return skuDetails.getDescription();
	}

	/** Developer payload check; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p) 
	{
		return true;
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	    {
	        Log.d(TAG, "Query inventory finished.");
	        
	        // Is it a failure?
	        if (result.isFailure()) 
	        {
	            // A failed query returns before the final reset, so the processing state and
	            // mRestoringPurchases keep the values they had.
	            return;
	        }
	        
	        Log.d(TAG, "Query inventory was successful.");
	        
	        /*
	         * Check for items we own. Notice that for each purchase, we check
	         * the developer payload to see if it's correct! See
	         * verifyDeveloperPayload().
	         */
	        
	        // Find item details
	        int sku_count = mSkuList.size();
	        // Walks the fixed id list rather than the inventory, so ids the store did not return
	        // are only logged.
	        for(int i = 0; i < sku_count; i++)
	        {
	        	String sku = mSkuList.get(i);
	        	
            	SkuDetails skuDetails = inventory.getSkuDetails(sku);
            	if (skuDetails == null)
            	{
            		Log.d(TAG, "failed to find item " + sku);
            	}
            	else
            	{
            		Log.d(TAG, "Found item " + sku);
            		// A later query overwrites earlier details for the same id.
            		mSkus.put(sku, skuDetails);
            	}   
            	

            	// Do we have the sku?
    	        if (mRestoringPurchases)
    	        {
    	            Purchase purchase = inventory.getPurchase(sku);
    	            if (purchase != null && verifyDeveloperPayload(purchase)) 
    	            {
    	                Log.d(TAG, "We have " + sku);
    	                
    	            	// During a restore, owned non-consumables are reported to the game
    	            	// directly, while consumables are consumed first and reported by
    	            	// mConsumeFinishedListener once consumption succeeds.
    	            	if (!isConsumable(sku))
    	            	{
		                    mActivity.setProcessingRequestPurchase(false, true, sku);
    	            	}	                   
    	            	else
    	            	{
    	                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    	            	}
    	          }
    	        }
	        }
	        
	        // Runs after the loop has made every direct report and consume request; consume
	        // results can arrive after this reset.
	        mActivity.setProcessingRequestPurchase(false, false, "");
	        mRestoringPurchases = false;
       }
	};	

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
	    public void onIabPurchaseFinished(IabResult result, final Purchase purchase) 
	    {
	        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

	        // if we were disposed of in the meantime, quit.
	        if (mHelper == null) return;
	        
	        // Failure and payload mismatch share one path: the processing state is reset through
	        // the queue and nothing is granted.
	        if (result.isFailure() || !verifyDeveloperPayload(purchase)) 
	        {
	        	if (result.isFailure())
	        	{	        		
	        		Log.d(TAG, "Error: Purchase was a failure\n");
	        	}
	        	else
	        	{
	        		Log.d(TAG, "Error: Payload didn't match\n");
	        	}
	            SkateActivity.processingQueue.add( new ProcessingInterface()
	            {
	                @Override
	                public void process()
	                {
	                    mActivity.setProcessingRequestPurchase(false, false, "");                
	                }
	            });

	            return;
	        }
	        
	        Log.d(TAG, "Purchase successful.");
	        
			// Final so the queued callback below can use it.
			final String productId =  purchase.getSku();
	        SkateActivity.sActivity.postAnalytics("IAP", "productID", productId, new String[0], new int[0]);

	        // Registers the purchase with FuseAPI, passing its sku, purchase time and developer
	        // payload.
	        FuseAPI.registerInAppPurchase(new VerifiedPurchase("PURCHASED", "", purchase.getSku(), "", purchase.getPurchaseTime(), purchase.getDeveloperPayload()), null);
	        		
	        if (purchase != null)
	        {
	        	SkuDetails skuDetails = mSkus.get(purchase.getSku());
	        	if (skuDetails != null)
	        	{
	    	        // Keeps the text after the last dot, e.g.
	    	        // com.briderex.endlessskater.purchase_bucks_1 gives purchase_bucks_1.
	    	        int start_index = purchase.getSku().lastIndexOf('.') + 1;
	    	        String product_id = purchase.getSku().substring(start_index);
			        Log.d(TAG, "product_id = " + product_id);
	    	        	    	        
			        Bundle purchaseBundle = new Bundle();
			        purchaseBundle.putString("product_id", product_id);  
			        // Prices are in micros, millionths of the currency unit, so a price of 0.99
			        // reads as 990000.
			        purchaseBundle.putLong("value", skuDetails.getPriceAmountMicros());
			        purchaseBundle.putLong("price", skuDetails.getPriceAmountMicros());
			        purchaseBundle.putString("currency", skuDetails.getPriceCurrencyCode());
			        purchaseBundle.putInt("quantity", 1);
	        	}
	        }
	        
	        // Consumables are granted only after consumption succeeds; other products are reported
	        // as purchased straight away, with the full sku as the id.
	        if (isConsumable(purchase.getSku()))
	        {
	            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        else
	        {
	            SkateActivity.processingQueue.add( new ProcessingInterface()
	            {
	                @Override
	                public void process()
	                {
	                    mActivity.setProcessingRequestPurchase(false, true, productId);
	                }
	            });
	        }
	   }
	};
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
	    public void onConsumeFinished(Purchase purchase, IabResult result) 
	    {
	        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	        // if we were disposed of in the meantime, quit.
	        if (mHelper == null) return;
	        
	        // Success reports the consumed sku as purchased; failure only resets the processing
	        // state, so nothing is granted.
	        if (result.isSuccess()) 
	        {
	            Log.d(TAG, "Consumption of " + purchase.getSku() + " successful. Provisioning.");
	            
				final String productId =  purchase.getSku();

	            SkateActivity.processingQueue.add( new ProcessingInterface()
	            {
	                @Override
	                public void process()
	                {
	                    mActivity.setProcessingRequestPurchase(false, true, productId);
	                }
	            });
	        }
	        else 
	        {
	            SkateActivity.processingQueue.add( new ProcessingInterface()
	            {
	                @Override
	                public void process()
	                {
	                    mActivity.setProcessingRequestPurchase(false, false, "");
	                }
	            });
	        }
	        
	        Log.d(TAG, "End consumption flow.");
	    }
	};
	
	/**
	 * Logs the message as an error, then shows it to the player through alert.
	 */
	void complain(String message) 
	{
	    Log.e(TAG, "**** Billing Error: " + message);
	    alert(message);
	}
	
	void alert(String message) 
	{
	    // Builds the dialog on mActivity and shows it at once, so this must run on the UI thread
	    // after initializeBilling.
	    AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    Log.i(TAG, "Showing alert dialog: " + message);
	    bld.create().show();
	}
	
	/**
	 * Returns false for exactly eight ids: purchase_bundle_1, purchase_bundle_2,
	 * purchase_remove_ads and purchase_triple_cred, each with its _alt twin. Every other id,
	 * unknown ones included, counts as consumable, and a null id throws.
	 */
	private boolean isConsumable(String id)
	{
		if (id.equals("com.briderex.endlessskater.purchase_bundle_1"))
		{
			return false;
		}
		if (id.equals("com.briderex.endlessskater.purchase_bundle_1_alt"))
		{
			return false;
		}
		if (id.equals("com.briderex.endlessskater.purchase_bundle_2"))
		{
			return false;
		}
		if (id.equals("com.briderex.endlessskater.purchase_bundle_2_alt"))
		{
			return false;
		}
		if (id.equals("com.briderex.endlessskater.purchase_remove_ads"))
		{
			return false;
		}
		if (id.equals("com.briderex.endlessskater.purchase_remove_ads_alt"))
		{
			return false;
		}
		if (id.equals("com.briderex.endlessskater.purchase_triple_cred"))
		{
			return false;
		}
		if (id.equals("com.briderex.endlessskater.purchase_triple_cred_alt"))
		{
			return false;
		}
		return true;
	}

}
