/*
 * Listens for phone-state broadcasts and pauses the radio around calls. It reads the call state
 * from the intent extras and compares it case-insensitively against the TelephonyManager states.
 * When the phone rings or a call goes off-hook while a player exists and the radio is playing, it
 * calls MainActivity.stopPlayer().
 */
package com.solbetro.luna.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solbetro.luna.MainActivity;
import com.solbetro.luna.MainApp;

public class ServiceReceiver extends BroadcastReceiver {
	
	@Override public void onReceive(Context context, Intent intent) {
	    Bundle bundle = intent.getExtras();

	    // Broadcasts without extras carry no state and are ignored.
	    if (bundle != null) {

	    	Log.v("luna", "IncomingCallReceiver" + bundle.toString());

    	 	String state = bundle.getString(TelephonyManager.EXTRA_STATE);
			Log.v("luna", "State: " + state);

			//the phone is ringing
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING) && MainActivity.getMp() != null) {
				if (MainApp.getInstance().isRadioPlaying()) MainActivity.stopPlayer();
			}

			//a call is in progress
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK) && MainActivity.getMp() != null) {
				if (MainApp.getInstance().isRadioPlaying()) MainActivity.stopPlayer();
			}

			//incoming call is finished or call was rejected?
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE) && MainActivity.getMp() != null) {
				if (!MainApp.getInstance().isRadioPlaying()) MainActivity.stopPlayer();
			}
	    }

	}
}
