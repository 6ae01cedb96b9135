/*
 * Drives the news page through a full launch. Each test opens MainActivity, moves to page 1 and
 * waits up to 15 s for the list's progress bar to be gone. It then checks feed files, rows,
 * thumbnails, offline listing, pull-to-refresh and the details pager. Before each test the
 * singleton collection and the data folder are emptied so that no feed is cached. After each test
 * the player is stopped.
 */
package com.solbetro.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbetro.luna.model.News;
import com.solbetro.luna.model.NewsCollection;
import com.solbetro.luna.utility.AppData;
import com.solbetro.luna.utility.ImageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The news page, from the start: download, cache, list with pictures, offline, refresh, details.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

	/**
	 * The served folder for each feed index: FEEDS[i] is what AppData.getFileNews(i) holds, and
	 * index 1 is the srbija feed.
	 */
	private static final String[] FEEDS = { "uzicki-kraj", "srbija", "upomoc", "zabava" };
	private MainActivity main;
	private ListView list;

	@Before
	public void noNewsYet() {
		NewsCollection.getInstance().getNews().clear();
		File[] cached = new File(AppData.EXTERNAL_FOLDER_DATA).listFiles();
		// listFiles returns null when the folder does not exist yet, for example before the first
		// download.
		if (cached != null) for (File f : cached) f.delete();
	}

	@After
	public void stopRadio() {
		MainActivity.stopPlayer();
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so feeds and thumbnails are not
		// fetched.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private void openNewsPage() throws Exception {
		main = Launch.main().get();
		MainActivity.getVpMain().setCurrentItem(1, false);
		assertTrue("news listed", Launch.waitFor(() -> NewsList.pBar.getVisibility() == View.GONE, 15000));
		list = (ListView) main.findViewById(R.id.lvNews);
	}

	private String titleAt(int position) {
		return ((News) list.getItemAtPosition(position)).getTitle();
	}

	@Test
	public void downloadsCachesAndListsThe20NewestWithThumbnails() throws Exception {
		openNewsPage();
		for (int i = 0; i < 4; i++) assertTrue(new File(AppData.EXTERNAL_FOLDER_DATA, "news" + i + ".json").isFile());
		// The count includes the header row at position 0, so the 20 stories fill positions 1 to
		// 20.
		assertEquals(1 + 20, list.getCount()); // the pull-to-refresh header, then the news
		assertEquals("Fun story 3: news from Užice", titleAt(1));
		assertEquals("Region story 11: news from Užice", titleAt(20));

		View row = list.getChildAt(1);
		// The row shows the date with the + signs of the feed turned into spaces.
		assertEquals("09. 12. 2026", ((TextView) row.findViewById(R.id.tvNewsDate)).getText().toString());
		// zabava.png is 160x120: its sampled decode (inSampleSize 2) already has the list's size, 80x60
		ImageView thumb = (ImageView) row.findViewById(R.id.ivThumb);
		assertTrue("thumbnail shown", Launch.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& shows(((BitmapDrawable) thumb.getDrawable()).getBitmap(), 80, 60, 0xFF6A1B9A), 10000));
		File cached = new File(Environment.getExternalStorageDirectory(), "data/luna/cache/" + ImageManager.urlIntoFileName("true25http://media-host.example/img/zabava.png"));
		// The cache file is named from "true25" plus the thumbnail URL and must become non-empty
		// within 5 s.
		assertTrue("thumbnail cached", Launch.waitFor(() -> cached.length() > 0, 5000));
	}

	@Test
	public void offlineTheCachedFeedsAreListed() throws Exception {
		// The folder is created because the @Before step only deletes files and may find no folder
		// at all.
		new File(AppData.EXTERNAL_FOLDER_DATA).mkdirs();
		for (int i = 0; i < 4; i++) {
			Files.copy(new File("stubs/hosts/www/news.example/" + FEEDS[i] + "/json.html").toPath(),
					new File(AppData.EXTERNAL_FOLDER_DATA, AppData.getFileNews(i)).toPath());
		}
		offline();
		openNewsPage();
		assertEquals(1 + 20, list.getCount());
		assertEquals("Fun story 3: news from Užice", titleAt(1));
	}

	@Test
	public void withNoNewsOneNoResultsRowThatOpensNothing() throws Exception {
		offline();
		openNewsPage();
		// No feeds and no connection leave the header and the placeholder row. Clicking the
		// placeholder must start no activity.
		assertEquals(1 + 1, list.getCount());
		assertEquals(main.getString(R.string.ptr_no_results), titleAt(1));
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pullingTheListDownDownloadsAgain() throws Exception {
		openNewsPage();
		File feed = new File(AppData.EXTERNAL_FOLDER_DATA, "news0.json");
		// news0.json is deleted first, so finding it again after the refresh proves the refresh
		// downloaded anew.
		assertTrue(feed.delete());
		// The header's text view is found through the list, because the header is a child of the
		// list.
		TextView text = (TextView) list.findViewById(R.id.text);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// A drag from y=10 to y=300 is 290 px, more than the header's height, so the header
		// switches to its release text.
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		assertEquals(main.getString(R.string.ptr_release_to_refresh), text.getText().toString());
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(main.getString(R.string.ptr_refreshing), text.getText().toString());

		String pull = main.getString(R.string.ptr_pull_to_refresh);
		// Getting the pull text back means onRefreshComplete ran when the refresh download ended.
		assertTrue(Launch.waitFor(() -> pull.equals(text.getText().toString()), 15000));
		assertTrue("downloaded again", feed.isFile());
	}

	@Test
	public void tappingARowOpensItsArticleAndSwipingShowsTheOthers() throws Exception {
		openNewsPage();
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailsPager.class.getName(), open.getComponent().getClassName());

		NewsDetailsPager details = Robolectric.buildActivity(NewsDetailsPager.class, open).setup().get();
		ViewPager pager = (ViewPager) details.findViewById(R.id.vpNews);
		// Position 2 is the second story, because the header takes position 0. The details pager
		// opens at item 1, one less than the list position.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(titleAt(2), pageTitle(pager));
		assertEquals("Body of Fun story 2: news from Čačak.\n\nSecond paragraph.", pageText(pager, R.id.tvNewsText).trim());

		pager.setCurrentItem(0, false);
		Launch.waitFor(() -> false, 0);
		assertEquals(titleAt(1), pageTitle(pager));
		// The first story shows no left arrow, and the 20th story, at item 19, shows no right
		// arrow.
		assertEquals(View.GONE, pageView(pager, R.id.ivLeft).getVisibility());
		assertEquals(View.VISIBLE, pageView(pager, R.id.ivRight).getVisibility());

		pager.setCurrentItem(19, false);
		Launch.waitFor(() -> false, 0);
		assertEquals(titleAt(20), pageTitle(pager));
		assertEquals(View.VISIBLE, pageView(pager, R.id.ivLeft).getVisibility());
		assertEquals(View.GONE, pageView(pager, R.id.ivRight).getVisibility());

		pageView(pager, R.id.btnOff).performClick();
		assertTrue(details.isFinishing());
		// The off button on the details page finishes both the details activity and the main
		// activity.
		assertTrue(main.isFinishing());
	}

	private static boolean shows(Bitmap bitmap, int width, int height, int color) {
		return !bitmap.isRecycled() && bitmap.getWidth() == width && bitmap.getHeight() == height
				&& bitmap.getPixel(width / 2, height / 2) == color;
	}

	/** The view of the pager's current page with that id: the page laid out where the pager is scrolled to. */
	private View pageView(ViewPager pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// ViewPager's child order need not follow page order. The page whose left edge equals
			// the pager's scroll X is the one shown, since the pager scrolls to the current page's
			// left edge.
			if (page.getLeft() == pager.getScrollX()) return page.findViewById(id);
		}
		throw new AssertionError("no page at " + pager.getScrollX());
	}

	private String pageTitle(ViewPager pager) {
		return pageText(pager, R.id.tvNewsTitle);
	}

	private String pageText(ViewPager pager, int id) {
		return ((TextView) pageView(pager, id)).getText().toString();
	}
}
