/*
 * Runs the app's launch under Robolectric twice, first with no expansion file and then with one
 * created where the downloader library looks, and prints each screen's view tree. launch resolves
 * the manifest's launcher and builds the shell activity. It then feeds every service that start
 * queued to one shared download-service controller and idles the main looper. Finally it drains
 * the started activities, granting and answering permission requests, and returns the last
 * explicit activity intent. The second launch's intent opens the game activity, whose renderer is
 * then driven by hand through surface creation, a resize and three frames.
 */
package com.briderex.skate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app under Robolectric as Android would, from the manifest's launcher, and prints each screen.
 * Run: mvn -B -q test -Dtest=SkateStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SkateStart {
	// The engine stand-in prints to the process's own standard output: print there too, to keep the order.
	private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Android hosts the download service; Robolectric needs it handed in.
		ServiceController<SkateDownloaderService> service = Robolectric.buildService(SkateDownloaderService.class).create();
		// Binding resolves to the binder of the same service instance that launch later sends
		// start commands to, so the shell's bind and its starts reach one object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SkateDownloaderService.class), service.get().onBind(null));
		out.println("=== Fresh install, no expansion file");
		launch(app, service);

		// The helpers give the downloader's save directory and file name for the shell's expansion
		// version; true selects the main file rather than the patch file.
		File main = new File(Helpers.getSaveFilePath(app), Helpers.getExpansionAPKFileName(app, true, SkateShellActivity.EXPANSION_FILE_VERSION));
		main.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(main, "rw")) {
			// Extends the empty file to exactly this many bytes without writing content, so only
			// its name and length are present.
			file.setLength(263144272);
		}
		out.println("=== Expansion file in place: " + main);
		Intent next = launch(app, service);
		// Opens the game with the exact intent the shell started, as the system would.
		SkateActivity game = Robolectric.buildActivity(SkateActivity.class, next).setup().get();
		print(game);
		// The game activity sets its GL view as the content, so it is child 0 of the content
		// frame.
		SkateView view = (SkateView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// No GL thread runs here, so the renderer callbacks are called directly in Android's
		// order: created, changed with a size, then frames. The shown renderer never reads its GL
		// or config arguments, so null is passed.
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 1280, 800);
		for (int frame = 0; frame < 3; frame++) {
			view.mRenderer.onDrawFrame(null);
		}
	}

	/**
	 * Returns the last explicit activity intent the shell started, or null when it started none.
	 */
	private static Intent launch(Application app, ServiceController<SkateDownloaderService> service) {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		out.println("Launcher: " + launcher.getComponent().getClassName());
		Activity shell = Robolectric.buildActivity(SkateShellActivity.class, launcher).setup().get();
		// getNextStartedService pops queued starts in order until null; startCommand with flags 0
		// and start id 1 hands each one to the already created service.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			out.println("Service started: " + started.getComponent().getClassName());
			service.withIntent(started).startCommand(0, 1);
		}
		// Runs messages that the activity and service posted to the main looper, so the printed
		// screen reflects them.
		shadowOf(Looper.getMainLooper()).idle();
		print(shell);
		Intent next = null;
		// Started activities are consumed in order: one with a component is a screen to open, one
		// without is answered only if its action is a permission request, and any other is just
		// printed.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			out.println("Started: " + (i.getComponent() == null ? i.getAction() : i.getComponent().getClassName()));
			if (i.getComponent() != null) {
				next = i;
			} else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
				// the person allows what the screen asks for
				String[] asked = i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
				out.println("Allowed: " + String.join(", ", asked));
				// Granted before the result is delivered, so the shell's result handler already
				// sees the permissions held.
				shadowOf(app).grantPermissions(asked);
				// new int[asked.length] is all zeros, and 0 is PERMISSION_GRANTED, so every name
				// is reported as allowed.
				shadowOf(shell).receiveResult(i, Activity.RESULT_OK, new Intent()
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));
			}
		}
		out.println("Next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
		return next;
	}

	/**
	 * Heads the tree with the activity's class and whether it is finishing, then prints the
	 * content frame's subtree.
	 */
	private static void print(Activity activity) {
		out.println("Screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(activity.findViewById(android.R.id.content), "  ");
	}

	/**
	 * Prints one line per view, depth first, adding two spaces per level: the class, the id,
	 * quoted text for TextViews, and the visibility.
	 */
	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			try {
				// Ids that are not resource ids throw NotFoundException, so the raw number is
				// printed instead.
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				line += " #" + view.getId();
			}
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		// Any value other than VISIBLE or INVISIBLE is printed as gone.
		line += view.getVisibility() == View.VISIBLE ? " visible" : view.getVisibility() == View.INVISIBLE ? " invisible" : " gone";
		out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
