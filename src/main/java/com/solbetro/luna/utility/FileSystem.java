package com.solbetro.luna.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Files on the external storage.
 */
public class FileSystem {

	/**
	 * Reads folder/fileName whole; null when it can't be read. The context is not needed for
	 * external storage.
	 */
	public static String readTextFile(Context context, String folder, String fileName) {
		File file = new File(folder, fileName);
		try {
			InputStream in = new FileInputStream(file);
			try {
				return new String(in.readAllBytes(), AppData.FEED_ENCODING);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("luna", "readTextFile: " + e.getMessage());
			return null;
		}
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getMegabytesAvailable(File f) {
		return f.getUsableSpace() / (1024 * 1024);
	}

	/**
	 * True when the folder exists afterwards.
	 */
	public static boolean createDir(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}

}
