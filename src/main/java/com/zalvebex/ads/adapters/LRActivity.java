package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.AdView;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

/**
 * Hosts the LiveRail AdView that its adapter loaded. The adapter is found by the id in the launch
 * Intent, and the adapter is told while this activity is showing.
 */
public class LRActivity extends Activity {
	private static final String TAG = "LRActivity";

	LiveRailAdAdapter provider;
	AdView adView;
	private Handler handler;
	private FrameLayout contentView;
	private ProgressBar progressBar;
	private boolean hasStarted = false;
	private boolean isWaitingToPlay = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Transparent window while the ad loads. It turns black only once the video starts.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Intent intent = getIntent();
		// -1 when the extra is missing. getInstance then finds no adapter, and the activity
		// finishes.
		int id = intent.getIntExtra(LiveRailAdAdapter.INSTANCE_ID, -1);
		provider = LiveRailAdAdapter.getInstance(id);
		if (provider == null) {
			FuseLog.e(TAG, "Live rail ad provider instance not available, aborting");
			finish();
			return;
		}
		adView = provider.getAdView();
		// no ad view to show, abort
		if (adView == null) {
			FuseLog.e(TAG, "No Ad available, aborting");
			finish();
			return;
		}
		// A view can have only one parent. Adding one that is already attached would make addView
		// throw.
		if (adView.getParent() != null) {
			FuseLog.e(TAG, "adView already in use, aborting");
			finish();
			return;
		}

		// handler for GUI thread related tasks
		handler = new Handler(Looper.getMainLooper()); 

		// define VPAID ad events we will listen for
		adView.addEventListener("AdStopped", onAdStopped); // ad closed
		// Every handler must be attached before startAd runs in onResume, or early events would be
		// missed.
		adView.addEventListener("AdVideoComplete", onAdCompleted); // ad video completed
		adView.addEventListener("AdClickThru", onAdClicked); // user clicked on ad
		adView.addEventListener("AdStarted", onAdStarted); // ad created, but hasn't started loading asset (video)
		adView.addEventListener("AdVideoStart", onVideoStarted); // ad started loading and playing
		adView.addEventListener("AdSkipped", onAdSkipped); // ad skipped

		// in case we have a bad vast document that still fires the error events
		adView.addEventListener("AdError", onAdError);

		// create the initial content view as a framelayout. inside of this, we will have the ad player
		// as well as a progress bar.  the progress bar is displayed until the video starts loading.
		contentView = new FrameLayout(this);
		contentView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// setup the progress bar and its layout
		progressBar = new ProgressBar(this);
		// Fixed 100x100 pixel indeterminate spinner, centered over the ad view.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(100,100);
		layoutParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(layoutParams);
		progressBar.setIndeterminate(true);

		// add the adview and progress bar to the content view
		contentView.addView(adView);
		contentView.addView(progressBar);

		// set the content view as the current activity's content view
		setContentView(contentView);
		
		// While registered, the adapter refuses loadAd, so the view being played is not replaced.
		provider.setLiveRailActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			// The first resume starts the ad. Later resumes continue after the pause in onPause.
			if (!hasStarted) {
				adView.startAd();
				hasStarted = true;
			} else {
				adView.resumeAd();
			}
		} else {
		    FuseLog.i(TAG, "No AdView, finishing activity");
			finishActivity();
		}
	}
	
	/**
	 * Unregisters from the adapter before finishing, so loading is allowed again.
	 */
	private void finishActivity() {
		provider.setLiveRailActivity(null);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pauseAd();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.stopAd();
			adView = null;
		}
	}

	/**
	 * Stops the ad and drops the reference. Called on stop and on error, before the adapter is
	 * notified.
	 */
	private void releaseAdView() {
		if (adView != null) {
			// unregister all our event listeners
			adView.removeEventListener("AdStopped", onAdStopped);
			adView.removeEventListener("AdVideoComplete", onAdCompleted);
			adView.removeEventListener("AdClickThru", onAdClicked);
			adView.removeEventListener("AdStarted", onAdStarted);
			adView.removeEventListener("AdVideoStart", onVideoStarted);
			adView.removeEventListener("AdSkipped", onAdSkipped);
			adView.removeEventListener("AdError", onAdError);

			// and stop and destroy the ad
			adView.stopAd();			
		}
		// remove all references to the liverail ad
		adView = null;		
	}	

	//////////////////////////////////////////////////////////
	// private callback implementation
	//////////////////////////////////////////////////////////

	/*
	 * On Ad Started
	 * VPAID ad started, video not loaded, progress bar still active
	 */
	private final VPAIDEventListener onAdStarted = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
		    FuseLog.d(TAG, "onAdStarted");		    
		    if (provider != null) {
                provider.onStarted();
            }
		}
	};

	/*
	 * On Video Started
	 * VPAID video started, ad playing, progress bar removed
	 */
	private final VPAIDEventListener onVideoStarted = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			// done with progressBar, remove
			if (progressBar.getParent() != null) {
				contentView.removeView(progressBar);
				// Opaque black behind the playing video.
				contentView.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			}
			LRActivity.this.onVideoStarted();
		}
	};

	/*
	 * On Ad Clicked
	 * VPAID user clicked on ad
	 */
	private final VPAIDEventListener onAdClicked = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
		    FuseLog.d(TAG, "onAdClicked");		    
		    if (provider != null) {
		        provider.onClicked();		        
		    }
		}
	};

	/*
	 * On Ad Skipped
	 * VPAID ad skipped by user
	 */
	private final VPAIDEventListener onAdSkipped = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
		    FuseLog.d(TAG, "onAdSkipped");		    
		    if (provider != null) {
                provider.onAdSkipped();
            }
		}
	};

	/*
	 * On Ad Stopped
	 * VPAID ad finished properly or was closed by user
	 */
	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
		    FuseLog.d(TAG, "onAdStopped");		    
			// cleanup the resources used for liverail ad
			releaseAdView();
			if (provider != null) {
                provider.onAdStopped();
            }   
            finishActivity();
		}
	};

	/*
	 * On Ad Completed
	 * VPAID ad completed the video
	 */
	private final VPAIDEventListener onAdCompleted = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
		    FuseLog.d(TAG, "onAdCompleted");		    
		    if (provider != null) {
		        provider.onCompleted();
		    }
		}
	};

	/*
	 * On Ad Error
	 * VPAID ad could not be loaded or played for some reason
	 */
	private final VPAIDEventListener onAdError = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
		    FuseLog.d(TAG, "onAdError");	    
			LRActivity.this.onError();
		}
	};

	/**
	 * Callback when any error occurs
	 */
	private synchronized void onError() {
	    // Synchronized so an error and the start of playback do not interleave their state
	    // changes.
	    FuseLog.d(TAG, "onError");
		// cleanup the resources used for liverail ad and finish.
		releaseAdView();
		if (provider != null) {
		    provider.onError();
		}
		finishActivity();
	}

	/**
	 * Callback when video begins playing.
	 */
	private synchronized void onVideoStarted() {
	    FuseLog.d(TAG, "onVideoStarted");
		isWaitingToPlay = false;	
	}

}
