/*
 * Compresses the given bitmap as a PNG at quality 100 into the given file on the AsyncTask
 * background thread. The result is what compress returns, or false after logging when opening,
 * writing or closing the file throws.
 */
package com.solbetro.luna.utility;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a downloaded bitmap to its cache file, off the caller's thread.
 */
public class ATWriteImageFile extends AsyncTask<Void, Void, Boolean> {

	private Bitmap bitmap;
	private File file;

	public ATWriteImageFile(Bitmap bitmap, File file) {
		this.bitmap = bitmap;
		this.file = file;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("luna", "ATWriteImageFile: " + e.getMessage());
			return false;
		}
	}

}
