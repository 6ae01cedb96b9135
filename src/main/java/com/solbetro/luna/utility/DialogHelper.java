/*
 * Builds and shows the app's dialogs and a share chooser. Each dialog method fills an AlertDialog
 * builder, ties the result to the given activity and shows it at once. The button listeners act
 * later: they send AppData message codes to the static handlers of MainActivity or RadioActivity,
 * open the wireless settings screen, follow a link, or finish the activity. Because the listeners
 * run after the method returns, the no-internet and disclaimer dialogs store the activity, link
 * and flag in static MainApp fields, and the listeners read them from there when clicked.
 */
package com.solbetro.luna.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solbetro.luna.MainActivity;
import com.solbetro.luna.MainApp;
import com.solbetro.luna.R;
import com.solbetro.luna.RadioActivity;

public class DialogHelper {

	/**
	 * Sends the shared message and subject from string resources as plain text, wrapped in a
	 * chooser so the user picks the receiving app each time.
	 */
	public static void ShareApplication(Context context) {
		String message = context.getString(R.string.share_message);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				context.getString(R.string.share_subject));
		context.startActivity(Intent.createChooser(sendIntent,
				context.getString(R.string.share_chooser)));
	}

	/**
	 * Inflates the about layout and prefixes the version label with the installed package's
	 * versionName. Any exception during that lookup is swallowed, so the label keeps its layout
	 * text.
	 */
	public static void showAlertDialogAbout(Activity activity,
			AlertDialog alertDialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.about, null);

		TextView tvVersion = (TextView) layout.findViewById(R.id.tvVersion);
		try {
			String version = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
			tvVersion.setText(activity.getString(R.string.dlg_about_version)
					+ version);
		} catch (Exception e) {
			// don't care
		}

		TextView tvAbout = (TextView) layout.findViewById(R.id.tvAbout);

		// Re-reads the layout's own text as HTML so markup in the resource renders.
		tvAbout.setText(Html.fromHtml(tvAbout.getText().toString()));

		builder.setTitle(activity.getString(R.string.dlg_about_title))
				.setIcon(R.drawable.ic_launcher).setCancelable(true)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setView(layout);
		alertDialog = builder.create();
		alertDialog.setOwnerActivity(activity);
		alertDialog.show();

		// Set after show so that links in the HTML text respond to taps.
		tvAbout.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// ===================================================================================================================
	// Alert dialog about no internet connection
	public static void showAlertDialogNotificationNoInternet(Activity activity,
			AlertDialog alertDialog, String link, boolean noCon) {
		// The listeners read these static fields rather than the parameters, so a second call
		// before a click replaces the activity, link and flag that the first dialog will use.
		MainApp.activityHelper = activity;
		MainApp.getInstance().linkToFollow = link;
		MainApp.getInstance().noConnectionAtAll = noCon;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// noCon chooses the message: true shows the no-connection text, false the Wi-Fi text. The
		// dialog is not cancelable, so the user must press a button.
		builder.setTitle(R.string.notification_internet_title)
				.setMessage(
						noCon ? R.string.notification_internet_message
								: R.string.notification_internet_wifi)
				.setIcon(R.drawable.ic_menu_notifications)
				.setCancelable(false)
				.setPositiveButton(R.string.button_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Starting settings for a result with START_WIFI lets the stored
								// activity recognise this return in its result callback.
								Intent settingsIntent = new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								MainApp.activityHelper
										.startActivityForResult(
												settingsIntent,
												AppData.REQUEST_CODE.START_WIFI
														.value());
							}
						})
				.setNegativeButton(R.string.button_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// When some connection exists (noCon false), declining still asks
								// RadioActivity to play, using HANDLER_RADIO_PLAY_NO_CHECK.
								if (!MainApp.getInstance().noConnectionAtAll) {
									Log.v(AppData.LOG_TAG,
											"HANDLER_RADIO_PLAY_NO_CHECK send");
									RadioActivity.getHandler().sendEmptyMessage(
											AppData.HANDLER_RADIO_PLAY_NO_CHECK);
								}

								// An empty link means there is nothing to follow. The stored link
								// must not be null, or this call throws NullPointerException.
								if (!MainApp.getInstance().linkToFollow
										.equalsIgnoreCase(""))
									NetworkAndInternetHelper.followLink(
											MainApp.activityHelper, MainApp
													.getInstance().linkToFollow);
							}
						});
		alertDialog = builder.create();
		alertDialog.setOwnerActivity(activity);
		alertDialog.show();
	}

	// ===================================================================================================================
	// Alert dialog that selected option is disabled
	public static void showAlertDialogOptionDisabled(Activity activity,
			AlertDialog alertDialog, String errMsg) {
		// Shows the caller's errMsg; unlike the other prompts it can be dismissed with back or OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.dlg_optiondisabled_title))
				.setMessage(errMsg).setIcon(R.drawable.ic_menu_notifications)
				.setCancelable(true)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialog = builder.create();
		alertDialog.setOwnerActivity(activity);
		alertDialog.show();
	}

	// ===================================================================================================================
	// Alert dialog about disclaimer
	public static void showAlertDialogDisclaimer(Activity activity,
			AlertDialog alertDialog) {
		// Stored so that the No listener can finish the same activity later.
		MainApp.activityHelper = activity;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.notification_disclaimer_title)
				.setMessage(R.string.notification_disclaimer_text)
				.setIcon(R.drawable.ic_menu_notifications)
				.setCancelable(false)
				.setPositiveButton(R.string.button_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Yes only posts HANDLER_DISCLAIMER_ACCEPTED to MainActivity's
								// handler; the dialog itself records nothing.
								MainActivity.getHandler().sendEmptyMessage(
										AppData.HANDLER_DISCLAIMER_ACCEPTED);
							}
						})
				.setNegativeButton(R.string.button_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining finishes the activity stored when the dialog was
								// shown, since the dialog cannot be cancelled otherwise.
								MainApp.activityHelper.finish();
							}
						});
		alertDialog = builder.create();
		alertDialog.setOwnerActivity(activity);
		alertDialog.show();
	}

}
