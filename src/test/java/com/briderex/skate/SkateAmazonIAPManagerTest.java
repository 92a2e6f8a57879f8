/*
 * Robolectric tests of the Amazon in-app purchasing path. Each setUp starts an IabServerStandIn
 * and puts its address in skate.iabServer, resets the VerifyAmazon setting and FuseAPI's recorded
 * purchases, loads a two-item catalogue with no receipts, and starts the manager with a
 * RecordingSkateActivity. A purchase's end arrives as a "processing success productId" string, and
 * the tests poll for it while idling the main looper.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.briderex.stubs.IabServerStandIn;
import com.zalvebex.fuseapi.FuseAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkateAmazonIAPManagerTest
{
	private static final String BUCKS = "com.briderex.endlessskater.purchase_bucks_1";
	private static final String NO_ADS = "com.briderex.endlessskater.purchase_remove_ads";

	// SkateActivity, recording how each purchase ends.
	public static class RecordingSkateActivity extends SkateActivity
	{
		/**
		 * Synchronized because the test thread reads the list while ends may be added from another
		 * thread.
		 */
		final List<String> ends = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void setProcessingRequestPurchase(boolean processing, boolean success, String productId)
		{
			ends.add(processing + " " + success + " " + productId);
			super.setProcessingRequestPurchase(processing, success, productId);
		}
	}

	private RecordingSkateActivity mActivity;
	private SkateAmazonIAPManager mManager;

	@Before
	public void setUp() throws Exception
	{
		System.setProperty("skate.iabServer", IabServerStandIn.start(0));
		// With confirm off, each verification the server answers fails until a test turns it on.
		IabServerStandIn.setConfirm(false);
		// With no VerifyAmazon value, a successful purchase is granted without a check, as the
		// first purchase in successfulPurchaseIsVerifiedWhenConfigAsks shows.
		FuseAPI.setGameConfigurationValue("VerifyAmazon", null);
		FuseAPI.purchases.clear();
		PurchasingManager.setCatalogue(new Item(BUCKS, "$0.99", "Pile of bucks", "500 bucks to spend"),
				new Item(NO_ADS, "$1.99", "No ads", "0 ads from now on"));
		PurchasingManager.setReceipts();
		mActivity = Robolectric.buildActivity(RecordingSkateActivity.class).setup().get();
		mManager = SkateAmazonIAPManager.getInstance();
		mManager.onStart();
		// Idling runs whatever onStart posted to the main looper before any test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> waitForEnds(int count) throws InterruptedException
	{
		// Polls up to 1000 times at 10 ms each, about ten seconds. It returns the list as it
		// stands, so the caller's assertion shows any shortfall.
		for (int i = 0; i < 1000 && mActivity.ends.size() < count; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return mActivity.ends;
	}

	private List<String> purchase(String sku) throws InterruptedException
	{
		mActivity.ends.clear();
		// Skips the buy UI by giving the manager a SUCCESSFUL response whose receipt token is
		// "token/" followed by the sku.
		mManager.onPurchaseResponse(new PurchaseResponse("r1", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku, "token/" + sku)));
		return waitForEnds(1);
	}

	@Test
	public void catalogueAndBuyEndUnpaid() throws Exception
	{
		assertEquals(2, mManager.getSkuCount());
		assertEquals("$0.99", mManager.getSkuPrice(BUCKS));
		assertEquals("Pile of bucks", mManager.getSkuTitle(BUCKS));
		assertEquals("500 bucks to spend", mManager.getSkuDescription(BUCKS));
		assertEquals("500", mManager.getVirtualCurrencyQuantity(BUCKS));
		assertEquals("$1.99", mManager.getSkuPrice(NO_ADS));
		String unknown = "com.briderex.endlessskater.purchase_bucks_2";
		// Joining the four lookups checks that each one returns "" for a sku missing from the
		// catalogue.
		assertEquals("", mManager.getSkuPrice(unknown) + mManager.getSkuTitle(unknown)
				+ mManager.getSkuDescription(unknown) + mManager.getVirtualCurrencyQuantity(unknown));

		mManager.onClickBuy(BUCKS);
		assertEquals(Arrays.asList("false false "), waitForEnds(1));
		assertEquals(0, FuseAPI.purchases.size());
	}

	@Test
	public void successfulPurchaseIsVerifiedWhenConfigAsks() throws Exception
	{
		assertEquals(Arrays.asList("false true " + BUCKS), purchase(BUCKS));
		assertEquals(BUCKS, FuseAPI.purchases.get(0).productId);

		FuseAPI.setGameConfigurationValue("VerifyAmazon", "1");
		// Once verification is on and the server refuses, the same receipt ends unpaid, and
		// FuseAPI still holds only the first purchase.
		assertEquals(Arrays.asList("false false "), purchase(BUCKS));
		assertEquals(1, FuseAPI.purchases.size());

		IabServerStandIn.setConfirm(true);
		assertEquals(Arrays.asList("false true " + NO_ADS), purchase(NO_ADS));
		assertEquals(NO_ADS, FuseAPI.purchases.get(1).productId);
	}

	@Test
	public void restoreVerifiesEachReceipt() throws Exception
	{
		FuseAPI.setGameConfigurationValue("VerifyAmazon", "1");
		IabServerStandIn.setConfirm(true);
		PurchasingManager.setReceipts(new Receipt(BUCKS, "t1"), new Receipt(NO_ADS, "t2"));
		mManager.onClickRestore();
		List<String> ends = new ArrayList<String>(waitForEnds(2));
		// The two receipts can finish in either order, so the ends are sorted before they are
		// compared.
		Collections.sort(ends);
		assertEquals(Arrays.asList("false true " + BUCKS, "false true " + NO_ADS), ends);
		assertEquals(2, FuseAPI.purchases.size());
	}
}
