/*
 * Holds process-wide state shared by all screens: the radio stations, the one currently selected,
 * whether a stream is playing, a retry count and two date formats. The constructor builds three
 * stations and picks the LUNA one as the default. onCreate stores the system-created instance so
 * that getInstance returns it. Screens also leave static references to the main activity and the
 * news list here.
 */
package com.solbetro.luna;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.solbetro.luna.model.RadioStation;
import com.solbetro.luna.model.RadioStationCollection;
import com.solbetro.luna.utility.AppData;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MainApp extends Application {
	
	/**
	 * Set in onCreate. getInstance creates an instance itself only while this is still null.
	 */
	private static MainApp application = null;

	public static Activity activityHelper = null; 
	
	public static FragmentActivity mainActivity = null;
	
	public static NewsList newsList = null;
	
	// link the user is following
	public String linkToFollow = "";
	
	public boolean noConnectionAtAll = false;
	
	private RadioStation currentRadioStation;
	private RadioStationCollection radios;
	/**
	 * Written by MainActivity's player callback and read before stopping on a player error. Every
	 * write is logged.
	 */
	private boolean radioPlaying;
	
	private int retries;
	
	/**
	 * Both formats use the same pattern (day, month and four-digit year, separated by a dot and a
	 * space) and the same Belgrade zone.
	 */
	public SimpleDateFormat sdfDisplay, sdfLoad;
	
	public MainApp()
	{
		this.radios = new RadioStationCollection();
		
		RadioStation rs = new RadioStation(AppData.RADIOS.LUNA.value(), "http://radio-stream.example:8060/", R.drawable.radio_luna, 
				R.drawable.radio_btn_luna, R.drawable.radio_btn_luna_h);
		this.radios.getRadios().add(rs);
		
		rs = new RadioStation(AppData.RADIOS.KISS.value(), "http://radio-stream.example:8070/", R.drawable.radio_kiss, 
				R.drawable.radio_btn_kiss, R.drawable.radio_btn_kiss_h);
		this.radios.getRadios().add(rs);
		
		rs = new RadioStation(AppData.RADIOS.MAX.value(), "http://203.0.113.10:8000/radio", R.drawable.radio_max, 
				R.drawable.radio_btn_max, R.drawable.radio_btn_max_h);
		this.radios.getRadios().add(rs);
		
		
		// DATE OBJ
		this.sdfDisplay = new SimpleDateFormat();
		// Belgrade's time zone, with its daylight-saving rule (+1 h, +2 h in summer).
		this.sdfDisplay.setTimeZone(TimeZone.getTimeZone("Europe/Belgrade"));
		this.sdfDisplay.applyPattern("dd. MM. yyyy");
		
		this.sdfLoad = new SimpleDateFormat();
		this.sdfLoad.setTimeZone(TimeZone.getTimeZone("Europe/Belgrade"));
		this.sdfLoad.applyPattern("dd. MM. yyyy");
		
		
		// default station
		
		this.setCurrentRadioStation(this.radios.getRadioByName(AppData.RADIOS.LUNA.value()));
	} 
	
	public void onCreate()
	{
		super.onCreate();
		application = this;
	}
	
	public static synchronized MainApp getInstance()
	{
		// If called before onCreate, this builds a separate instance, which onCreate then replaces.
		if(application == null)
		{
			application = new MainApp();
		}
		
		return application;
	}


	public RadioStation getCurrentRadioStation() {
		return currentRadioStation;
	}


	/**
	 * Final because the constructor calls it, and an overridable method called from a constructor
	 * could run on a half-built subclass.
	 */
	public final void setCurrentRadioStation(RadioStation currentRadioStation) {
		this.currentRadioStation = currentRadioStation;
	}


	public RadioStationCollection getRadios() {
		return radios;
	}


	public void setRadios(RadioStationCollection radios) {
		this.radios = radios;
	}


	public boolean isRadioPlaying() {
		return radioPlaying;
	}


	public void setRadioPlaying(boolean radioPlaying) {
		this.radioPlaying = radioPlaying;
		
		Log.d("luna","setRadioPlaying: "+radioPlaying);
	}


	public int getRetries() {
		return retries;
	}


	/**
	 * MainActivity resets this to 0 on each onCreate.
	 */
	public void setRetries(int retries) {
		this.retries = retries;
		
		Log.d("luna","setRetries: "+retries);
	}

}
