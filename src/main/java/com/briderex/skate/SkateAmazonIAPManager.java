/*
 * Adapts the Amazon in-app purchasing SDK to the game's SkatePurchaseManager interface as a lazily
 * created singleton. After onStart registers the observer, the SDK's onSdkAvailable callback
 * requests the user id. That response requests item data for every SKU in mSkuList, and the item
 * reply fills mSkus, which the getters read. A buy click starts a purchase request, and a
 * successful purchase or a restored receipt goes to verifyReceipt. verifyReceipt either reports
 * success at once or, when the FuseAPI config enables it, checks the receipt on a background
 * thread; results reach the game through SkateActivity.sActivity.setProcessingRequestPurchase.
 */
package com.briderex.skate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.util.VerifiedPurchase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class SkateAmazonIAPManager extends BasePurchasingObserver implements SkatePurchaseManager
{ 
	private static SkateAmazonIAPManager instance;

	 /* These member variables store the state of our application. */
	private boolean mRegistered = false;
	private String mUserId = "";
	/**
	 * Maps SDK request ids to SKUs. makePurchase clears it before each request, so it holds at
	 * most one entry, and a successful response removes that entry.
	 */
	private Hashtable<String, String> purchaseRequests;
	 
	 /* Add the skus you made up in the Developer Portal for your IAP Items. */
	public ArrayList<String> mSkuList;
    /**
     * onItemDataResponse fills this, keyed by SKU, with only the SKUs the store returned. Until
     * then it is empty, so getSkuCount returns 0 and the getters return empty strings.
     */
    public HashMap<String, Sku> mSkus;
  	 
	/**
	 * Java requires super to run first, so the superclass already receives SkateActivity.sActivity
	 * before the null check can reject a null value.
	 */
	private SkateAmazonIAPManager(){
		super(SkateActivity.sActivity); 
		if ( SkateActivity.sActivity == null ) 
		{  
			throw new IllegalArgumentException( "OrderUpActivity.sActivity is null" ); 
		}
	 
		purchaseRequests = new Hashtable<String, String>();

		mSkuList = new ArrayList<String>();
		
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
	    
		mSkus = new HashMap<String, Sku>();
	}
	 
	/**
	 * Synchronizing on the class stops two threads from creating two instances. The first call
	 * must come after SkateActivity.sActivity is set, or the constructor throws.
	 */
	public static SkateAmazonIAPManager getInstance()
	{
		synchronized( SkateAmazonIAPManager.class )
		{
			if ( instance == null )
			{
				instance = new SkateAmazonIAPManager();
			}
			return instance;
		}
	}
	 
	@Override
	public void onSdkAvailable(final boolean isSandboxMode)
	{
		System.out.println("onSdkAvailable recieved: Response -" + isSandboxMode);
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse)
	{
		System.out.println( "onGetUserIdResponse recieved: Response -" + getUserIdResponse );
		System.out.println( "RequestId:" + getUserIdResponse.getRequestId() );
		System.out.println( "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus() );
		 
		// Until this runs, mUserId is empty, and that empty id is what verifyReceipt would encode
		// for a server check.
		mUserId = getUserIdResponse.getUserId();
		
		// The SKU list is copied into a set because the item request takes a Set; duplicate
		// entries would collapse into one.
		final Set<String> productSkus = new HashSet<String>();
		for(int i=0; i<mSkuList.size(); i++)
			productSkus.add(mSkuList.get(i));
		
		PurchasingManager.initiateItemDataRequest(productSkus);
	 }
	
	 
	@Override
	public void onItemDataResponse(final ItemDataResponse response){
	    // Iterates mSkuList rather than the returned map, so items for unlisted SKUs are ignored.
	    // A null map leaves mSkus unchanged, and a later response overwrites earlier entries for
	    // the same SKU.
	    final Map<String, Item> itemData = response.getItemData();
        if(itemData != null)
        {
            for(int i=0; i<mSkuList.size(); i++)
            {
                Item item = itemData.get(mSkuList.get(i));
                if(item != null)
                {
                    Sku sku = new Sku(item.getSku(), item.getTitle(), item.getDescription(), item.getPrice());
                    mSkus.put(item.getSku(), sku);
                }
            }
        }
	}

    /**
     * Verification is on only when the FuseAPI value VerifyAmazon is exactly "1". A missing value,
     * or anything else such as "true", turns it off.
     */
    static public boolean getServerVerify()
    {
        String verify = FuseAPI.getGameConfigurationValue("VerifyAmazon");

        if (verify == null)
        {
            return false;
        }

        return verify.equals("1");
    }
	
	/**
	 * With verification off, success is reported synchronously and the purchase is registered with
	 * FuseAPI. With it on, SkateAmazonVerificationManager runs on a new thread with the
	 * URL-encoded user id and token. It is handed two runnables: one that repeats the success
	 * path, and one that reports failure with an empty SKU.
	 */
	private void verifyReceipt(Receipt receipt)
	{
        final String purchaseToken = receipt.getPurchaseToken();
        final String name = receipt.getSku();
        
        if(!getServerVerify())
        {
            System.out.println("Running Amazon verification success");
            SkateActivity.sActivity.setProcessingRequestPurchase(false, true, name);
            VerifiedPurchase vr = new VerifiedPurchase("PURCHASED", "", name, "", 0, "");
            FuseAPI.registerInAppPurchase(vr, null);
            return;
        }
        
        Runnable verifiedRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("Running Amazon verification success");
                SkateActivity.sActivity.setProcessingRequestPurchase(false, true, name);
                VerifiedPurchase vr = new VerifiedPurchase("PURCHASED", "", name, "", 0, "");
                FuseAPI.registerInAppPurchase(vr, null);
            }
        };
        
        Runnable failedRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("Running Amazon verification failed");
                SkateActivity.sActivity.setProcessingRequestPurchase(false, false, "");
            }
          
        };
        
        // UTF-8 is always supported by Java, so this catch is not reached in practice. If it were,
        // no thread would start and the activity would never hear the outcome.
        try {
            String urlPurchaseToken = URLEncoder.encode(purchaseToken, "UTF-8");
            String urlUserId = URLEncoder.encode(mUserId, "UTF-8");
            SkateAmazonVerificationManager verify = new SkateAmazonVerificationManager(urlUserId, urlPurchaseToken, name, verifiedRunnable, failedRunnable);
            Thread t = new Thread(verify);
            t.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
	}


	@Override
	public void onPurchaseResponse(final PurchaseResponse response){
		// Only a successful status removes the pending request and goes on to verification. Any
		// other status reports failure with an empty SKU and leaves the entry for the next
		// makePurchase to clear.
		if ( response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ) 
		{ 
			purchaseRequests.remove(response.getRequestId());
			verifyReceipt(response.getReceipt());
		} else { 
			SkateActivity.sActivity.setProcessingRequestPurchase(false, false, "");
		} 
	}
	
	
	@Override
	public void onPurchaseUpdatesResponse( final PurchaseUpdatesResponse response){
		// Each returned receipt goes through verifyReceipt, so restored purchases are reported and
		// registered with FuseAPI the same way as new ones. A failed status reports nothing.
		if ( response.getPurchaseUpdatesRequestStatus() ==
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL ) 
		{ 
			for ( final Receipt receipt : response.getReceipts() )
			{ 
	            verifyReceipt(receipt);
			} 
		} 
	}
	 
	@Override
	public void onStart()
	{
		// The flag stops repeated onStart calls from registering the observer more than once;
		// onStop never clears it.
		if ( !mRegistered )
		{
			mRegistered = true;
	  		PurchasingManager.registerObserver( this );
		}
	}
	 
	@Override
	public void onStop(){}
	 
	@Override
	public void initializeBilling(Activity activity){}
	 
	@Override
	public boolean onActivityResult( int requestCode, int responseCode, Intent data ) 
	{ 
		// Always returns false, so this manager handles no activity results.
		return false; 
	}
	 
	@Override
	public void prepareIAPDialog(Context context, Dialog dialog)
	{
		SkatePurchaseCommon.getInstance().prepareIAPDialog(context, dialog);
	}

	@Override
	public Dialog createIAPDialog(Context parent)
	{ 
		return SkatePurchaseCommon.getInstance().createIAPDialog(parent);
	 }
	 
	@Override
	public void onClickBuy( String productSku )
	{
	    makePurchase( productSku );
	}
	 
	@Override
	public void onClickConfirm(){}
	 
	@Override
	public void onClickRestore(){
		// Asks for receipts from the start of the user's history, so every past purchase comes
		// back through onPurchaseUpdatesResponse.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}
	 	 
	private void makePurchase( String productSku )
	{
		// Clearing first means only the latest request is tracked; an earlier request still in
		// flight loses its entry.
		purchaseRequests.clear();
		String request = PurchasingManager.initiatePurchaseRequest(productSku);
		purchaseRequests.put(request, productSku);
	}
	 
	@Override
	public int getSkuCount()
	{
		return mSkus.size();
	}
	
	@Override
	public String getVirtualCurrencyQuantity(String productSku)
	{
	    // Returns the text before the first space of the store description. For example, "500
	    // Skate Bucks" yields "500", a description with no space is returned whole, and an empty
	    // description gives "".
	    Sku sku = mSkus.get(productSku);
	    if(sku != null)
	    {
	        //The first entry in the description must be the quantity of virtual currency to give.
	        return sku.mDescription.split(" ")[0];
	    }
	    else
	        return "";    
	}
	 
	@Override
	public String getSkuPrice(String productSku)
	{
	    // Unknown or not-yet-loaded SKUs give an empty string rather than null, here and in the
	    // title and description getters.
	    Sku sku = mSkus.get(productSku);
	    if(sku != null)
	        return sku.mCost;
	    else
	        return "";
	}
	 
	@Override
	public String getSkuTitle(String productSku)
	{
		Sku sku = mSkus.get(productSku);
        if(sku != null)
            return sku.mTitle;
        else
            return ""; 
	}
	 
	@Override
	public String getSkuDescription(String productSku)
	{
		Sku sku = mSkus.get(productSku);
        if(sku != null)
            return sku.mDescription;
        else
            return ""; 
	}
	 
	@Override
	public void onDestroy(){}

	/**
	 * Holds the store's details for one SKU; mCost is the price text exactly as the store supplied
	 * it.
	 */
	class Sku
	{
	    String mProductId;
	    String mTitle;
	    String mDescription;
	    String mCost;

	    Sku(String productId, String title, String description, String cost)
	    {
	        mProductId = productId;
	        mTitle = title;
	        mDescription = description;
	        mCost = cost;
	    }
	}
}
