/*
 * Converts between a 0–10 volume seek bar and the music stream's volume range, with linear scaling
 * that truncates toward zero. The stream maximum is read once, when the class first loads, from
 * MainActivity.audioManager, so that field must be set before Volume is first used.
 */
package com.solbetro.luna.radio;

import android.media.AudioManager;

import com.solbetro.luna.MainActivity;

public class Volume {
	private static int MAX_SB_VALUE = 10;
	private static int MAX_STREAM_VOLUME = MainActivity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	public static int getMAX_SB_VALUE() {
		return MAX_SB_VALUE;
	}
	public static int getMAX_STREAM_VOLUME() {
		return MAX_STREAM_VOLUME;
	}
	public static int getStreamVolumeBySBProgress(int currentSeekBarProgress) {
		// With a stream maximum of 15, progress 7 gives 10.5, which truncates to 10.
		return (int)(MAX_STREAM_VOLUME * currentSeekBarProgress * 1.0 / MAX_SB_VALUE);
	}
	public static int getSBValueByStreamVolume(int currentStreamVolume) {
		// Converting back, 10 gives 10*10/15 = 6.66, which truncates to 6, so a round trip can
		// lose a step.
		return (int)(MAX_SB_VALUE * currentStreamVolume * 1.0 / MAX_STREAM_VOLUME);
	}

}
