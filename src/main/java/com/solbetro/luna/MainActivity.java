/*
 * Hosts the app's four swipeable pages and owns the single radio player, which every page reaches
 * through static members. onCreate registers the activity in MainApp, builds the pager, shows the
 * disclaimer until it has been accepted, and creates the player callback. startPlayer and
 * stopPlayer then create and tear down one MyMultiPlayer at a time. The callback keeps MainApp's
 * radio-playing flag in step with the stream and forwards each change as a message to
 * RadioActivity's handler. A back press needs confirming, and the volume keys are routed to
 * RadioActivity instead of the system.
 */
package com.solbetro.luna;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.solbetro.luna.adapter.MainPagerAdapter;
import com.solbetro.luna.radio.MyMultiPlayer;
import com.solbetro.luna.utility.AppData;
import com.solbetro.luna.utility.DialogHelper;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	/**
	 * Static so other classes can post to it through getHandler. Each onCreate replaces it with a
	 * handler bound to the new activity instance.
	 */
	private static MainActivityHandler handler;
	
	
	/**
	 * Static so HeaderMenuListener and NewsList can change pages without a reference to this
	 * activity. It is assigned in initialisePaging.
	 */
	private static ViewPager vpMain;
	private PagerAdapter pagerAdapter;
	private MainApp app = null;
	public static AudioManager audioManager = null;

	/**
	 * Set by the first back press and cleared in onResume, so a second press exits only if the
	 * activity has stayed in the foreground since the first.
	 */
	private boolean backExit = false;
	
	private AlertDialog adDisclaimer;
	private AlertDialog adAbout;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.main_pager);
		MainApp.mainActivity = this;
    	
    	audioManager = (AudioManager)getSystemService(AUDIO_SERVICE); 
    	
    	handler = new MainActivityHandler(); 
    	
		app = MainApp.getInstance();
		// The flag starts false on each creation. Only the player callback below sets it to true.
		app.setRadioPlaying(false);
		initialisePaging();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		// Falls back to NO when nothing is stored, so the disclaimer appears on first launch and
		// on every launch until the handler stores YES. The comparison ignores case.
		String disclaimer = sp.getString(AppData.DISCLAIMER.ACCEPTED.value(), AppData.DISCLAIMER.NO.value());
		if(!disclaimer.equalsIgnoreCase(AppData.DISCLAIMER.YES.value()))
			DialogHelper.showAlertDialogDisclaimer(this, adDisclaimer);

		app.setRetries(0);
		
		// playerCallback is assigned only here, so startPlayer must not run before the first onCreate.
		playerCallback = new PlayerCallback()
        {
            public void playerStarted() 
            {
                Log.v(LOG_TAG, "playerStarted()");

                // The flag is set before the message is posted, so RadioActivity's handler sees
                // the new state when it runs.
                MainApp.getInstance().setRadioPlaying(true); // GLOBAL
                
                RadioActivity.getHandler().sendEmptyMessage(AppData.HANDLER_PLAYER_START);
                
            }

            public void playerException(Throwable t) {
                Log.e(LOG_TAG,"MainActivity :: playerException(): "+t.toString());
                
                // Stops only when the flag says playback had begun. An exception before that
                // leaves the player object in place until the next startPlayer or stopPlayer call.
                if(MainApp.getInstance().isRadioPlaying())
                	stopPlayer();
                
            }

            public void playerMetadata(String key, String value) {
            }

            /**
             * This is called when audio chunk was fed to audio player.
             * @param isPlaying         true if audio playback has already started
             * @param audioBufferSizeMs audio buffer size in milliseconds
             * @param audioBufferCapacityMs audio buffer capacity in milliseconds
             */
            public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) { 
            	// Acts only on the first feed after playback begins, because once the flag is true
            	// later feeds do nothing. If playerStarted has already set the flag, no
            	// STREAM_PREPARED message is sent.
            	if(isPlaying && !MainApp.getInstance().isRadioPlaying())
            	{
                	Log.v(LOG_TAG,"MainActivity :: playerPCMFeedBuffer(): STREAM PREPARED");
                	MainApp.getInstance().setRadioPlaying(isPlaying); // GLOBAL
                      
                	 RadioActivity.getHandler().sendEmptyMessage(AppData.HANDLER_STREAM_PREPARED);
                	 
            	}
            	
            }

            public void playerStopped(int perf) { 
                Log.v(LOG_TAG,"playerStopped()");
                MainApp.getInstance().setRadioPlaying(false); // GLOBAL
                
                RadioActivity.getHandler().sendEmptyMessage(AppData.HANDLER_PLAYER_STOP);
            }

        };
		
	} // onCreate
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		this.backExit = false;
	}




	@Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	    Log.d(LOG_TAG, "MainActivity :: onDestroy");
	
	    // Destroying the activity stops the stream, so playback does not continue after the main
	    // screen is gone.
	    stopPlayer();
	}
	
	
	/* RADIO */
	private final static String LOG_TAG="luna";
    private static PlayerCallback playerCallback;
    /**
     * At most one player exists at a time, and null means stopped.
     */
    private static MyMultiPlayer multiPlayer;
    
    public static void startPlayer() 
    {
    	// stopPlayer nulls the field, so the check below normally passes. It fails only if stop
    	// threw, which leaves the old player in place; the method then logs an error instead of
    	// starting a second player.
    	stopPlayer(); // only one is allowed
    	
    	if(multiPlayer == null)
    	{
            multiPlayer = new MyMultiPlayer(playerCallback, AppData.MP_AUDIO_BUFFER, AppData.MP_DECODE_BUFFER);
            Log.d(LOG_TAG, "multiPlayer start(): "+MainApp.getInstance().getCurrentRadioStation().getURL_STREAM());
            // The playing flag is not set here. It is set later through playerCallback.
            multiPlayer.playAsync(MainApp.getInstance().getCurrentRadioStation().getURL_STREAM());
            Log.d(LOG_TAG, ">>> playAsync");
            
            // RadioActivity's view is updated at once, before the asynchronous start reports back
            // through the callback.
            RadioActivity.onPlayerStartView();
    	}
    	else
    		Log.e(LOG_TAG,"MainActivity: error: multiPlayer still alive");
    } 

    public static void stopPlayer() 
    {
	    try 
	    {
	        if (multiPlayer!=null) 
	        {
	            multiPlayer.stop();
	            // The field is cleared only after stop returns, so an exception from stop leaves
	            // the old player referenced.
	            multiPlayer=null;
	        } 
	    } 
	    catch(Exception e) 
	    {
	            Log.e(LOG_TAG,"MainActivity :: multiPlayer stop failed: "+e.getMessage());
	    }
    }
    
	
    /*
     * INITIALISATION 
     */
    
    private void initialisePaging()
    {
        // The order fixes the page indices: 0 radio, 1 news, 2 SMS, 3 photo. The next-view buttons
        // step through them in that order.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(Fragment.instantiate(this, RadioActivity.class.getName()));
        fragments.add(Fragment.instantiate(this, NewsList.class.getName()));
        fragments.add(Fragment.instantiate(this, SMSActivity.class.getName()));
        fragments.add(Fragment.instantiate(this, PhotoActivity.class.getName()));
        pagerAdapter = new MainPagerAdapter(super.getSupportFragmentManager(), fragments);
        vpMain = (ViewPager)super.findViewById(R.id.vpMain);
        vpMain.setAdapter(pagerAdapter);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled = false; 
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// The first press only shows the toast and arms backExit; the second press finishes
    		// the activity.
    		if(!this.backExit)
    		{
    			Toast.makeText(this, getString(R.string.confirm_exit_text), Toast.LENGTH_SHORT).show();
    			this.backExit = true;
    		}
    		else
    		{
    			finish();
    		}
    		
    		handled = true;
    	}
    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
    	{
    		// Volume up passes 1 and volume down passes 0. Returning true consumes the key, so the
    		// system does not also change the volume.
    		RadioActivity.podesiVolumeISeekBar(1);
    		Log.v(LOG_TAG, "Pojacavam zvuk preko tastera");
    		handled = true;
    	}
    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
    	{
    		RadioActivity.podesiVolumeISeekBar(0);
    		Log.v(LOG_TAG, "Smanjujem zvuk preko tastera");
    		handled = true;
    	}
    	else
    	{
    		handled = super.onKeyDown(keyCode, event);
    	}
    	
    	return handled;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    }


	public static MultiPlayer getMp() {
		return multiPlayer;
	}


	public static ViewPager getVpMain() {
		return vpMain;
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    
	    return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId())
	    {
	        case R.id.menuShare:
	        	DialogHelper.ShareApplication(MainActivity.this);
	            break;
	        case R.id.menuRate:
	        	// Opens the rate URI from resources in any app that can view it.
	        	Intent intent = new Intent(Intent.ACTION_VIEW);
	        	intent.setData(Uri.parse(MainActivity.this.getString(R.string.rate_uri)));
				startActivity(intent);
				break;
	        case R.id.menuAbout:
	        	DialogHelper.showAlertDialogAbout(this, adAbout);
	            break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    
	    return true;
	}
	

	/* -------------------------------------------------------- */
	/*                         HANDLER ASYNC                    */
	/* -------------------------------------------------------- */
	
	public static MainActivityHandler getHandler() {
		return handler;
	}

	public void setHandler(MainActivityHandler handler) {
		MainActivity.handler = handler;
	}

	public class MainActivityHandler extends Handler 
	{
		
		public void handleMessage(Message message)
		{
			// Storing YES under the ACCEPTED key is what stops onCreate from showing the
			// disclaimer on later launches. commit writes synchronously.
			if(message.what == AppData.HANDLER_DISCLAIMER_ACCEPTED)
			{
				Log.d(LOG_TAG, "HANDLER_DISCLAIMER_ACCEPTED");
				
		        // save
		        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		        SharedPreferences.Editor edit = sp.edit();
		        edit.putString(AppData.DISCLAIMER.ACCEPTED.value(), AppData.DISCLAIMER.YES.value());
		        edit.commit();

			}
		}
		
	} // MainActivityHandler

}
