/*
 * Drives the radio page of MainActivity under Robolectric, launching it afresh in each test
 * through Launch.main and checking its views, toasts, dialogs and log lines against the state that
 * MainApp and MainActivity report. Playing runs through the aacdecoder MultiPlayer, whose decoded
 * audio ends in an AudioTrack, so the bytes of a played stream can be counted through
 * ShadowAudioTrack. The tests reach shared state through statics (MainActivity.getMp,
 * RadioActivity.getHandler, MainApp.getInstance), so stopRadio must stop the player after every
 * test. Waits go through Launch.waitFor, and the tests assert on the boolean it returns.
 */
package com.solbetro.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.solbetro.luna.radio.Volume;
import com.solbetro.luna.utility.AppData;
import com.spoledge.aacdecoder.MultiPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The radio page, from the start: play and stop, stations, stream failure, volume, the network
 * warning and phone calls.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/**
	 * Kept beside the activity so that a test can drive the lifecycle, as
	 * closingTheMainScreenStopsThePlayer does with pause, stop and destroy.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void start() throws Exception {
		controller = Launch.main();
		main = controller.get();
	}

	@After
	public void stopRadio() throws InterruptedException {
		// The player is reached through a static, so one left playing would carry over into the
		// next test.
		MainActivity.stopPlayer();
		// a player still on its way reports to this test's handler, not to the next one's
		Launch.waitFor(() -> false, 1000);
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	/**
	 * Gives the resource id that the view's background drawable was built from, so the tests can
	 * compare it with R.drawable ids.
	 */
	private int backgroundOf(int id) {
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private boolean playing() throws InterruptedException {
		// Playing counts only when the app's flag is set and the Stop button shows, which makes
		// the check cover both the player and the view; 15 seconds leave room for a stream to open
		// and buffer.
		return Launch.waitFor(() -> MainApp.getInstance().isRadioPlaying() && view(R.id.btnStop).getVisibility() == View.VISIBLE, 15000);
	}

	@Test
	public void playStreamsTheStationToTheAudioTrackAndStopEndsIt() throws Exception {
		AtomicLong bytes = new AtomicLong();
		// The listener adds up the length of every write, so a nonzero total shows that PCM really
		// reached a track.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> bytes.addAndGet(data.length);
		// The listener is registered statically, before the page starts, and is removed in the
		// finally block so that a failed assertion can't leave it counting in later tests.
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			start();
			// Before Play the status line is red.
			assertEquals(R.drawable.bg_red_line, backgroundOf(R.id.llGreenLine));
			view(R.id.btnPlay).performClick();
			assertTrue(playing());
			assertTrue("decoded audio reached the AudioTrack", bytes.get() > 0);
			assertEquals(R.drawable.bg_green_line, backgroundOf(R.id.llGreenLine));
			assertEquals(View.GONE, view(R.id.btnPlay).getVisibility());

			view(R.id.btnStop).performClick();
			// Stop clears the player at once, while the app's playing flag turns false only later,
			// which is why the flag is awaited below.
			assertNull(MainActivity.getMp());
			assertEquals(R.drawable.bg_red_line, backgroundOf(R.id.llGreenLine));
			assertEquals(View.VISIBLE, view(R.id.btnPlay).getVisibility());
			assertTrue(Launch.waitFor(() -> !MainApp.getInstance().isRadioPlaying(), 5000));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void stationButtonsSwitchStationRestartTheStreamAndSwapTheArt() throws Exception {
		start();
		MainApp app = MainApp.getInstance();
		app.getRadios().getRadioByName(AppData.RADIOS.MAX.value()).setURL_STREAM("http://radio-stream.example:8070/max");

		view(R.id.btnKiss).performClick();
		assertEquals(AppData.RADIOS.KISS.value(), app.getCurrentRadioStation().getName());
		MultiPlayer kiss = MainActivity.getMp();
		assertNotNull(kiss);
		// The drawable's source resource id shows which station art is on display.
		assertEquals(R.drawable.radio_kiss, shadowOf(((android.widget.ImageView) view(R.id.ivRadioImage)).getDrawable()).getCreatedFromResId());
		// The pressed station's button takes its _h background and the others go back to their
		// plain one.
		assertEquals(R.drawable.radio_btn_kiss_h, backgroundOf(R.id.btnKiss));
		assertEquals(R.drawable.radio_btn_luna, backgroundOf(R.id.btnLuna));
		assertTrue(playing());

		view(R.id.btnMax).performClick();
		// Switching station builds a new player rather than reusing the old one, matching the
		// MultiPlayer rule that stop is final.
		assertNotSame(kiss, MainActivity.getMp());
		assertEquals(R.drawable.radio_max, shadowOf(((android.widget.ImageView) view(R.id.ivRadioImage)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.radio_btn_max_h, backgroundOf(R.id.btnMax));
		assertEquals(R.drawable.radio_btn_kiss, backgroundOf(R.id.btnKiss));
		assertTrue(playing());
	}

	@Test
	public void aStreamThatCantBeOpenedIsTriedFiveTimesMoreThenGivenUp() throws Exception {
		start();
		MainApp.getInstance().getCurrentRadioStation().setURL_STREAM("http://radio-stream.example:8099/");
		view(R.id.btnPlay).performClick();
		String tryLater = main.getString(R.string.toast_stream_failed_to_prepare_try_later);
		// Giving up takes six failed opens, so the wait is long.
		assertTrue(Launch.waitFor(() -> tryLater.equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.toast_stream_failed_to_prepare)));
		// Only two toasts in all: one for the first failure and one for giving up, so the tries in
		// between show none.
		assertEquals(2, ShadowToast.shownToastCount());
		// Giving up resets the retry count to zero for the next Play.
		assertEquals(0, MainApp.getInstance().getRetries());
		// The stopped view is checked only after a short pause.
		Launch.waitFor(() -> false, 500);
		assertEquals(View.VISIBLE, view(R.id.btnPlay).getVisibility());
		assertEquals(R.drawable.bg_red_line, backgroundOf(R.id.llGreenLine));
	}

	@Test
	public void aStreamThatIsNotAacIsRetried() throws Exception {
		start();
		// The page fetched here is no AAC stream, so opening it fails in decoding and counts as a
		// failed try.
		MainApp.getInstance().getCurrentRadioStation().setURL_STREAM("http://news.example/srbija/json.html");
		view(R.id.btnPlay).performClick();
		assertTrue(Launch.waitFor(() -> MainApp.getInstance().getRetries() >= 1, 10000));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.toast_stream_failed_to_prepare)));
		assertFalse(MainApp.getInstance().isRadioPlaying());
		String tryLater = main.getString(R.string.toast_stream_failed_to_prepare_try_later);
		assertTrue(Launch.waitFor(() -> tryLater.equals(ShadowToast.getTextOfLatestToast()), 20000));
		// each try that fails to decode ends there, with nothing thrown to the player's callback
		assertTrue(ShadowLog.getLogsForTag("luna").stream().noneMatch(l -> l.msg.contains("playerException")));
	}

	@Test
	public void retryRule() throws Exception {
		start();
		MainApp app = MainApp.getInstance();

		// first failure: a toast and a new try
		app.setRetries(0);
		// Message 1103 is handled as a failed prepare, so the retry rule can be driven without a
		// real stream.
		RadioActivity.getHandler().sendEmptyMessage(1103);
		Launch.waitFor(() -> false, 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.toast_stream_failed_to_prepare), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.getRetries());
		// A new player exists at once, since the first failure starts a new try straight away.
		assertNotNull(MainActivity.getMp());
		// the new try plays before the next failure comes; stopped while it opens, it would report one too
		assertTrue(Launch.waitFor(() -> MainApp.getInstance().isRadioPlaying(), 10000));

		// sixth failure: try later, stopped view, count reset
		app.setRetries(5);
		ShadowToast.reset();
		// With the count at 5 this failure is the sixth, which goes past the retry limit.
		RadioActivity.getHandler().sendEmptyMessage(1103);
		Launch.waitFor(() -> false, 0);
		assertEquals(main.getString(R.string.toast_stream_failed_to_prepare_try_later), ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getRetries());
		// Giving up also clears the player.
		assertNull(MainActivity.getMp());
		assertTrue(Launch.waitFor(() -> view(R.id.btnPlay).getVisibility() == View.VISIBLE, 5000));
	}

	@Test
	public void volumeBarAndKeysSetTheMusicVolume() throws Exception {
		start();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		SeekBar bar = (SeekBar) view(R.id.sbVolume);
		// The bar's maximum is the full stream volume mapped onto the bar's scale.
		assertEquals(Volume.getSBValueByStreamVolume(max), bar.getMax());

		bar.setProgress(5);
		// Progress becomes a share of the stream's maximum by integer division: with a maximum of
		// 15, progress 5 gives 15 * 5 / 10 = 7.
		assertEquals(max * 5 / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// a key steps the volume; the bar follows, and its own listener maps the volume onto its scale
		int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// onKeyDown returns true, so the activity handles the key itself.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(Volume.getSBValueByStreamVolume(before + 1), bar.getProgress());
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > before);

		before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(Volume.getSBValueByStreamVolume(before - 1), bar.getProgress());
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < before);
	}

	@Test
	public void offlineTheRadioPageWarnsAndYesOpensTheWirelessSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, set before launch, the page sees itself as offline when it
		// opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.notification_internet_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.waitFor(() -> false, 0);
		// Yes starts the wireless settings screen, read here from the shadow's list of started
		// activities.
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
	}

	@Test
	public void onMobileDataTheRadioPageWarnsAndNoSends1104() throws Exception {
		// Robolectric's default active network is a mobile one, so the page warns about using
		// mobile data instead of Wi-Fi.
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.notification_internet_wifi), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Launch.waitFor(() -> false, 0);
		// The handler's log line is the only trace that No sent 1104.
		assertTrue(ShadowLog.getLogsForTag("luna").stream().anyMatch(l -> l.msg.equals("HANDLER_RADIO_PLAY_NO_CHECK receive")));
	}

	@Test
	public void aPhoneCallStopsTheRadio() throws Exception {
		start();
		view(R.id.btnPlay).performClick();
		assertTrue(playing());
		// A ringing phone state is broadcast the way the platform reports an incoming call; the
		// app's receiver for it stops the radio.
		Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		main.sendBroadcast(call);
		assertTrue(Launch.waitFor(() -> MainActivity.getMp() == null && !MainApp.getInstance().isRadioPlaying(), 5000));
	}

	@Test
	public void closingTheMainScreenStopsThePlayer() throws Exception {
		start();
		view(R.id.btnPlay).performClick();
		assertNotNull(MainActivity.getMp());
		controller.pause().stop().destroy();
		// Tearing down the activity clears the player before destroy returns, with no wait.
		assertNull(MainActivity.getMp());
	}
}
