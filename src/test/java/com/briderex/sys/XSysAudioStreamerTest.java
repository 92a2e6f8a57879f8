/*
 * Checks XSysAudioStreamer's handling of MediaPlayer objects under ShadowMediaPlayer, including
 * how SkateActivity's pause and resume, driven through ActivityController, reach the players.
 * Players come from getMediaPlayer with an asset key and a number, and a missing asset gives null.
 * Tests switch players to InvalidStateBehavior.ASSERT so any call in a wrong state fails the test.
 * Each test resets the players it made, since the streamer comes from the shared getStreamer().
 */
package com.briderex.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.briderex.skate.SkateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XSysAudioStreamerTest {
	private final XSysAudioStreamer streamer = XSysAudioStreamer.getStreamer();
	private ActivityController<SkateActivity> controller;

	@Before
	public void setUp() {
		// Robolectric decodes no audio: the placeholder's length stands for it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(SkateActivity.class).setup();
	}

	@Test
	public void playsTheNamedAssetToItsEndAndResetForgetsIt() {
		MediaPlayer mp = streamer.getMediaPlayer("music|Menu", 42);
		streamer.start(mp, 0);
		assertTrue(streamer.isPlaying(mp));

		// The media info provider gives every player a 100 ms length, so 200 ms of looper time
		// runs past its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(State.PLAYBACK_COMPLETED, shadowOf(mp).getState());

		// As on a device, a released player throws if the streamer still touches it.
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// reset releases the player, leaving it in END.
		streamer.reset(mp);
		assertEquals(State.END, shadowOf(mp).getState());
		// After reset, pauseAll must no longer touch this player, or ASSERT throws.
		streamer.pauseAll();
	}

	@Test
	public void pauseAndResumeOfTheGameTouchOnlyThePlayersThatWerePlaying() {
		MediaPlayer playing = streamer.getMediaPlayer("music|Menu", 1);
		MediaPlayer stopped = streamer.getMediaPlayer("music|Menu", 2);
		// This player is never started, so getMediaPlayer is expected to hand it back already
		// PREPARED.
		MediaPlayer waiting = streamer.getMediaPlayer("music|Menu", 3);
		streamer.start(playing, -1);
		streamer.start(stopped, 0);
		streamer.stop(stopped);
		// As on a device, a player asked to pause or start in the wrong state throws.
		for (MediaPlayer mp : new MediaPlayer[] {playing, stopped, waiting}) {
			shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		}
		controller.pause();
		// Pausing the activity pauses only the playing player; resume restarts it and leaves the
		// stopped and prepared ones as they were.
		assertEquals(State.PAUSED, shadowOf(playing).getState());
		controller.resume();
		assertTrue(playing.isPlaying());
		assertEquals(State.STOPPED, shadowOf(stopped).getState());
		assertEquals(State.PREPARED, shadowOf(waiting).getState());
		for (MediaPlayer mp : new MediaPlayer[] {playing, stopped, waiting}) {
			streamer.reset(mp);
		}
	}

	@Test
	public void missingAssetGivesNoPlayer() {
		assertNull(streamer.getMediaPlayer("music|NoSuchTrack", 1));
	}

	@Test
	public void doesNotStartWhileTheGameIsPaused() {
		MediaPlayer mp = streamer.getMediaPlayer("music|Menu", 7);
		controller.pause();
		// A start while the activity is paused leaves the player not playing.
		streamer.start(mp, 0);
		assertFalse(mp.isPlaying());
		controller.resume();
		streamer.reset(mp);
	}
}
