/*
 * Drives SkateShellActivity, the launcher that starts SkateActivity at once when the main
 * expansion file exists at the expected size, and otherwise starts SkateDownloaderService and
 * shows download state. start() registers a chosen service instance as the binding target before
 * the activity is built, so the activity's bind reaches it. It then hands the started intent to
 * that service. Tests call the activity's downloader-client callbacks directly and read its state,
 * progress and remaining-time views. answer() delivers the result of a pending permission request
 * as the system would.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briderex.endlessskater.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkateShellActivityTest {
	/**
	 * Robolectric records the services and activities started from this context; each
	 * getNextStarted call takes one entry from that queue.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Records the two calls the continue button should make instead of acting on them, keeping
	 * their order.
	 */
	public static class RecordingService extends SkateDownloaderService {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void setDownloadFlags(int flags) {
			calls.add("flags " + flags);
		}

		@Override
		public void requestContinueDownload() {
			calls.add("continue");
		}
	}

	/**
	 * Puts the main expansion file where Helpers.getSaveFilePath says, under the name
	 * Utility.getExpansionAPKFileName gives for main and 66.
	 */
	private File mainFile(long size) throws Exception {
		File dir = new File(Helpers.getSaveFilePath(app));
		dir.mkdirs();
		File file = new File(dir, "main.66.com.briderex.endlessskater.obb");
		RandomAccessFile f = new RandomAccessFile(file, "rw");
		// setLength fixes the exact size without writing data; calling again on the existing file
		// resizes it, which the tests use to switch sizes.
		f.setLength(size);
		f.close();
		return file;
	}

	// The shell with the given service bound behind SkateDownloaderService's name, started and connected.
	private SkateShellActivity start(ServiceController<? extends SkateDownloaderService> service) {
		// This must come before the activity is built, because the activity binds while it is set
		// up.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SkateDownloaderService.class), service.get().onBind(null));
		SkateShellActivity a = Robolectric.buildActivity(SkateShellActivity.class).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		// Launch without a valid file must start the downloader service; this check fails
		// otherwise.
		assertEquals(SkateDownloaderService.class.getName(), started.getComponent().getClassName());
		// The started intent is delivered to the service with flags 0 and start id 1.
		service.withIntent(started).startCommand(0, 1);
		// Lets connection and state callbacks posted to the main looper run before the test reads
		// the views.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	// The person answers the screen's pending permission request as Android delivers it; gives the permission asked.
	private static String answer(SkateShellActivity a, int result) {
		// The permission request the activity made shows up as a started activity with the
		// system's request-permissions action.
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
		assertFalse(a.isFinishing());
		String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// One result is sent for the names asked, so this only answers a request for a single
		// permission.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
		return asked[0];
	}

	private static String text(SkateShellActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int visibility(SkateShellActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void launchWithoutExpansionFileShowsTheRefusedLicenceOnTheDownloadScreen() {
		SkateShellActivity a = start(Robolectric.buildService(SkateDownloaderService.class).create());

		// With no expansion file and the plain service, the screen is expected to show the
		// unlicensed failure text with the spinner still visible.
		assertEquals(app.getString(R.string.state_failed_unlicensed), text(a, R.id.skate_state_text));
		assertEquals(View.VISIBLE, visibility(a, R.id.skate_download_spinner));
		assertEquals(View.INVISIBLE, visibility(a, R.id.skate_download_continue));
		assertFalse(a.isFinishing());
	}

	@Test
	public void expansionFileCountsOnlyWithTheRightSize() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// With read permission granted and a file of exactly this size, the shell starts
		// SkateActivity and starts no service.
		mainFile(263144272);
		SkateShellActivity a = Robolectric.buildActivity(SkateShellActivity.class).setup().get();
		assertEquals(SkateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());

		// The same file resized to 1000 bytes no longer counts, so the shell falls back to the
		// download screen.
		mainFile(1000);
		a = start(Robolectric.buildService(SkateDownloaderService.class).create());
		assertEquals(app.getString(R.string.state_failed_unlicensed), text(a, R.id.skate_state_text));
		assertFalse(a.isFinishing());
	}

	@Test
	public void alarmReceiverStartsTheServiceOnlyWhenTheFileIsMissingOrWrong() throws Exception {
		// The receiver starts the service when the file is absent or has the wrong size, and
		// starts nothing once the size matches.
		new SkateAlarmReceiver().onReceive(app, new Intent());
		assertEquals(SkateDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		mainFile(1000);
		new SkateAlarmReceiver().onReceive(app, new Intent());
		assertEquals(SkateDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		mainFile(263144272);
		new SkateAlarmReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void progressShowsPercentAndTimeRemaining() {
		SkateShellActivity a = start(Robolectric.buildService(SkateDownloaderService.class).create());
		// With total 100 and progress 50, the text reads 50%; 65000 ms is 65 seconds, shown as 1
		// minute and 5 seconds.
		a.onDownloadProgress(new DownloadProgressInfo(100, 50, 65000));

		assertEquals("50%", text(a, R.id.skate_progress_text));
		assertEquals("1 minutes, 5 seconds remaining", text(a, R.id.skate_time_remaining));
	}

	@Test
	public void cellularPermissionAsksAndContinueSendsTheFlagAndTheRequest() {
		ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class).create();
		SkateShellActivity a = start(service);
		// Pausing for cellular permission puts the question into the remaining-time view and shows
		// the continue button.
		a.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals(app.getString(R.string.ask_cellular_download), text(a, R.id.skate_time_remaining));
		assertEquals(View.VISIBLE, visibility(a, R.id.skate_download_continue));

		a.findViewById(R.id.skate_download_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The download flag must reach the service before the continue request.
		assertEquals("[flags " + IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR + ", continue]", service.get().calls.toString());
		assertEquals(View.INVISIBLE, visibility(a, R.id.skate_download_continue));
		assertEquals(View.VISIBLE, visibility(a, R.id.skate_download_spinner));
	}

	@Test
	public void completedDownloadStartsTheGameOnceStorageReadingIsAnswered() {
		SkateShellActivity a = start(Robolectric.buildService(SkateDownloaderService.class).create());
		// The shell first asks for write permission; denying it leaves the activity running.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answer(a, PackageManager.PERMISSION_DENIED));
		a.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);

		assertEquals("100%", text(a, R.id.skate_progress_text));
		assertEquals("Download finished", text(a, R.id.skate_time_remaining));
		// After completion it asks for read permission; the game starts even when that is refused.
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, answer(a, PackageManager.PERMISSION_DENIED));
		// a refusal starts the game too, and asks no more
		assertEquals(SkateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
