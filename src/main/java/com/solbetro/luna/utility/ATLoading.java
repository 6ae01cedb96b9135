/*
 * Moves a progress bar from 1 to 100 over about two seconds: there are 100 steps, each waiting 20
 * ms before publishing.
 */
package com.solbetro.luna.utility;

import android.os.AsyncTask;
import android.widget.ProgressBar;

public class ATLoading extends AsyncTask<String, Integer, Boolean> {

	private ProgressBar progressBar;

	public ATLoading(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override 
	protected Boolean doInBackground(String... q) {
	    try {
	       // wait() needs the task's own monitor, so the loop runs inside synchronized(this).
	       synchronized (this) {
	            int counter = 0;
	            // The counter is raised before each publish, so the values sent run from 1 to 100.
	            while (counter <= 99) {
		            counter++;
		            wait(20);
			        publishProgress(counter);
	            }
	       }
	    }
	    catch (InterruptedException e) {
	    }
	    // An interrupt ends the loop early, and true is still returned.
	    return true;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		super.onPostExecute(success);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		if (progressBar!=null) progressBar.setProgress(values[0]);

	}

}
