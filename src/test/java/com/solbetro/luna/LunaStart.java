/*
 * Starts the app through the launcher activity with native graphics and captures the splash once
 * its bar is about half full. It checks that the first start shows the disclaimer, then checks
 * that the adapter's four pages are the radio, news, SMS and photo fragments in that order,
 * capturing each page after it settles.
 */
package com.solbetro.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.solbetro.luna.adapter.MainPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the launcher activity runs its splash, then the main screen opens; screenshots of the
 * splash and of the four pages go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LunaStart {

	@Test
	public void startsThroughTheSplashToTheFourPages() throws Exception {
		Splash splash = Launch.splash().get();
		ProgressBar bar = (ProgressBar) splash.findViewById(R.id.pbLoading);
		// The result of waitFor is ignored, so the splash is captured after at most 5 s even if
		// the bar is still below 50.
		Launch.waitFor(() -> bar.getProgress() >= 50, 5000);
		Launch.screenshot(splash.getWindow().getDecorView(), "0-splash");

		MainActivity main = Launch.main(splash).get();
		boolean disclaimer = false;
		// The disclaimer counts as shown if any shown dialog has its title. The |= keeps the flag
		// true once a match is found.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			disclaimer |= main.getString(R.string.notification_disclaimer_title)
					.equals(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle().toString());
		}
		assertTrue("disclaimer shown on a first start", disclaimer);

		ViewPager pager = MainActivity.getVpMain();
		MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
		Class<?>[] order = { RadioActivity.class, NewsList.class, SMSActivity.class, PhotoActivity.class };
		String[] names = { "1-radio", "2-news", "3-sms", "4-photo" };
		for (int i = 0; i < 4; i++) {
			assertEquals(order[i], adapter.getItem(i).getClass());
			pager.setCurrentItem(i, false);
			// Only the news page waits, up to 15 s, for its static progress bar to be gone. Every
			// page then gets 300 ms of looper drains before its capture.
			if (i == 1) Launch.waitFor(() -> NewsList.pBar.getVisibility() == View.GONE, 15000);
			Launch.waitFor(() -> false, 300);
			Launch.screenshot(main.getWindow().getDecorView(), names[i]);
		}
	}
}
