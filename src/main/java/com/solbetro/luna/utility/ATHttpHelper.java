/*
 * An AsyncTask that downloads news files to the external data folder and loads them into
 * NewsCollection, moving a progress bar as it goes. In splash mode it fetches partialSteps feeds
 * in turn. Each feed gets an equal slice of a 0–1000 progress scale. Afterwards it holds the
 * splash for a minimum time and then signals the activity's handler. In news mode it downloads a
 * single URL behind a progress dialog. With no network it rebuilds NewsCollection from the files
 * already cached. getInputStream leaves the connection and content length in fields that
 * writeStream then reads, so the two are called in that order for each file.
 */
package com.solbetro.luna.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.solbetro.luna.MainApp;
import com.solbetro.luna.R;
import com.solbetro.luna.Splash;
import com.solbetro.luna.model.NewsCollection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.w3c.dom.Element;

public class ATHttpHelper extends AsyncTask<String, Integer, String> {

	/**
	 * Minimum time in ms, measured from onPreExecute, that the splash stays up in splash mode.
	 */
	public static final int minimumStayTime = 2000;
	/**
	 * The number of feeds fetched in splash mode, and also the number of equal slices the progress
	 * bar is split into.
	 */
	public static int partialSteps = 4;
	private String downloadFromUrl, destinationFileName, destinationFullPath;
	private HttpURLConnection conn;
	private long splashStartTime;
	private static final String LOG_TAG = "luna";
	public static final int HTTP_TIMEOUT = 10000;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;
	private Activity activity;
	private String postParams;
	private long lengthOfFile = 0;
	private boolean okToWrite = true;
	private static final String SUCCESS = "success";
	private static final String ERROR_NO_INTERNET = "Unexpected: No connection";
	private static final String ERROR_CANNOT_WRITE_TO_MEDIA = "Cannot write to media";
	private static final String ERROR_NOT_ENOUGH_SPACE = "Not enough space on media";
	private static final String ERROR_NO_ACCESS = "Access denied";
	private String errorMessage = "";
	private ACTIONS action;
	private int currentStep = 0;
	private int maxProgress = 1000;
	private static final String elementRoot = "root";
	private static final String elementMessage = "message";
	/**
	 * The upper end of the current step's slice; nextStep moves it.
	 */
	private int currentMaxProgress = maxProgress;
	
	public ATHttpHelper(ACTIONS whatItDoes,
						Activity activity, 
						ProgressBar progressBar,
						String downloadFromUrl,
						String destinationFileName) {
		
		this.downloadFromUrl = downloadFromUrl;
		this.destinationFullPath = AppData.EXTERNAL_FOLDER_DATA;
		this.destinationFileName = destinationFileName;
		this.progressBar = progressBar;
		this.action = whatItDoes;
		this.activity = activity;
		this.postParams = "";
	}

