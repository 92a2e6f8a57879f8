/*
 * Gates entry to the game. It reads a raw properties resource to learn whether expansion files
 * come through Google Play, and if so it checks for the main expansion file and starts the
 * expansion downloader when the file is missing. While a download runs, the activity shows a
 * progress screen and receives IDownloaderClient callbacks through a stub that is connected in
 * onResume and disconnected in onStop. Each path that gets past these checks ends in startGame,
 * which first asks once for storage read permission, then launches SkateActivity and finishes this
 * activity.
 */
package com.briderex.skate;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.briderex.endlessskater.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SkateShellActivity extends Activity implements IDownloaderClient {
	
	private static final boolean forceNoExpansionCheck = false;
	
	/**
	 * Version number built into the expected main expansion file name in expansionFilesDelivered.
	 */
	public static final int EXPANSION_FILE_VERSION = 66;
	/**
	 * Exact byte size the main expansion file must have to count as delivered.
	 */
	static final int MAIN_FILE_SIZE = 263144272;

    /**
     * Proxy to the download service; null until onServiceConnected runs, so onClickContinue
     * depends on that callback having happened.
     */
    private IDownloaderService mRemoteService;
    /**
     * Non-null only when a download was started and the progress screen shown; onResume and onStop
     * test it before using it.
     */
    private IStub mDownloaderClientStub;
    // Set once storage reading has been asked for: the game starts after the answer, whatever it is.
    private boolean mReadPermissionAsked;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// Sensor landscape lets the screen turn between both landscape directions; the constant
		// exists only from API level 9.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
    	
		boolean isUsingGooglePlay = false;
    	try (InputStream skateProperties = this.getResources().openRawResource(R.raw.skate)) {
	    	Properties properties = new Properties();
			properties.load(skateProperties);
			// Only the exact value "true" turns on the expansion check; on a read error the flag
			// stays false and the game starts directly.
			isUsingGooglePlay = properties.getProperty("googlePlay").equals("true");
			System.out.println("SkateShellActivity, GooglePlay: " + isUsingGooglePlay);
		} catch (IOException e) {
			System.out.println("Properties exception " + e);
			e.printStackTrace();
		}
        
        int startResult = 0;
        if (isUsingGooglePlay) {
            // Check if expansion files are available before going any further
            boolean delivered = expansionFilesDelivered();
            System.out.println("Expansion files delivered: " + delivered);
            if (!delivered) {
                // Build an Intent to start the game from the Notification
                Intent notifierIntent = new Intent(this, SkateActivity.class);
                // NEW_TASK is needed to launch from a notification, outside any activity;
                // CLEAR_TOP removes activities stacked above an existing SkateActivity.
                notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                // Create PendingIntent used by the Downloader
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                     // If the package lookup throws, startResult keeps its initial value and the
                     // comparison below decides from that.
                     startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, SkateDownloaderService.class);
				} catch (PackageManager.NameNotFoundException e) {
					System.out.println(e);
			    	e.printStackTrace();
				}
	    		System.out.println("AL-> startResult: " + startResult);
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                	// Download required, show UI
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SkateDownloaderService.class);
	    	        setContentView(R.layout.download_status);
	    	        
	    	        ProgressBar progress = (ProgressBar)findViewById(R.id.skate_progress_bar);
	    	        progress.setMax(100);
	    	        
	    	        Button continueButton = (Button)findViewById(R.id.skate_download_continue);
	    	        // The continue button stays hidden until the service pauses for want of
	    	        // cellular permission.
	    	        continueButton.setVisibility(View.INVISIBLE);
	    	        // Returning here leaves the game unstarted; it starts from
	    	        // onDownloadStateChanged once the state reaches completed.
	    	        return;
                }
            }
        }
        
        startGame();
    }

    @Override
    protected void onResume() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

	public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Handing the client messenger to the service is what makes it send state and progress
        // callbacks to this activity.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	public void onDownloadStateChanged(int newState) {
		// Completed: shows a full bar, then starts the game, which may finish this activity.
		if (newState == IDownloaderClient.STATE_COMPLETED) {
			ProgressBar progress = (ProgressBar)findViewById(R.id.skate_progress_bar);
	        TextView progressText = (TextView)findViewById(R.id.skate_progress_text);
	        TextView timeRemainingText = (TextView)findViewById(R.id.skate_time_remaining);
			ProgressBar spinner = (ProgressBar)findViewById(R.id.skate_download_spinner);
			
			progress.setProgress(100);
			progressText.setText("100%");
			timeRemainingText.setText("Download finished");
	        spinner.setVisibility(View.INVISIBLE);
	        
	        startGame();
		} else if (newState == IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION ||
				newState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION){
	        // Paused for cellular permission: the prompt and the continue button let the user
	        // allow mobile data through onClickContinue.
	        Button continueButton = (Button)findViewById(R.id.skate_download_continue);
			TextView timeRemainingText = (TextView)findViewById(R.id.skate_time_remaining);
			ProgressBar spinner = (ProgressBar)findViewById(R.id.skate_download_spinner);
			
			timeRemainingText.setText(R.string.ask_cellular_download);
	        continueButton.setVisibility(View.VISIBLE);
	        spinner.setVisibility(View.INVISIBLE);
		} else {
	        // Any other state hides the button again and shows the spinner.
	        Button continueButton = (Button)findViewById(R.id.skate_download_continue);
			ProgressBar spinner = (ProgressBar)findViewById(R.id.skate_download_spinner);
	        continueButton.setVisibility(View.INVISIBLE);
	        spinner.setVisibility(View.VISIBLE);
		}
		
		
        // Runs for every state, including completed, and maps the state to the library's text
        // resource.
        TextView textState = (TextView)findViewById(R.id.skate_state_text);
        textState.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
	}

	public void onDownloadProgress(DownloadProgressInfo progress) {
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.skate_progress_bar);
        // Fraction of bytes done; e.g. 50 of 200 gives 0.25, shown as 25 on the 0–100 bar and as
        // "25%".
        float percent = (float)progress.mOverallProgress / (float)progress.mOverallTotal;
        progressBar.setProgress((int)(percent * 100));
        
        TextView progressText = (TextView)findViewById(R.id.skate_progress_text);
        String text = (int)(percent * 100) + "%";
        progressText.setText(text);
        
        // mTimeRemaining is in milliseconds; e.g. 125000 gives 2 minutes and 125 − 120 = 5
        // seconds.
        long minutes = progress.mTimeRemaining / (1000 * 60);
        long seconds = (progress.mTimeRemaining / 1000) - (60 * minutes);
        String timeText = String.format("%d minutes, %d seconds remaining", minutes, seconds);
        TextView timeRemainingText = (TextView)findViewById(R.id.skate_time_remaining);
        timeRemainingText.setText(timeText);
	}
	
	public void onClickContinue(View v) {
		// Allowing cellular transfer and asking to continue resumes a download paused in the
		// cellular-permission states handled above.
		mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		mRemoteService.requestContinueDownload();
        Button continueButton = (Button)findViewById(R.id.skate_download_continue);
		ProgressBar spinner = (ProgressBar)findViewById(R.id.skate_download_spinner);
        continueButton.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.VISIBLE);
	}

    public void startGame() {

	    // Asks for read permission at most once: onRequestPermissionsResult calls back here with
	    // code 2, and because mReadPermissionAsked is then true the game starts whether the user
	    // granted or denied.
	    if (!mReadPermissionAsked && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
		        != PackageManager.PERMISSION_GRANTED) {
		    mReadPermissionAsked = true;
		    String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE};
		    ActivityCompat.requestPermissions(this, permissions, 2);
		    return;
	    }
        
        Intent intent = new Intent();
        intent.setClass(this, SkateActivity.class);
        startActivity(intent);
        // finish removes this launcher screen, so Back from the game does not return to it.
        finish();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the read request from startGame, continues; code 1 from
        // expansionFilesDelivered is ignored here.
        if (requestCode == 2) {
            startGame();
        }
    }

    private boolean expansionFilesDelivered() {
        String fileName = Helpers.getExpansionAPKFileName(this, true, EXPANSION_FILE_VERSION);
System.out.println("Expansion main file name: " + Helpers.getSaveFilePath(this) + "/" + fileName);
        // Checks that the file exists with exactly MAIN_FILE_SIZE bytes; otherwise requests write
        // permission with code 1 and reports the file as missing.
        if (!Helpers.doesFileExist(this, fileName, MAIN_FILE_SIZE, true))
        {
		    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		    ActivityCompat.requestPermissions(this, permissions, 1);
			return false;
        }   
        return true;
    }}
