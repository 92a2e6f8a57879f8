/*
 * Singleton that plays Ogg files from the app assets through MediaPlayer instances for native
 * code. Each player is created with a long handle to a native audio object, and when playback
 * completes that handle goes back through the native doneHandler. setActivity must run first,
 * because loading uses the activity's resources and assets and start does nothing without it.
 * pauseAll and resumeAll pause and restart the players as a group, and most list and map access
 * holds this object's monitor.
 */
package com.briderex.sys;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.briderex.endlessskater.R;
import com.briderex.skate.SkateActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class XSysAudioStreamer implements MediaPlayer.OnCompletionListener {
	private List<MediaPlayer> mMediaPlayers;
	// The players that pauseAll paused, and resumeAll starts again.
	private List<MediaPlayer> mPausedPlayers;
	private static XSysAudioStreamer sStreamer = new XSysAudioStreamer();
    private final static int MAIN_EXPANSION_VERSION = 0;
	private final static int PATCH_EXPANSION_VERSION = 1;
	/**
	 * Native audio object handle for each player, looked up in onCompletion and removed in reset.
	 */
	private Map<MediaPlayer, Long> mStreamPointers;
	private Activity mActivity;
	
	private XSysAudioStreamer() {
		mMediaPlayers = new ArrayList<MediaPlayer>();
		mPausedPlayers = new ArrayList<MediaPlayer>();
		mStreamPointers = new HashMap<MediaPlayer, Long>();
	}
	
	public static XSysAudioStreamer getStreamer() {
		return sStreamer;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
System.out.println("setActivity set");
	}
	
	/**
	 * Implemented in native code; it receives the player and its handle.
	 */
	public native static void doneHandler(MediaPlayer mp, long AudioObject);
	
	/**
	 * Runs while holding the monitor, so the native handler executes under the same lock as the
	 * other synchronized methods.
	 */
	public synchronized void onCompletion(MediaPlayer mp) {
System.out.println("Stream onCompletion");
		Long streamPointer = mStreamPointers.get(mp);
		
		if (streamPointer != null) {
System.out.println("calling doneHandler");
			doneHandler(mp, streamPointer);
System.out.println("back from doneHandler");
		}
		else
			System.out.println("WARNING, streamPointer is null for object " + mp);
	}
	
	public synchronized MediaPlayer getMediaPlayer(String name, long AudioObject) {
		MediaPlayer mp = new MediaPlayer();
		
		try (InputStream skateProperties = mActivity.getResources().openRawResource(R.raw.skate)) {
			// Only the part after the first "|" names the file; e.g. "music|World04" gives
			// "world04.ogg", and a name with no "|" is used whole.
			int startIndex = name.indexOf("|");
			if (startIndex < 0)
				startIndex = 0;
			else
				startIndex++;
			String audioFile = name.substring(startIndex, name.length()).toLowerCase() + ".ogg";
        	Properties properties = new Properties();
			properties.load(skateProperties);
			// openFd throws when the asset is missing, which lands in the catch that releases the
			// player and returns null.
			AssetFileDescriptor fd = mActivity.getAssets().openFd(audioFile);
			if (fd == null) {
				System.out.println("File not found: " + audioFile);
				return null;
			}
	        mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mp.setOnCompletionListener(this);
			// Prepared synchronously, so the player is ready to start when returned.
			mp.prepare();
			mMediaPlayers.add(mp);

			mStreamPointers.put(mp, AudioObject);

			return mp;
		} catch (IOException e) {
			System.out.println("getMediaPlayer exception " + e);
			e.printStackTrace();
			mp.release();
		}
		
		return null;
	}
	
	public void playTest() {
		System.out.println("This is an audio test");
		MediaPlayer mp = new MediaPlayer();
		
		try {
			AssetFileDescriptor fd = mActivity.getAssets().openFd("World04.ogg");
	        mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mp.prepare();
	        mp.start();
			mMediaPlayers.add(mp);
			doneHandler(mp, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After reset the player is released and must not be passed to the other methods.
	 */
	public synchronized void reset(MediaPlayer mp) {
		mp.release();
		mMediaPlayers.remove(mp);
		mStreamPointers.remove(mp);
	}

	public synchronized void start(MediaPlayer mp, int loopCount) {
		// Does nothing while the game is paused or no activity is set.
		if (mActivity != null && !SkateActivity.isPaused()) {
			try {
				// A negative loopCount loops without end; other values leave the looping setting
				// as it was.
				if (loopCount < 0)
					mp.setLooping(true);
				mp.start();
			} catch (IllegalStateException e ) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized int getPlaybackPosition(MediaPlayer mp) {
		return mp.getCurrentPosition();
	}
	
	public synchronized void setVolume(MediaPlayer mp, float volume) {
		mp.setVolume(volume, volume);
	}
	
	public synchronized void stop (MediaPlayer mp) {
		try {
			mp.stop();
		} catch (IllegalStateException e ) {
			e.printStackTrace();
		}
	}

	public synchronized boolean isPlaying(MediaPlayer mp) {
		return mp.isPlaying();
	}
	
	public synchronized void prepare (MediaPlayer mp) {
	}
	
	public synchronized void pause (MediaPlayer mp) {
		try {
			mp.pause();
		} catch (IllegalStateException e ) {
			e.printStackTrace();
		}
	}
	
	public void pauseAll() {
		synchronized (this) {
			for (MediaPlayer mp : mMediaPlayers) {
				if (mp.isPlaying()) {
					mp.pause();
					// Only players that are playing at this moment are recorded, so resumeAll does
					// not start ones that were already paused or stopped.
					mPausedPlayers.add(mp);
				}
			}
		}
	}
	
	public void resumeAll() {
		synchronized (this) {
			for (MediaPlayer mp : mMediaPlayers) {
				if (mPausedPlayers.contains(mp))
					mp.start();
			}
			// Clearing means a second resumeAll starts nothing until pauseAll runs again.
			mPausedPlayers.clear();
		}
	}
}
