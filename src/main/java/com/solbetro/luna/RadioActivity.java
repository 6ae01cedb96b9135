/*
 * Shows the radio screen: it inflates the radio layout, lets the user pick one of three stations,
 * start or stop playback and set the music volume, and keeps the buttons, station image and status
 * line in step with the player. Views and the handler sit in static fields so that static methods
 * such as refreshViews, onPlayerStartView and onPlayerStopView can be called without a fragment
 * instance, which means they work only after onCreateView has assigned those fields. Player events
 * arrive as messages to RadioActivityHandler, handed out by getHandler, which switches the view
 * between playing and stopped and retries a stream that failed to prepare.
 */
package com.solbetro.luna;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solbetro.luna.model.RadioState;
import com.solbetro.luna.radio.Volume;
import com.solbetro.luna.utility.AppData;
import com.solbetro.luna.utility.DialogHelper;
import com.solbetro.luna.utility.NetworkAndInternetHelper;

public class RadioActivity extends Fragment {
	
	private FrameLayout fl;
	
	/**
	 * Static so the static view-update methods can reach them; each onCreateView replaces them
	 * with the views of the newest inflated layout.
	 */
	private static Button btnPlay;
	private static Button btnStop;
	private static Button btnLuna;
	private static Button btnKiss;
	private static Button btnMax;

	private Button btnNextView1;
	private Button btnNextView2;
	private Button btnNextView3;
	
	private static ProgressBar pbStream;
	private static SeekBar sbVolume;
	private static ImageView ivRadioImage;
	
	private static MainApp app;
	
	//footer menu - then use footer menu listener
    private ImageButton btnFace;
    private ImageButton btnOff;

	private FragmentActivity fa;
	
	private HeaderMenuListener headerMenu;
	
	private static LinearLayout llGreenLine;
	
	/**
	 * Static so getHandler can return it without an instance; a new handler replaces it on every
	 * onCreateView.
	 */
	private static RadioActivityHandler handler;
	
	private static AlertDialog adNoInternet;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	  // Created before the views are built; a Handler made with no arguments posts to the looper
	  // of the thread running onCreateView.
	  handler = new RadioActivityHandler(); 

	  app = MainApp.getInstance();
	  
	  fa = super.getActivity();
	    // attachToRoot is false because the fragment framework adds the returned view to the
	    // container itself.
	    fl = (FrameLayout) inflater.inflate(R.layout.radio, container, false);
	    
	  	View.OnClickListener clickListener = new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btnNextView1:
					// Moves the pager one page to the right with a smooth scroll.
					MainActivity.getVpMain().setCurrentItem(MainActivity.getVpMain().getCurrentItem()+1, true);
				break;
				
				case R.id.btnNextView2:
					HeaderMenuListener.navigateRight(2);
				break;
				
				case R.id.btnNextView3:
					HeaderMenuListener.navigateRight(3);
				break;

				case R.id.btnLuna:
					// Each station button looks its station up by the name from AppData.RADIOS,
					// makes it current and starts the player; the pressed highlight is redrawn
					// only by refreshViews, not here.
					app.setCurrentRadioStation(app.getRadios().getRadioByName(AppData.RADIOS.LUNA.value()));
					MainActivity.startPlayer();
				break;
				
				case R.id.btnKiss:
					app.setCurrentRadioStation(app.getRadios().getRadioByName(AppData.RADIOS.KISS.value()));
					MainActivity.startPlayer();
				break;
				
				case R.id.btnMax:
					app.setCurrentRadioStation(app.getRadios().getRadioByName(AppData.RADIOS.MAX.value()));
					MainActivity.startPlayer();
				break;				
				
				case R.id.btnPlay:
					doPlayButtonAction();
				break;
				
