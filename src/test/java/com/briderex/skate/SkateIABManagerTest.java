package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingStandIn;
import com.briderex.endlessskater.R;
import com.briderex.skate.util.IabResult;
import com.briderex.skate.util.Inventory;
import com.briderex.skate.util.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkateIABManagerTest {
	private static final String P = "com.briderex.endlessskater.purchase_";
	private static final String BUCKS = P + "bucks_1";
	private static final String BUNDLE = P + "bundle_2_alt";
	/**
	 * How an unpaid end is noted: not processing, no success and an empty product id.
	 */
	private static final String ENDED_UNPAID = "false,false,";

	/** SkateActivity that notes each purchase state the engine is told ("processing,success,productId"). */
	public static class NotingSkateActivity extends SkateActivity {
		/**
		 * Synchronized because outcomes can be noted from another thread while waitForTold reads
		 * the size.
		 */
		final List<String> told = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void setProcessingRequestPurchase(boolean processing, boolean success, String productId) {
			told.add(processing + "," + success + "," + productId);
			super.setProcessingRequestPurchase(processing, success, productId);
		}
	}

	private InAppBillingStandIn play;
	private ActivityController<NotingSkateActivity> controller;
	private NotingSkateActivity activity;
	private SkateIABManager manager;

	@Before
	public void setUp() throws Exception {
		SkateActivity.processingQueue.clear();
		manager = SkateIABManager.getInstance();
		// Cleared so that products listed in an earlier setup cannot add to the count the tests
		// check.
		manager.mSkus.clear();
		play = Robolectric.buildService(InAppBillingStandIn.class).create().get();
		play.addProduct(details(BUCKS, "$0.99", "Pile of Bucks", "500 bucks to spend"));
		play.addProduct(details(BUNDLE, "$4.99", "Starter Bundle", "2000 bucks and a board"));
		// Reach the stand-in as Android reaches Play's billing service.
		Application app = RuntimeEnvironment.getApplication();
		ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		shadowOf(app).setComponentNameAndServiceForBindService(service, play.onBind(new Intent()));

		controller = Robolectric.buildActivity(NotingSkateActivity.class).setup();
		activity = controller.get();
		// The activity's setup queries the inventory. That query's one unpaid end is awaited and
		// then cleared, so each test counts from zero.
		waitForTold(1); // setup's inventory query ends with ENDED_UNPAID
		activity.told.clear();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void catalogueIsListedAndBuyAndRestoreEndUnpaid() throws Exception {
		assertEquals(2, manager.getSkuCount());
		assertEquals("$0.99", manager.getSkuPrice(BUCKS));
		assertEquals("Pile of Bucks", manager.getSkuTitle(BUCKS));
		assertEquals("500 bucks to spend", manager.getSkuDescription(BUCKS));
		assertEquals("500", manager.getVirtualCurrencyQuantity(BUCKS));
		assertEquals("2000", manager.getVirtualCurrencyQuantity(BUNDLE));
		// A sku missing from the catalogue prices as the buy label from resources, not as an empty
		// string.
		assertEquals(activity.getString(R.string.buy), manager.getSkuPrice(P + "bucks_6"));

		manager.onClickBuy(BUCKS);
		// Android runs Play's checkout and hands its result back.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent checkoutIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity checkout = Robolectric.buildActivity(InAppBillingStandIn.Checkout.class, checkoutIntent).setup().get();
		// Request code, result code and result intent are relayed as Android would relay them
		// after Play's checkout activity finishes.
		shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
		waitForTold(1);

		manager.onClickRestore();
		waitForTold(3);
		// Expected order: checkout ends unpaid, then restore notes "true,true," for processing,
		// then another unpaid end.
		assertEquals(Arrays.asList(ENDED_UNPAID, "true,true,", ENDED_UNPAID), activity.told);
	}

	@Test
	public void paidPurchaseIsConsumedOrGrantedAndFailedConsumeFails() throws Exception {
		play.own(purchase(BUCKS, "bucks-token"), "");
		play.own(purchase(BUNDLE, "bundle-token"), "");

		// Worked through: BUCKS is granted and its token consumed, so play no longer owns it;
		// BUNDLE is granted and its token stays owned; a token play never issued cannot be
		// consumed, so that purchase ends unpaid.
		paid(BUCKS, "bucks-token");
		waitForTold(1);
		assertFalse(play.owns("bucks-token"));
		paid(BUNDLE, "bundle-token");
		waitForTold(2);
		assertTrue(play.owns("bundle-token"));
		paid(BUCKS, "token-play-never-gave");
		waitForTold(3);
		assertEquals(Arrays.asList("false,true," + BUCKS, "false,true," + BUNDLE, ENDED_UNPAID), activity.told);
	}

	@Test
	public void restoreGrantsNonConsumableAndConsumesConsumable() throws Exception {
		play.own(purchase(BUCKS, "bucks-token"), "");
		manager.onClickRestore();
		Inventory owned = new Inventory();
		owned.addPurchase(new Purchase(purchase(BUNDLE, "bundle-token")));
		owned.addPurchase(new Purchase(purchase(BUCKS, "bucks-token")));
		// This inventory lists BUNDLE, which play does not own, and BUCKS, which it does, so one
		// restore can grant one and consume the other.
		manager.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "OK"), owned);
		// ...and the store's own answer to the restore, whose purchase does not verify, ends it again.
		waitForTold(5);
		assertFalse(play.owns("bucks-token"));
		List<String> told = new ArrayList<String>(activity.told);
		Collections.sort(told);
		assertEquals(Arrays.asList(ENDED_UNPAID, ENDED_UNPAID, "false,true," + BUCKS, "false,true," + BUNDLE, "true,true,"), told);
	}

	@Test
	public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
		manager.onClickBuy(BUNDLE);
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase(BUNDLE, "bundle-token"))
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// The signature extra does not verify, so the manager refuses the purchase and notes one
		// unpaid end.
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, paid);
		waitForTold(1);
		assertEquals(Arrays.asList(ENDED_UNPAID), activity.told);
	}

	/** Past the purchase check: the buy flow's listener told of a successful purchase. */
	private void paid(String sku, String token) throws Exception {
		// The Purchase is built from the same JSON shape play sends, so only the sku and token
		// differ from call to call.
		manager.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(purchase(sku, token)));
	}

	/** Runs the main looper and the game's frames until the engine has been told n things. */
	private void waitForTold(int n) throws InterruptedException {
		ViewGroup content = activity.findViewById(android.R.id.content);
		SkateView view = (SkateView) content.getChildAt(0);
		// Up to 500 rounds. Each round runs posted main-thread work and then one frame, and sleeps
		// 10 ms only if notes are still missing. The final assertEquals fails on too many notes as
		// well as too few.
		for (int i = 0; i < 500 && activity.told.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			view.mRenderer.onDrawFrame(null);
			if (activity.told.size() < n) {
				Thread.sleep(10);
			}
		}
		assertEquals(n, activity.told.size());
	}

	private static String details(String sku, String price, String title, String description) {
		// Only the id, price, title and description vary; micros (990000), currency and type are
		// the same for every product.
		return "{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price + "\",\"price_amount_micros\":990000,"
				+ "\"price_currency_code\":\"USD\",\"title\":\"" + title + "\",\"description\":\"" + description + "\"}";
	}

	private static String purchase(String sku, String token) {
		// purchaseTime 1 and payload "payload" are fixed; Purchase reads these keys with optString
		// and optLong.
		return "{\"productId\":\"" + sku + "\",\"purchaseTime\":1,\"developerPayload\":\"payload\",\"purchaseToken\":\"" + token + "\"}";
	}
}
