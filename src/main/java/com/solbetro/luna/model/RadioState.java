/*
 * Keeps the playback volume in two places: the default SharedPreferences, which outlive the
 * process, and a static copy held in memory. The singleton instance carries no state of its own.
 */
package com.solbetro.luna.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solbetro.luna.utility.AppData;

public class RadioState {
    private static RadioState radio = null;
    private static int savedVolume;
    private static Intent radioServiceIntent;

    private RadioState(){

    }

    public static synchronized RadioState getInstance(){
        if (radio == null) {
            radio = new RadioState();
        }

        return radio;
    }

    public static int getSavedVolume(Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

        return sp.getInt(AppData.SP_VOLUME, AppData.DEFAULT_VOLUME);
    }

    public static int getSavedVolume() {
        // Returns 0 until setSavedVolume runs in this process; it does not read preferences.
        return savedVolume;
    }

    public static void setSavedVolume(int savedVolume, Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(AppData.SP_VOLUME, savedVolume);
        // commit writes synchronously before the in-memory copy is updated.
        edit.commit();

        RadioState.savedVolume = savedVolume;
    }
}
