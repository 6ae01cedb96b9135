package com.solbetro.luna;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solbetro.luna.utility.AppData;

public class HeaderMenuListener implements View.OnClickListener {

	private Activity activity = null;
	
	/*
	 * CONSTRUCTOR
	 */
	
	public HeaderMenuListener(Activity activity)
	{
		this.activity = activity;
	}
	
	/*
	 * NAVIGATION
	 */
	
	public static void navigateRight(int numberOfClicks)
	{
		// Each step moves one page from wherever the pager now is, so 3 clicks from page 0 land on
		// page 3. ViewPager stops at its last page, so extra steps there have no effect.
		for (int i=0; i<numberOfClicks; i++)
		{
			MainActivity.getVpMain().setCurrentItem(MainActivity.getVpMain().getCurrentItem() + 1, true); // show next
		}
	}
	
	/*
	 * ON CLICK GLOBAL
	 */

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			
			
			case R.id.btnFace:
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("http://www.facebook.com/exampleradiostation"));
		        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.facebook_choose)));
				break;
			
			
			// When pressed on any screen other than MainActivity, that screen and MainActivity
			// (held in MainApp.mainActivity) are both finished, so the app closes from anywhere.
			case R.id.btnOff:
				
				// close all
				
				if(!activity.getClass().getSimpleName().equalsIgnoreCase(AppData.ACTIVITY_MAIN))
					MainApp.mainActivity.finish();
				
				activity.finish(); 
				
				break;
			
			
		}
	} // onClick(method)
	
	

	
} // class