				case R.id.btnStop:
					doStopButtonAction();
					break;
					
				}
			}
		};

	    pbStream = (ProgressBar) fl.findViewById(R.id.pbStream); 	
	    btnPlay = (Button) fl.findViewById(R.id.btnPlay); 							btnPlay.setOnClickListener(clickListener);
	    btnStop = (Button) fl.findViewById(R.id.btnStop); 							btnStop.setOnClickListener(clickListener);
	    btnLuna = (Button) fl.findViewById(R.id.btnLuna); 							btnLuna.setOnClickListener(clickListener);
	    btnKiss = (Button) fl.findViewById(R.id.btnKiss); 							btnKiss.setOnClickListener(clickListener);
	    btnMax = (Button) fl.findViewById(R.id.btnMax); 							btnMax.setOnClickListener(clickListener);
	    btnNextView1 = (Button) fl.findViewById(R.id.btnNextView1);				btnNextView1.setOnClickListener(clickListener);
	    btnNextView2 = (Button) fl.findViewById(R.id.btnNextView2);				btnNextView2.setOnClickListener(clickListener);
	    btnNextView3 = (Button) fl.findViewById(R.id.btnNextView3);				btnNextView3.setOnClickListener(clickListener);
	    
	    
	    llGreenLine = (LinearLayout) fl.findViewById(R.id.llGreenLine); 
	  
   	    sbVolume = (SeekBar) fl.findViewById(R.id.sbVolume);
   	    int maxVolume = MainActivity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

   	    // The seek bar's maximum is the stream maximum converted by
   	    // Volume.getSBValueByStreamVolume, and its start position is the current stream volume
   	    // converted the same way, so progress and stream volume share one scale.
   	    sbVolume.setMax(Volume.getSBValueByStreamVolume(maxVolume));
   	    
   	    int currentVolume = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
   	    sbVolume.setProgress(Volume.getSBValueByStreamVolume(currentVolume));
   	    
   	    sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Runs for user drags and for setProgress calls alike, since fromUser is not checked,
			// so every progress change is converted back through
			// Volume.getStreamVolumeBySBProgress and written to the music stream.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				//change sound volume
				int currentSBVolume = Volume.getStreamVolumeBySBProgress(sbVolume.getProgress());
				//flag = 0: don't show the device's volume slider
				MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentSBVolume, 0);
				
			}
		});
   	    
   	    
   	    RadioState.getInstance();
   	    
   	    ivRadioImage = (ImageView) fl.findViewById(R.id.ivRadioImage);
   	    // Needs MainApp to hold a current station already at this point.
   	    ivRadioImage.setImageResource(MainApp.getInstance().getCurrentRadioStation().getDrawableId());
   	    
   	    //header listener
		headerMenu = new HeaderMenuListener(fa);
    
	    //footer menu and footer menu listener
	    btnFace = (ImageButton) fl.findViewById(R.id.btnFace);
	    btnFace.setOnClickListener(headerMenu);
	    btnOff = (ImageButton) fl.findViewById(R.id.btnOff);
	    btnOff.setOnClickListener(headerMenu);
	          
	    // Checks connectivity once, each time the view is created.
	    checkNet();
	    
	    refreshViews();
	    
		// The screen opens with the red status line; onPlayerStartView turns it green and
		// onPlayerStopView turns it red again.
		llGreenLine.setBackgroundResource(R.drawable.bg_red_line);
	    
		return fl;	  
	}
	
	private void doPlayButtonAction() {
		MainActivity.startPlayer();
	}

	/**
	 * Updates the view to the stopped state right away, in the same click.
	 */
	private void doStopButtonAction(){
		MainActivity.stopPlayer();
		onPlayerStopView();
	}
	
	/**
	 * Redraws the station image, then gives each of the three station buttons its pressed drawable
	 * when its station name matches the current one ignoring case, and its normal drawable
	 * otherwise; if the current name matches none of the three, all three show normal.
	 */
	public static void refreshViews(){
		ivRadioImage.setImageResource(MainApp.getInstance().getCurrentRadioStation().getDrawableId());

		String currentStationName = MainApp.getInstance().getCurrentRadioStation().getName();

		//If Luna is a current radio station set the drawable pressed state
		if (AppData.RADIOS.LUNA.value().equalsIgnoreCase(currentStationName)){
			btnLuna.setBackgroundResource(app.getRadios().getRadioByName(AppData.RADIOS.LUNA.value()).getRadioButtonPressed());
		}else{
			btnLuna.setBackgroundResource(app.getRadios().getRadioByName(AppData.RADIOS.LUNA.value()).getRadioButton());
		}

		//If Kiss is a current radio station set the drawable pressed state
		if (AppData.RADIOS.KISS.value().equalsIgnoreCase(currentStationName)){
			btnKiss.setBackgroundResource(app.getRadios().getRadioByName(AppData.RADIOS.KISS.value()).getRadioButtonPressed());
		}else{
			btnKiss.setBackgroundResource(app.getRadios().getRadioByName(AppData.RADIOS.KISS.value()).getRadioButton());
		}

		//If Max is a current radio station set the drawable pressed state
		if (AppData.RADIOS.MAX.value().equalsIgnoreCase(currentStationName)){
			btnMax.setBackgroundResource(app.getRadios().getRadioByName(AppData.RADIOS.MAX.value()).getRadioButtonPressed());
		}else{
			btnMax.setBackgroundResource(app.getRadios().getRadioByName(AppData.RADIOS.MAX.value()).getRadioButton());
		}

	}	
	
	/**
	 * Any exception from stopping the player is caught and shown as a long toast with its class
	 * name and message.
	 */
	public void stopMyPlayService(){
		
		try{
			MainActivity.stopPlayer();
		}catch (Exception e){
			Toast.makeText(fa, e.getClass().getName()+" "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * On a network that is not Wi-Fi it shows the no-internet notice with false, with no network
     * at all it shows it with true, and on Wi-Fi it shows nothing.
     */
    private void checkNet(){
    	    	
    	//check if there is connection
    	if (NetworkAndInternetHelper.isNetworkAvailable(fa)){
        	if (!NetworkAndInternetHelper.isWiFiConnected(fa)){				//don't show dialog for wifi networks
        		DialogHelper.showAlertDialogNotificationNoInternet			
        		(fa, adNoInternet, "", false);
        	}
    	}
    	else{																		//no connection on the phone level
    		DialogHelper.showAlertDialogNotificationNoInternet
   			(fa, adNoInternet, "", true);
    	}
    }

    //GET & SET HANDLER
    public static RadioActivityHandler getHandler() {
    	return handler;
	}

    public void setHandler(RadioActivityHandler handler) {
		RadioActivity.handler = handler;
	}
    
    /**
     * Steps the music stream by one: 0 lowers and 1 raises, so a current volume of 7 becomes 6 or
     * 8; any other value leaves newVolume at 0, which sets the stream to 0.
     */
    static void podesiVolumeISeekBar(Integer volumeUpDown){
    	int newVolume = 0;
    	int currentVolume = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	
    	switch (volumeUpDown) {
		case 0:
				newVolume = currentVolume - 1;

		break;
		
		case 1:
			Log.v("luna", "Smanjujem zvuk preko tastera");
			newVolume = currentVolume + 1;
		break;

		}
    	Log.v("luna", "newVolume: "+newVolume);
		MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
		
	   	// Setting the progress here also fires onProgressChanged, which writes the converted
	   	// progress back to the stream.
	   	sbVolume.setProgress(Volume.getSBValueByStreamVolume(newVolume));
    }
	
	/**
	 * Shows Stop in place of Play and makes the progress bar visible; the bar stays until
	 * onStreamPrepared or onPlayerStopView hides it.
	 */
	public static void onPlayerStartView(){
		
		llGreenLine.setBackgroundResource(R.drawable.bg_green_line);
		
		// set buttons visibility
		btnPlay.setVisibility(View.GONE);
		btnStop.setVisibility(View.VISIBLE);
		pbStream.setVisibility(View.VISIBLE);
		
		refreshViews();
	}
	
	public static void onPlayerStopView(){
		llGreenLine.setBackgroundResource(R.drawable.bg_red_line);
		btnStop.setVisibility(View.GONE);
		btnPlay.setVisibility(View.VISIBLE);
		
		pbStream.setVisibility(View.GONE);
		
		refreshViews();
	}
	
	public static void onStreamPrepared(){
		pbStream.setVisibility(View.GONE);
	}
	
	public FragmentActivity getMyActivity(){
		return fa;
	}
	
	/**
	 * Inner class, so its toasts can use the fragment's fa; each message code is tested in its own
	 * if, and only the branch matching msg.what runs.
	 */
	public class RadioActivityHandler extends Handler{
	    	
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == AppData.HANDLER_STREAM_PREPARED){
					
					// Order matters: the start view shows the progress bar, then onStreamPrepared
					// hides it, so a prepared stream ends in the playing layout with no spinner.
					onPlayerStartView();
					onStreamPrepared();

				}
				if (msg.what == AppData.HANDLER_PLAYER_STOP){
					
					onPlayerStopView();
				}
				
				if (msg.what == AppData.HANDLER_PLAYER_START){

					onPlayerStartView();

				}
				// Refreshes the static app reference before the retry count is read.
				app = MainApp.getInstance();
				if (msg.what == AppData.HANDLER_STREAM_FAILED_TO_PREPARE){
					// Counts failures: on the 1st a short toast appears and play is retried, the
					// 2nd to 5th retry silently, and the 6th shows the long toast, stops and
					// resets the count.
					app.setRetries(app.getRetries()+1);
					if (app.getRetries()<=5){
						if(app.getRetries()==1){
							Toast.makeText(fa, R.string.toast_stream_failed_to_prepare, Toast.LENGTH_SHORT).show();
						}
						doPlayButtonAction();
					}else{
						Toast.makeText(fa, R.string.toast_stream_failed_to_prepare_try_later, Toast.LENGTH_LONG).show();
						doStopButtonAction();
						MainApp.getInstance().setRetries(0);
					}
				}
				// Only logged; the view does not change.
				if (msg.what == AppData.HANDLER_RADIO_PLAY_NO_CHECK){
					Log.v("luna", "HANDLER_RADIO_PLAY_NO_CHECK receive");
				}
			}
	    	

	    
	 }

}
