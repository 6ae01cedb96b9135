package com.solbetro.luna.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.solbetro.luna.R;

public class NetworkAndInternetHelper {
	
	private static AlertDialog adNoInternet;

	/**
	 * Method to check if network is available
	 * @param myActivity
	 * @return true if the active network is connected
	 */
	public static boolean isNetworkAvailable(Activity myActivity) {
		
		boolean result = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active; the resulting exception
			// is caught and false is returned.
			result = activeNetworkInfo.isConnected();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Method to check if WiFi Network is connected
	 * @param myActivity
	 * @return true if WiFi is connected
	 */
	public static boolean isWiFiConnected(Activity myActivity) {
		
		boolean result = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Any failure reading WiFi state also reports false.
			result = mWifi.isConnected();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Start browser intent to open the link
	 * @param myContext
	 * @param myLink
	 */
	public static void followLink(Context myContext, String myLink) {
		
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(myLink));
		// The chooser is shown on every call, even when a default browser is set.
		myContext.startActivity(Intent.createChooser(browse, myContext.getString(R.string.open_with)));
	}
	
	/**
	 * Method that follows a link with confirm
	 * @param myActivity
	 * @param myLink
	 */
	public static void followLinkWithConfirm(Activity myActivity, String myLink) {
		
		// Without a connection the link goes to the no-internet dialog instead of being opened
		// directly.
		if(isNetworkAvailable(myActivity))
			followLink(myActivity,myLink);
		else
			DialogHelper.showAlertDialogNotificationNoInternet(myActivity, adNoInternet, myLink, true);
	}


}
