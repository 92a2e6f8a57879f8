/*
 * Exercises SkateVerificationManager and SkateNonceManager against a live local server from
 * IabServerStandIn, and against a port where nothing listens. setUp points the "skate.iabServer"
 * system property at the live server, resets the static serverVerify flag and sNonce, and builds a
 * SkateActivity to get its SkateView. Each manager is run as a Runnable and the main looper is
 * idled. The names of the callbacks that ran come back joined into one string.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.briderex.stubs.IabServerStandIn;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkateServerManagersTest
{
	private String mServer;
	private String mDeadServer;
	private SkateView mView;
	private String mRan;

	@Before
	public void setUp() throws Exception
	{
		mServer = IabServerStandIn.start(0);
		// Bind a free port and close it again, so mDeadServer names an address where, most likely,
		// no server is listening.
		ServerSocket socket = new ServerSocket(0);
		mDeadServer = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		System.setProperty("skate.iabServer", mServer);
		IabServerStandIn.setConfirm(false);
		// Both managers keep this state in static fields, so every test starts from the same
		// values whatever ran before.
		SkateVerificationManager.serverVerify = true;
		SkateNonceManager.sNonce = 0L;
		SkateActivity activity = Robolectric.buildActivity(SkateActivity.class).setup().get();
		// The first child of the content root is cast to SkateView, so this breaks if the
		// activity's layout puts anything else first.
		mView = (SkateView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void tearDown()
	{
		SkateVerificationManager.serverVerify = true;
	}

	private Runnable ran(final String what)
	{
		return new Runnable()
		{
			public void run()
			{
				// Names are appended, not replaced, so an exact match such as "success" also
				// proves the other callback did not run.
				mRan += what;
			}
		};
	}

	private String run(Runnable manager)
	{
		mRan = "";
		manager.run();
		// Callbacks posted to the main looper only run once it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return mRan;
	}

	private String verify(String signedProductId, String productId)
	{
		// The signed purchase data holds only a productId, which may differ from the product id
		// the manager is asked to check.
		return run(new SkateVerificationManager("{\"productId\":\"" + signedProductId + "\"}", "sig", productId, mView,
				ran("success"), ran("error")));
	}

	@Test
	public void verificationWithoutServer()
	{
		System.setProperty("skate.iabServer", mDeadServer);
		// Even with the server unreachable, the "android.test.purchased" id verifies; with
		// serverVerify off, any id does.
		assertEquals("success", verify("android.test.purchased", "android.test.purchased"));
		SkateVerificationManager.serverVerify = false;
		assertEquals("success", verify("bucks", "bucks"));
	}

	@Test
	public void verificationAsksTheServer()
	{
		assertEquals("error", verify("bucks", "bucks"));
		IabServerStandIn.setConfirm(true);
		// With the server confirming, a mismatch between the signed and the expected product id
		// still fails.
		assertEquals("error", verify("other", "bucks"));
		assertEquals("success", verify("bucks", "bucks"));
	}

	@Test
	public void nonce()
	{
		assertEquals("success", run(new SkateNonceManager(SkateNonceManager.Action.GET_NONCE, mView, ran("success"), ran("error"))));
		long nonce = SkateNonceManager.sNonce;
		assertNotEquals(0L, nonce);
		// REMOVE_NONCE calls neither callback and clears the stored nonce.
		assertEquals("", run(new SkateNonceManager(SkateNonceManager.Action.REMOVE_NONCE, mView, ran("success"), ran("error"))));
		assertEquals(0L, (long) SkateNonceManager.sNonce);

		System.setProperty("skate.iabServer", mDeadServer);
		// An unreachable server gives "error" and leaves no nonce; with serverVerify off it
		// reports success but still stores none.
		assertEquals("error", run(new SkateNonceManager(SkateNonceManager.Action.GET_NONCE, mView, ran("success"), ran("error"))));
		assertEquals(0L, (long) SkateNonceManager.sNonce);
		SkateVerificationManager.serverVerify = false;
		assertEquals("success", run(new SkateNonceManager(SkateNonceManager.Action.GET_NONCE, mView, ran("success"), ran("error"))));
		assertEquals(0L, (long) SkateNonceManager.sNonce);
	}
}
