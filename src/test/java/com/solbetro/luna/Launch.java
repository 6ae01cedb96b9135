/*
 * Builds the app's start sequence for tests. It first sets up the hosts server, the SMS service,
 * the media provider and a mounted card. It then finds the launcher activity through the package
 * manager, builds it through its full lifecycle, waits for it to start another activity and builds
 * that one from the same intent. waitFor is how every test lets main-looper work and background
 * tasks finish. screenshot renders a view to a PNG under target/screens.
 */
package com.solbetro.luna;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.HostsServer;
import standin.MediaProvider;
import standin.SmsService;

/**
 * Starts the app as the device does: the stand-in hosts, the device's SMS service and media
 * provider, a mounted card, the manifest's launcher activity, then the activity it starts.
 */
@SuppressWarnings("unchecked")
public class Launch {

	public static ActivityController<Splash> splash() throws Exception {
		// The services and the mounted state are set before any activity is built, so the splash's
		// first calls already reach them.
		HostsServer.start();
		SmsService.install();
		MediaProvider.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// The first activity answering MAIN with the LAUNCHER category in this package is
		// launched. The class cast is unchecked, so a different launcher class fails only when it
		// is used as a Splash.
		Class<Splash> start = (Class<Splash>) Class.forName(found.get(0).activityInfo.name);
		return Robolectric.buildActivity(start, launcher).setup();
	}

	/** Lets the splash run its course and opens the activity it starts. */
	public static ActivityController<MainActivity> main(Splash splash) throws Exception {
		// Polls up to 10 s. peekNextStartedActivity leaves the intent queued, and
		// getNextStartedActivity then takes it off.
		Intent next = waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000)
				? shadowOf(splash).getNextStartedActivity() : null;
		if (next == null) throw new AssertionError("Splash started nothing");
		Class<MainActivity> cls = (Class<MainActivity>) Class.forName(next.getComponent().getClassName());
		// The started intent is passed to buildActivity, so the main activity receives whatever
		// extras the splash put in it.
		return Robolectric.buildActivity(cls, next).setup();
	}

	public static ActivityController<MainActivity> main() throws Exception {
		return main(splash().get());
	}

	/** Runs the main looper until the condition holds, at most timeoutMs; whether it held. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// Example: a timeout of 0 drains the looper, checks once and returns false, possibly after
		// one more 20 ms round. A timeout of 10000 polls about every 20 ms. The real sleep lets
		// background AsyncTask threads progress between drains.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(20);
		}
	}

	public static void screenshot(View view, String name) throws Exception {
		// The view must already be laid out, since createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
