/*
 * Hosts the game. Creation stores this activity in static fields that the native bridge and the
 * audio streamer use, installs the GL view, and picks a store's purchase manager from the bundled
 * properties. Lifecycle calls are forwarded to the view, the native library, the audio streamer
 * and the purchase manager, and key and motion input is offered to the game's input handler first.
 * Purchase progress toggles a dialog on the UI thread and reports the outcome to native code. The
 * scale getters relate the real display to the layout size.
 */
package com.briderex.skate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.briderex.endlessskater.R;
import com.briderex.sys.FileSystem;
import com.briderex.sys.Input;
import com.briderex.sys.XSysAudioStreamer;
import com.zalvebex.fuseapi.FuseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SkateActivity extends Activity
{
	// The size the game's dialogs are laid out for.
	private static final float DESIGN_WIDTH = 1280.f;
	private static final float DESIGN_HEIGHT = 800.f;

	public static SkateActivity sActivity = null;
	/**
	 * Concurrent because any thread may add work while the GL thread drains it each frame.
	 */
	public static final ConcurrentLinkedQueue<ProcessingInterface> processingQueue = new ConcurrentLinkedQueue<ProcessingInterface>();
	/**
	 * Static so code without an activity reference can ask whether the game is paused; cleared in
	 * onResume and set in onPause.
	 */
	private static boolean sPaused = false;

	private SkateView mView;
	private SkatePurchaseManager mPurchaseManager;
	private SkateProgressDialog mProgressDialog;

	public static boolean isPaused()
	{
		return sPaused;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sActivity = this;
		SkateJNILib.sActivity = this;
		FileSystem.sCacheDir = getCacheDir().getAbsolutePath();
		XSysAudioStreamer.getStreamer().setActivity(this);

		mView = new SkateView(this);
		setContentView(mView);

		boolean isUsingGooglePlay = false;
		try (InputStream skateProperties = getResources().openRawResource(R.raw.skate))
		{
			Properties properties = new Properties();
			properties.load(skateProperties);
			// Only the exact value true selects Google Play; a missing key, any other value or a
			// failed read leaves the Amazon manager.
			isUsingGooglePlay = "true".equals(properties.getProperty("googlePlay"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (isUsingGooglePlay)
		{
			mPurchaseManager = SkateIABManager.getInstance();
		}
		else
		{
			mPurchaseManager = SkateAmazonIAPManager.getInstance();
		}
		// Billing starts in onCreate, so the later lifecycle methods use mPurchaseManager without
		// a null check.
		mPurchaseManager.initializeBilling(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mPurchaseManager.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		sPaused = false;
		mView.onResume();
		SkateJNILib.resume();
		XSysAudioStreamer.getStreamer().resumeAll();
	}

	@Override
	protected void onPause()
	{
		// The flag is set and the view, engine and audio are paused before super.onPause, the
		// reverse of onResume, which calls super first.
		sPaused = true;
		mView.onPause();
		SkateJNILib.pause();
		XSysAudioStreamer.getStreamer().pauseAll();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mPurchaseManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		mPurchaseManager.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The purchase manager sees the result first; true means it handled it, otherwise default
		// handling runs.
		if (!mPurchaseManager.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Short-circuit: super runs only when the game's input handler does not consume the key.
		// The key-up and motion handlers below work the same way.
		return Input.getInput().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return Input.getInput().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return Input.getInput().onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
	}

	/**
	 * May be called from any thread: dialog changes are posted to the UI thread, while the native
	 * calls below run at once on the calling thread. The null checks ignore a repeated true or
	 * false, so at most one dialog shows.
	 */
	public void setProcessingRequestPurchase(final boolean processing, boolean success, String productId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (processing && mProgressDialog == null)
				{
					mProgressDialog = SkateProgressDialog.show(SkateActivity.this, "", "Processing...");
				}
				else if (!processing && mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
		// Only the end of processing reaches native code: a success first records the product, and
		// then purchaseComplete reports the outcome either way.
		if (!processing)
		{
			if (success)
			{
				SkateJNILib.purchaseSucceeded(productId);
			}
			SkateJNILib.purchaseComplete(success);
		}
	}

	public void postAnalytics(String eventName, String paramName, String paramValue, String[] variableNames, int[] variableValues)
	{
		FuseAPI.registerEvent(eventName, paramName, paramValue, variableNames, variableValues);
	}

	public float getScreenScaleX()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Ratio of real pixels to the layout width: a display 1920 pixels wide gives 1920 / 1280 =
		// 1.5.
		return metrics.widthPixels / DESIGN_WIDTH;
	}

	public float getScreenScaleY()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.heightPixels / DESIGN_HEIGHT;
	}
}
