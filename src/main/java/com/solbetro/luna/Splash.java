package com.solbetro.luna;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;

import com.solbetro.luna.utility.ATHttpHelper;
import com.solbetro.luna.utility.ATLoading;
import com.solbetro.luna.utility.AppData;
import com.solbetro.luna.utility.DisplayHelper;

public class Splash extends Activity {

	/**
	 * In milliseconds. The progress loop, and with it the switch to MainActivity, waits at least
	 * this long.
	 */
	private int minimumStayTime = 3000;		//Minimum time this Activity should remain active	
	
	private long splashStartTime;			//Used to calculate percentages
	private long splashElapsedTime;			//Used to calculate percentages
	
	//handler for progress and pre load listener
	private SplashHandler handler;
	
	//progress bar reference
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		//remember better runtime stamp, right away
		splashStartTime = System.currentTimeMillis();
		DisplayHelper.logScreenProperties(this);
		
		handler = new SplashHandler();
		progressBar = (ProgressBar) findViewById(R.id.pbLoading);
		
		MainApp.activityHelper = this;

		PreLoad preLoad = new PreLoad();
		preLoad.execute();
  		
	}
	
	private void loadData(){

		//download start splash
		ATHttpHelper aTHttpHelper = new ATHttpHelper(ATHttpHelper.ACTIONS.DOWNLOAD_SPLASH,this,null, "", "");
  		aTHttpHelper.execute();

		//show progress bar
  		ATLoading atl = new ATLoading(progressBar);
  		atl.execute();
		
		
	}

	//GET AND SET HANDLER
	public SplashHandler getHandler() {
		return handler;
	}

	public void setHandler(SplashHandler handler) {
		this.handler = handler;
	}
	
	
	//CLASS SPLASH HANDLER
	public class SplashHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AppData.HANDLER_PRELOAD_COMPLETE){
				Log.d("luna", "HANDLER_PRELOAD_COMPLETE");
				
				Intent intent = new Intent(Splash.this, MainActivity.class);
				//clear top, single top. Intent flags
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();		
			}

		}
		
	}
	
	private class PreLoad extends AsyncTask<Void, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Assign the progress bar reference
			progressBar = (ProgressBar) findViewById(R.id.pbLoading); 		
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			splashElapsedTime = 0;	//Starts at 0 sec
			
			//Loop until the minimum stay time has elapsed
      	  	while (splashElapsedTime < minimumStayTime) {
      	  	
      	  	splashElapsedTime = System.currentTimeMillis() - splashStartTime;
			// Long arithmetic, truncated before the cast: 1500 ms gives 150000 / 3000 = 50. The
			// last value can go past 100, for example 3030 ms gives 101.
			int currentProgress = (int) (splashElapsedTime * 100 / minimumStayTime);
      	  	
      	  	publishProgress(currentProgress);
      	  	
			}
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressBar.setProgress(progress[0]);		//This is where the progress bar changes are made and displayed
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread once the minimum time has passed. Message 1001 makes the
			// handler open MainActivity.
			handler.sendEmptyMessage(AppData.HANDLER_PRELOAD_COMPLETE);
		}
  	 
	}
	
}
