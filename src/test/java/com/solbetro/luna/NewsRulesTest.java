/*
 * Checks the news model and image rules against the shared NewsCollection singleton, which is
 * emptied before each test. The tests cover the newest-first cut to 20 stories, undated stories,
 * the no-news placeholder, URL-decoding getters, cache file names, and scaling an image to a fixed
 * screen or reading it from the cache.
 */
package com.solbetro.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.solbetro.luna.model.News;
import com.solbetro.luna.model.NewsCollection;
import com.solbetro.luna.utility.DisplayHelper;
import com.solbetro.luna.utility.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The rules the news jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsRulesTest {

	private final NewsCollection collection = NewsCollection.getInstance();

	@Before
	public void empty() {
		collection.getNews().clear();
	}

	private static News news(long id, String title, String date, String thumb) {
		// Fills the remaining text fields with empty strings. The argument order is id, title,
		// uptitle, date, thumb, place, author, source, lead, body.
		return new News(id, title, "", date, thumb, "", "", "", "", "");
	}

	@Test
	public void theListIsNewestFirstAndCutTo20() {
		for (int i = 0; i < 25; i++) {
			// Because 7 and 25 share no factor, i from 0 to 24 hits each value once: i=0 gives 1,
			// i=1 gives 8, i=2 gives 15, i=3 gives 22, i=4 gives 4.
			int day = i * 7 % 25 + 1; // every day from 1 to 25, out of order
			collection.getNews().add(news(day, "day " + day, String.format("%02d.+11.+2026", day), ""));
		}
		ArrayList<News> last = collection.getNewsLastX();
		assertEquals(20, last.size());
		// The 20 newest come first, by date: ids 25 down to 6. The collection itself is also cut
		// to 20.
		for (int i = 0; i < 20; i++) assertEquals(25 - i, last.get(i).getId());
		assertEquals(20, collection.getNews().size());
	}

	@Test
	public void aDateThatDoesNotParseCountsAsNowAndComesFirst() {
		collection.getNews().add(news(1, "old", "01.+11.+2026", ""));
		collection.getNews().add(news(2, "undated", "tomorrow", ""));
		long before = System.currentTimeMillis();
		// The undated story's time must be no earlier than a clock reading taken after it was
		// added. That places it above the November story, so it comes first.
		assertTrue(collection.getNews().get(1).getDate().getTime() >= before);
		assertEquals(2, collection.getNewsLastX().get(0).getId());
	}

	@Test
	public void thePlaceholderStandsForNoNewsUntilAStoryArrives() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// prepare builds the placeholder story from ptr_no_results. While it is the only story,
		// isNewsEmpty is true and id -1 finds it.
		collection.prepare(activity);
		assertTrue(collection.isNewsEmpty());
		assertEquals(activity.getString(R.string.ptr_no_results), collection.getByArticleId(-1).getTitle());

		collection.initData("{ not json");
		// Broken JSON and null must both leave the collection empty, without throwing.
		collection.initData(null);
		assertTrue(collection.isNewsEmpty());

		// A story with only id, title and date is accepted and replaces the placeholder.
		collection.initData("{\"stories\":[{\"id\":7,\"title\":\"A\",\"date\":\"01.+12.+2026\"}]}");
		assertFalse(collection.isNewsEmpty());
		assertEquals(1, collection.getNews().size());
		assertEquals("A", collection.getByArticleId(7).getTitle());
	}

	@Test
	public void gettersUrlDecode() {
		News n = new News(1, "%C4%8Ca%C4%8Dak+u%C5%BEivo%3A", "Up%2Btitle", "05.+12.+2026", "%2Fimg%2Fa+b%20c.jpg",
				"U%C5%BEice", "A+B", "Radio+Luna", "%3Cb%3Elead%3C%2Fb%3E", "%3Cp%3Ebody%3C%2Fp%3E");
		assertEquals("Čačak uživo:", n.getTitle());
		assertEquals("Up+title", n.getUptitle());
		assertEquals("05. 12. 2026", n.getDateString());
		assertEquals("http://media-host.example/img/a+b+c.jpg", n.getThumb());
		assertEquals("Užice", n.getPlace());
		assertEquals("A B", n.getAuthor());
		assertEquals("Radio Luna", n.getSource());
		assertEquals("<b>lead</b>", n.getLead());
		assertEquals("<p>body</p>", n.getBody());
	}

	@Test
	public void urlIntoFileName() {
		// The scheme is dropped, other non-alphanumerics become underscores, an eight-hex-digit
		// suffix that differs per URL is added and the extension is kept. A prefix before the
		// scheme stays at the front.
		assertEquals("media_host_example_img_a_b_f130638d.jpg", ImageManager.urlIntoFileName("http://media-host.example/img/a-b.jpg"));
		assertEquals("true25_media_host_example_img_x_23691666.png", ImageManager.urlIntoFileName("true25http://media-host.example/img/x.png"));
		// A URL ending in a one-letter extension such as .j yields an empty name.
		assertEquals("", ImageManager.urlIntoFileName("http://media-host.example/img/x.j"));
	}

	@Test
	public void scaleSizes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayHelper.Screen.width = 320;
		// The screen size is fixed so that percentages are predictable: 50% of 320 is 160, and 25%
		// of 480 is 120.
		DisplayHelper.Screen.height = 480;
		ImageManager images = new ImageManager(activity);
		String noImage = "http://media-host.example/img/no_image.png";

		// no sizes: shown as it is
		ImageView view = new ImageView(activity);
		images.getWebImage(new ImageManager.ImageReference(noImage, view));
		// Without sizes the image is shown as decoded, 48 px tall.
		assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());

		// both sizes in percent: of the screen's width and of its height
		ImageManager.ImageReference both = new ImageManager.ImageReference(noImage, view, 50, 25);
		both.setScaleInPercent(true);
		images.getWebImage(both);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth());
		assertEquals(120, shown.getHeight());
	}

	@Test
	public void aCachedImageIsReadFromTheCacheNotTheNetwork() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayHelper.logScreenProperties(activity);
		String url = "http://media-host.example/img/only-in-cache.png"; // the host doesn't have it
		File cache = new File(Environment.getExternalStorageDirectory(), "data/luna/cache");
		cache.mkdirs();
		// The cache name comes from "true25" plus the URL, the same key that the 25% reference
		// below looks up. The host does not serve this file, so only the cache can supply it.
		try (FileOutputStream out = new FileOutputStream(new File(cache, ImageManager.urlIntoFileName("true25" + url)))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView view = new ImageView(activity);
		ImageManager.ImageReference ref = new ImageManager.ImageReference(url, view);
		ref.setDoScale(true);
		ref.setScaleInPercent(true);
		ref.scaleToWidth = 25;
		view.setTag(url);
		new ImageManager(activity).getWebImage(ref);
		// The expected width is 25% of the screen width. Example: 320 px gives 80 px, so the 40x30
		// bitmap is scaled, not shown as cached.
		int width = DisplayHelper.Screen.width * 25 / 100;
		assertTrue(Launch.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width, 5000));
	}
}