	/**
	 * On any failure this logs the error and returns null. When the server sends no length, the
	 * stored length is -1, and writeStream then skips progress updates.
	 */
	public InputStream getInputStream(String pUrl, String postParams) {

		URL url;
		InputStream iStream = null;

		Log.d(LOG_TAG, ">>> url: " + pUrl);

		try {

			url = new URL(pUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			conn.setConnectTimeout(HTTP_TIMEOUT);

			lengthOfFile = conn.getContentLength();
			DecimalFormat dc = new DecimalFormat("#,##0");
			Log.v(LOG_TAG, "Content Length: " + dc.format(lengthOfFile));

			iStream = conn.getInputStream();

		} catch (Exception e) {
			Log.e(LOG_TAG, "getInputStream: " + e.getMessage());
		}

		return iStream;

	}
	/**
	 * Recording an error does not stop the checks that follow; the last message recorded is the
	 * one returned.
	 */
	private void logError(String method, String msg) {
		Log.e(LOG_TAG, method + msg);
		errorMessage = msg;
		okToWrite = false;
	}
	/**
	 * Returns SUCCESS, or the last error recorded. Every earlier check only clears okToWrite, so
	 * bytes are copied only when all checks pass. The public branch writes under
	 * destinationFullPath; the private branch uses app-private storage.
	 */
	private String writeStream(InputStream in, boolean isPrivateFilesystem) {

		int count;
		OutputStream out = null;
		errorMessage = SUCCESS;
		okToWrite = true;

		try {
			if (!isPrivateFilesystem) {

				if (!FileSystem.isExternalStorageWritable()) {
					logError("writeStream: ", ERROR_CANNOT_WRITE_TO_MEDIA);
				}
				long megaAvailable = FileSystem.getMegabytesAvailable(Environment.getExternalStorageDirectory());
				// Available space is in megabytes, so 5 MB available allows up to 5,242,880 bytes;
				// an unknown length of -1 always passes.
				if (lengthOfFile>megaAvailable*1024*1024) {
					logError("writeStream: ", ERROR_NOT_ENOUGH_SPACE);
				}

				if (!destinationFullPath.equalsIgnoreCase("")) {

					File dir = new File(destinationFullPath);
					if (FileSystem.createDir(dir)) {

						File dest = new File(dir, destinationFileName);
						// opened only for a write that goes ahead: a refused one leaves the file as it was
						if (okToWrite) out = new FileOutputStream(dest);
						Log.v(LOG_TAG, "writing to: " + dest.getAbsolutePath());

					} else {
						logError("writeStream: ", "Couldn't create folder");
					}

				} else {
					logError("writeStream: ", "destinationFullPath was empty");
				}

			} else {
				out = activity.openFileOutput(destinationFileName, Activity.MODE_PRIVATE);
				Log.v(LOG_TAG, "writing to: " + destinationFileName);
			}

			if (destinationFileName.equalsIgnoreCase("")) {
				logError("writeStream: ", ERROR_NO_ACCESS);
			}
			
			if (okToWrite) {
				
				long st = System.currentTimeMillis();
				Log.v(LOG_TAG, "writeStream start");
				BufferedInputStream bis = new BufferedInputStream(in);

				int currentProgress;
				int currentProgressDownload;
				// The progress already earned by earlier steps, which is where this file's
				// progress starts.
				currentProgress = alreadyDone();

				byte data[] = new byte[1024*1024];
				long total = 0;
				Integer []p = new Integer[1];

				while ((count = bis.read(data)) != -1) {

					total += count;

					out.write(data, 0, count);

					if (lengthOfFile > 0) {
						// scale this file's progress into the current step's share of the bar
						currentProgressDownload = (int)(maxProgress*total/lengthOfFile);
						// With 4 steps during step 2, the slice runs from 250 to 500. Half the
						// file downloaded gives 500 on the 0–1000 scale; (500-250)*500/1000 = 125
						// is added, so the bar shows 375.
						currentProgressDownload = ((currentMaxProgress-currentProgress)*currentProgressDownload)/maxProgress;
						p[0] = currentProgress + currentProgressDownload;
						publishProgress(p);
					}
				}
				out.flush();
				out.close();

				in.close();
				bis.close();

				// Disconnect errors are ignored, since the file is already complete.
				try {
					conn.disconnect();
				} catch (Exception e) {}

				long et = System.currentTimeMillis();
				Log.d(LOG_TAG, "downloaded in " + ((et - st) / 1000) + " sec");
			}

		} catch (Exception e) {
			logError("writeStream: ", e.getMessage());
		} finally {
			// a refused or broken-off write lets go of the file and the connection as well
			try {
				if (out != null) out.close();
				in.close();
				conn.disconnect();
			} catch (Exception e) {}
		}

		return errorMessage;
	}
	/**
	 * Joins the lines, putting the platform separator after each one, including the last. A null
	 * stream or a read error returns the ERROR_NO_INTERNET text in place of content.
	 */
	private String readStream(InputStream in) {

		if (in == null) {

			return ERROR_NO_INTERNET;

		} else {

			try {

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder("");
				String line;
				String NL = System.getProperty("line.separator");

				while ((line = reader.readLine()) != null) {
					sb.append(line).append(NL);
				}
				reader.close();

				return sb.toString();

			} catch (Exception e) {

				Log.e(LOG_TAG, "readStream: " + e.getMessage());
				return ERROR_NO_INTERNET;

			}

		}

	}
	/**
	 * Returns the text of "message" under the first "root" element. A parse failure or a missing
	 * element yields "".
	 */
	public static String getServerMessageFromXML(String xml) {
		
		String message = "";
		
		try {
	        message = XMLParserDOM.getValue((Element) XMLParserDOM.XMLfromString(xml)
	        		.getElementsByTagName(elementRoot).item(0), elementMessage);
		} catch (Exception e) {}

		return message;
	}
	private void nextStep() {
		currentStep++;
		// Integer division first: 1000/4 = 250, so steps 1 to 4 give 250, 500, 750 and 1000.
		currentMaxProgress = maxProgress/partialSteps*currentStep;
	}
	private int alreadyDone() {
		// Called after nextStep, so step 1 starts at 0 and step 3 starts at 500.
		return (maxProgress/partialSteps*(currentStep-1));
	}
	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		
		// Only news mode shows a dialog; splash mode reports through the progress bar alone.
		if (this.action == ACTIONS.DOWNLOAD_NEWS) {
			progressDialog = ProgressDialog.show(activity, 
										activity.getString(R.string.loading_title),
										activity.getString(R.string.loading_news));
			progressDialog.setOwnerActivity(activity);
		}
		
		// The start point for the minimum splash time checked in onPostExecute.
		splashStartTime = System.currentTimeMillis();

	}
	@Override
	protected String doInBackground(String... q) {

		InputStream in;
		String result;

		if (NetworkAndInternetHelper.isNetworkAvailable(activity)) {

			if (this.action == ACTIONS.DOWNLOAD_SPLASH) {

				Log.i(LOG_TAG, "DOWNLOAD_SPLASH");
				
				result = null;
				// Prepared before the loop, so that every feed's initData adds to the same
				// collection.
				NewsCollection.getInstance().prepare(activity);
				for (int j=0;j<partialSteps;j++) {
					
					this.nextStep();
					in = getInputStream(AppData.getUrlNews(j), postParams);
					// Reset on each pass, so the value returned is that of the last feed, or null
					// when that feed's stream could not be opened.
					result = null;
					if (in != null) {
						
						destinationFileName = AppData.getFileNews(j);						
						result = writeStream(in, false);
						Log.v(LOG_TAG, "writeStream result [" + AppData.getFileNews(j) + "]: " + result);
						if (result.equalsIgnoreCase(SUCCESS)) {
							// The file just written is read back from disk and parsed into the
							// collection.
							String newsList = FileSystem.readTextFile(null, destinationFullPath, destinationFileName);
							NewsCollection.getInstance().initData(newsList);
							
						}
						
					} else {

						Log.e(LOG_TAG, "getInputStream: returned null (news)");
					}

				}
				return result;

			} else if (this.action == ACTIONS.DOWNLOAD_NEWS) {
				
				Log.i(LOG_TAG, "DOWNLOAD_NEWS");
				in = getInputStream(downloadFromUrl, postParams);
				// No stream: nothing is written, so the file already there stays.
				result = (in != null) ? writeStream(in, false) : ERROR_NO_INTERNET;
				Log.v(LOG_TAG, "writeStream result (news): " + result);

				return result;

			} else {

				return null;

			}

		} else {

			Log.i(LOG_TAG, "read from cache");

			// One try surrounds the whole loop, so the first unreadable cache file stops loading
			// of the rest, and that failure is only logged.
			try{

				NewsCollection.getInstance().prepare(activity);
				for (int j=0;j<partialSteps;j++) {
					destinationFileName = AppData.getFileNews(j);
					String newsList = FileSystem.readTextFile(null, destinationFullPath, destinationFileName);
					NewsCollection.getInstance().initData(newsList);
				}
				Log.d(LOG_TAG, "Data loaded from cache successfully");

			} catch (Exception e) {
				Log.e(LOG_TAG, "Data loaded from cache failed");
			}

		}

		return null;

	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		Log.d(LOG_TAG, "onPostExecute: " + result);

		// In splash mode this loops until minimumStayTime has passed since onPreExecute, then
		// signals whichever activity started the task.
		if (this.action == ACTIONS.DOWNLOAD_SPLASH) {			
			
			//make sure we stay here for a few seconds, so the user can see the splash
			while ((System.currentTimeMillis()-splashStartTime)<minimumStayTime);

			//testing which activity to return, main or splash
			if (this.activity.getClass().getSimpleName().equalsIgnoreCase(AppData.ACTIVITY_SPLASH))
				((Splash)this.activity).getHandler().sendEmptyMessage(AppData.HANDLER_PRELOAD_COMPLETE);

			// The activity is matched by its simple class name against AppData constants. The
			// Splash one is cast to reach its handler; the main one is reached through
			// MainApp.newsList.
			if (this.activity.getClass().getSimpleName().equalsIgnoreCase(AppData.ACTIVITY_MAIN))
				MainApp.newsList.getHandler().sendEmptyMessage(AppData.HANDLER_PRELOAD_COMPLETE);

		} 

		// Splash mode never creates a dialog, and the failure that dismissing it then causes is
		// caught and ignored.
		try {
			
			progressDialog.dismiss();
			progressDialog = null;
		
		} catch (Exception e) {}
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// Values are on the 0–maxProgress scale that writeStream computes.
		if (progressBar!=null) progressBar.setProgress(values[0]);

	}
	
	public enum ACTIONS {
		DOWNLOAD_NEWS("downloadnews"),
		DOWNLOAD_SPLASH("downloadsplash");

	    private final String mValue;

	    ACTIONS(String value) {
	    	mValue = value;
	    }
	    
	    public String value() { 
	    	return mValue; 
	    }
	}

}
