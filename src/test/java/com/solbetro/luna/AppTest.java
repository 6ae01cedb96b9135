/*
 * Launches the app through the splash into MainActivity and drives its screens by clicks, menu
 * items, key events and activity results. Outcomes are checked through Robolectric shadows:
 * toasts, dialogs, started intents, sent SMS parts, notifications and preferences. The helpers
 * find a view on a pager page (building the page first if needed), pick a dialog by its title, and
 * click a dialog button and then drain the main looper. Each test starts its own launch and stores
 * it in main for the helpers. The player is stopped after each test.
 */
package com.solbetro.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbetro.luna.model.RadioState;
import com.solbetro.luna.utility.ATHttpHelper;
import com.solbetro.luna.utility.ATLoading;
import com.solbetro.luna.utility.AppData;
import com.solbetro.luna.utility.DialogHelper;
import com.solbetro.luna.utility.NetworkAndInternetHelper;
import com.solbetro.luna.utility.NotificationData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Disclaimer, navigation, SMS, photo, header, menu, back key, notification and the small calls,
 * from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The activity the helpers read strings from. It is set by start and reassigned when a test
	 * builds another instance, so that dialog titles resolve against the activity under test.
	 */
	private MainActivity main;

	private MainActivity start() throws Exception {
		main = Launch.main().get();
		return main;
	}

	/**
	 * JUnit runs this after every test, passed or failed, so the static player is stopped before
	 * the next test launches the app again.
	 */
	@After
	public void stopRadio() {
		MainActivity.stopPlayer();
	}

	/** The view with that id on that page, which the pager builds once it is shown or beside the one shown. */
	private View onPage(int page, int id) throws InterruptedException {
		// Only a page whose view is not yet built is switched to. Asking for a neighbour of the
		// current page, already built, leaves the pager where it is.
		if (((android.support.v4.app.FragmentPagerAdapter) MainActivity.getVpMain().getAdapter()).getItem(page).getView() == null) {
			MainActivity.getVpMain().setCurrentItem(page, false);
			// With a timeout of 0, waitFor drains the main looper once or twice and returns false.
			// This gives the pager's posted work time to build the page.
			Launch.waitFor(() -> false, 0);
		}
		Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) MainActivity.getVpMain().getAdapter()).getItem(page);
		return fragment.getView().findViewById(id);
	}

	private AlertDialog dialogTitled(int title) {
		// Falls back to the latest alert dialog when no shown dialog has the title, so a missing
		// dialog fails on a later assertion instead of a null. When several dialogs match, the
		// last one in the shown list wins.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && main.getString(title).equals(shadowOf((AlertDialog) d).getTitle().toString())) dialog = (AlertDialog) d;
		}
		return dialog;
	}

	private void click(AlertDialog dialog, int button) throws InterruptedException {
		// performClick runs the button's listener at once. The following looper drain lets posted
		// work, such as a dismissal or finish, run before the test asserts.
		dialog.getButton(button).performClick();
		Launch.waitFor(() -> false, 0);
	}

	@Test
	public void disclaimerYesIsStoredAndNoClosesTheMainScreen() throws Exception {
		start();
		// On a first start the disclaimer dialog is shown. Its positive button must store the YES
		// value under the ACCEPTED key in the default preferences.
		click(dialogTitled(R.string.notification_disclaimer_title), AlertDialog.BUTTON_POSITIVE);
		assertEquals(AppData.DISCLAIMER.YES.value(), PreferenceManager.getDefaultSharedPreferences(main)
				.getString(AppData.DISCLAIMER.ACCEPTED.value(), null));
		// Clears the record of shown dialogs so that the loop below sees only what the second
		// activity shows.
		org.robolectric.shadows.ShadowDialog.reset();
		// A second MainActivity reads the stored answer and must show no disclaimer. An empty list
		// of shown dialogs also passes this loop.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			assertFalse(again.getString(R.string.notification_disclaimer_title).equals(shadowOf((AlertDialog) d).getTitle().toString()));
		}

		// commit writes synchronously, so the third activity really starts with no stored answer
		// and shows the disclaimer again.
		PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Reassigned so that dialogTitled and the click helper work against the third activity.
		main = third;
		click(dialogTitled(R.string.notification_disclaimer_title), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(third.isFinishing());
	}

	@Test
	public void nextViewButtonsMoveThePagerRightByOneTwoOrThree() throws Exception {
		start();
		ViewPager pager = MainActivity.getVpMain();
		int[] buttons = { R.id.btnNextView1, R.id.btnNextView2, R.id.btnNextView3 };
		for (int page = 0; page < 4; page++) {
			for (int k = 0; k < 3; k++) {
				// The pager is reset to the page before each button because each click moves it.
				// Example: page 0 with the second button expects page 2.
				pager.setCurrentItem(page, false);
				Launch.waitFor(() -> false, 0);
				onPage(page, buttons[k]).performClick();
				assertEquals("page " + page + ", button " + (k + 1), page + k + 1, pager.getCurrentItem());
			}
		}
	}

	@Test
	public void smsSendsTheTextToTheNumberShownAndResetClears() throws Exception {
		start();
		EditText body = (EditText) onPage(2, R.id.tvSMSbody);
		// A body of only spaces counts as empty. It must raise the error toast, and no multipart
		// SMS may be recorded as sent.
		body.setText("   ");
		onPage(2, R.id.btnSendSMS).performClick();
		assertEquals(main.getString(R.string.error_sms_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

		// The body is trimmed before sending: " Hello studio " goes out as the single part "Hello
		// studio", to the number shown in tvSmsTextNumber.
		body.setText(" Hello studio ");
		onPage(2, R.id.btnSendSMS).performClick();
		assertEquals(main.getString(R.string.sms_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(((TextView) onPage(2, R.id.tvSmsTextNumber)).getText().toString(),
				shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(java.util.Arrays.asList("Hello studio"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());

		// a text longer than one SMS goes in parts
		String longText = "Greetings to everyone listening in Uzice tonight! ".repeat(4).trim();
		// The sentence is 50 characters, so four copies trimmed make 199. Joining the parts must
		// give the text back with nothing lost or added.
		body.setText(longText);
		onPage(2, R.id.btnSendSMS).performClick();
		java.util.List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
		assertTrue(parts.size() > 1);
		assertEquals(longText, String.join("", parts));

		onPage(2, R.id.btnSMSReset).performClick();
		// Reset must leave the body as an empty string.
		assertEquals("", body.getText().toString());
	}

	@Test
	public void photoFromGalleryIsAttachedAndSentByMail() throws Exception {
		start();
		View send = onPage(3, R.id.btnSendPhoto);
		assertFalse(send.isEnabled());

		onPage(3, R.id.btnTakeAPicture).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A cancelled camera result gives the attach-failed toast and leaves the send button
		// disabled.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(main.getString(R.string.photo_image_attach_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(send.isEnabled());

		// a picture the media provider knows: its URI is picked
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sunset.jpg");
		Uri picked = MediaStore.scanFile(main.getContentResolver(), picture);
		onPage(3, R.id.btnChooseFromGallery).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The gallery hands back the content URI of the scanned picture as the result data.
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(main.getString(R.string.photo_image_attached), ShadowToast.getTextOfLatestToast());
		assertTrue(send.isEnabled());

		((EditText) onPage(3, R.id.etName)).setText("Ana");
		((EditText) onPage(3, R.id.etMailBody)).setText("Sunset");
		send.performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail's stream must be the file: URI of the picture, not the content URI the gallery
		// returned. The attachment is therefore resolved to the file's path.
		assertEquals(Uri.fromFile(picture), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(main.getString(R.string.photo_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail text is the user label, a space and the name, then a newline, then the body
		// label, a space and the body.
		assertEquals(main.getString(R.string.photo_mail_user) + " Ana\n" + main.getString(R.string.photo_mail_body) + " Sunset",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// the camera writes the file it is given and gives back no URI
		onPage(3, R.id.btnTakeAPicture).performClick();
		camera = shadowOf(main).getNextStartedActivityForResult();
		// The camera intent must carry an EXTRA_OUTPUT URI. A RESULT_OK with null data still
		// counts as attached, since the picture is written there.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(main.getString(R.string.photo_image_attached), ShadowToast.getTextOfLatestToast());
		send.performClick();
		mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Cursor given = main.getContentResolver().query(output, null, null, null, null);
		assertTrue(given.moveToFirst());
		assertEquals(Uri.parse("file://" + given.getString(0)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void headerFacebookOpensAChooserAndOffClosesTheMainScreen() throws Exception {
		start();
		onPage(2, R.id.btnFace).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("www.facebook.com", page.getData().getHost());

		// The off button on page 0 must finish the main activity. onPage switches back to page 0
		// if that page is not built.
		onPage(0, R.id.btnOff).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuSharesRatesAndShowsAbout() throws Exception {
		start();
		// clickMenuItem goes through the activity's options-item handling, so each menu action is
		// checked by the intent it starts or the dialog it shows.
		shadowOf(main).clickMenuItem(R.id.menuShare);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(main.getString(R.string.share_message),
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(main).clickMenuItem(R.id.menuRate);
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(main.getString(R.string.rate_uri)), rate.getData());

		shadowOf(main).clickMenuItem(R.id.menuAbout);
		AlertDialog about = dialogTitled(R.string.dlg_about_title);
		assertEquals(main.getString(R.string.dlg_about_title), shadowOf(about).getTitle().toString());
		// The version line must be the label followed directly by 1.0, with no space in between.
		assertEquals(main.getString(R.string.dlg_about_version) + "1.0",
				((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
		CharSequence text = ((TextView) about.findViewById(R.id.tvAbout)).getText();
		// The about text must be a Spanned with exactly one URLSpan, so that it holds one tappable
		// link.
		assertEquals(1, ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length);
	}

	@Test
	public void backWarnsFirstAndClosesSecond() throws Exception {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed, shows the confirm toast and does not finish. The
		// second press, sent with no delay, finishes the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.confirm_exit_text), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void notificationIsPostedOngoingAndCancelled() throws Exception {
		start();
		// Posts under id 7. The content text is the N_CONTENT_TEXT prefix plus Luna, which must
		// read "Slušate: Luna".
		NotificationData data = new NotificationData(AppData.N_TICKER_TEXT, AppData.N_CONTENT_TITLE,
				AppData.N_CONTENT_TEXT + "Luna", 7, R.drawable.ic_launcher);
		data.showNotification(main);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(7);
		// FLAG_ONGOING_EVENT must be set, so the notification stays until it is cancelled in code.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(AppData.N_CONTENT_TITLE, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Slušate: Luna", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent must target MainActivity, so tapping the notification returns to the
		// main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		data.cancelNotification(main);
		// Cancelling by the same id 7 must remove the notification.
		assertNull(shadowOf(nm).getNotification(7));
	}

	@Test
	public void smallCalls() throws Exception {
		start();
		// saved volume: 5 until saved, then the saved one
		assertEquals(5, RadioState.getSavedVolume(main));
		RadioState.setSavedVolume(8, main);
		assertEquals(8, RadioState.getSavedVolume(main));
		// The overload without a context must return the same value that was saved last.
		assertEquals(8, RadioState.getSavedVolume());

		// one news file with its progress dialog
		new ATHttpHelper(ATHttpHelper.ACTIONS.DOWNLOAD_NEWS, main, null, AppData.getUrlNews(1), "one.json").execute();
		// One looper drain lets the task's progress dialog appear. findFirst().get() throws when
		// no ProgressDialog was shown.
		Launch.waitFor(() -> false, 0);
		android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof android.app.ProgressDialog).findFirst().get();
		assertTrue(progress.isShowing());
		File one = new File(AppData.EXTERNAL_FOLDER_DATA, "one.json");
		// The progress dialog closing marks the end of the download. The saved one.json then has
		// the same byte length as the file served for AppData.getUrlNews(1), which is the srbija
		// feed.
		assertTrue(Launch.waitFor(() -> !progress.isShowing(), 10000));
		assertEquals(new File("stubs/hosts/www/news.example/srbija/json.html").length(), one.length());
		// a file the host doesn't have: no connection, and the one already there stays
		assertEquals("Unexpected: No connection", new ATHttpHelper(ATHttpHelper.ACTIONS.DOWNLOAD_NEWS, main, null,
				"http://news.example/gone/json.html", "one.json").execute().get());
		assertEquals(new File("stubs/hosts/www/news.example/srbija/json.html").length(), one.length());

		// the server's message, or nothing from what doesn't parse
		assertEquals("Update ready", ATHttpHelper.getServerMessageFromXML("<root><id>1</id><message>Update ready</message></root>"));
		// Truncated XML yields an empty string, not an exception.
		assertEquals("", ATHttpHelper.getServerMessageFromXML("<root><message>"));

		// a link: a chooser online, the no-internet dialog offline
		NetworkAndInternetHelper.followLinkWithConfirm(main, "http://radio.example/");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to any code that checks the active
		// network.
		shadowOf(cm).setActiveNetworkInfo(null);
		NetworkAndInternetHelper.followLinkWithConfirm(main, "http://radio.example/");
		assertEquals(main.getString(R.string.notification_internet_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With null as the second argument, the dialog is still shown with the given message.
		DialogHelper.showAlertDialogOptionDisabled(main, null, "Not in this version");
		assertEquals("Not in this version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the loading bar fills to 100
		ProgressBar bar = new ProgressBar(main, null, android.R.attr.progressBarStyleHorizontal);
		new ATLoading(bar).execute();
		// ATLoading must fill the horizontal bar to 100 within 10 s, polled on the main looper.
		assertTrue(Launch.waitFor(() -> bar.getProgress() == 100, 10000));
	}
}
