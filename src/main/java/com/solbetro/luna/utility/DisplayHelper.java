package com.solbetro.luna.utility;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Records the screen size once at start, for the image scaling in percent.
 */
public class DisplayHelper {

	public static class Screen {
		public static int width = 0;
		public static int height = 0;
	}

	public static void logScreenProperties(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Screen.width = dm.widthPixels;
		Screen.height = dm.heightPixels;

		Log.d("luna", "screen: " + Screen.width + "x" + Screen.height + ", density: " + dm.density);
	}

}
