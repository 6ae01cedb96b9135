/*
 * Provides a screen for writing a text message and sending it by SMS to one fixed number, which is
 * also shown on screen from a separate literal. The fragment handles clicks itself for send, reset
 * and three forward-navigation buttons, while the home, face and off footer buttons go to a
 * HeaderMenuListener built with the host activity. Sending trims the text first and rejects empty
 * input with a toast.
 */
package com.solbetro.luna;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class SMSActivity extends Fragment implements View.OnClickListener {
	
	private FrameLayout fl;
	
	private Button btnSendSMS;
	private Button btnSMSReset;

	private Button btnNextView1;
	private Button btnNextView2;
	private Button btnNextView3;
	
	//text view for writing sms
	private EditText tvSMSbody;
	
	private FragmentActivity fa;
	
    //footer menu - then use footer menu listener
    private ImageButton btnOff;
	private ImageButton btnHome;
	private ImageButton btnFace;
	
	private HeaderMenuListener headerMenu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	    // fa is the host activity and serves as the Context for the listener and the toasts; it is
	    // set only here, so onClick relies on onCreateView having run.
	    fa = super.getActivity();
	    //inflate layout with inflater passed from argument
	    fl = (FrameLayout) inflater.inflate(R.layout.sms, container, false);
	    
	  	btnSendSMS = (Button) fl.findViewById(R.id.btnSendSMS);
	  	btnSMSReset = (Button) fl.findViewById(R.id.btnSMSReset);
	  	
	  	tvSMSbody = (EditText) fl.findViewById(R.id.tvSMSbody);
	  	
	  	btnSendSMS.setOnClickListener(this);
	  	btnSMSReset.setOnClickListener(this);
	  
	  	
		//footer menu and footer menu listener
		headerMenu = new HeaderMenuListener(fa);

		btnHome = (ImageButton) fl.findViewById(R.id.btnHome);		btnHome.setOnClickListener(headerMenu);
	    btnFace = (ImageButton) fl.findViewById(R.id.btnFace);		btnFace.setOnClickListener(headerMenu);
	    btnOff = (ImageButton) fl.findViewById(R.id.btnOff);		btnOff.setOnClickListener(headerMenu);

	    btnNextView1 = (Button) fl.findViewById(R.id.btnNextView1);		btnNextView1.setOnClickListener(this);
	    btnNextView2 = (Button) fl.findViewById(R.id.btnNextView2);		btnNextView2.setOnClickListener(this);
	    btnNextView3 = (Button) fl.findViewById(R.id.btnNextView3);		btnNextView3.setOnClickListener(this);
	    
	    TextView tvSmsTextNumber = (TextView) fl.findViewById(R.id.tvSmsTextNumber);
	    // Must stay equal to the number passed to sendMultipartTextMessage, since the user sees
	    // this one while the message goes to that one.
	    tvSmsTextNumber.setText("+15555550100");
	  	
		return fl;	  
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.btnNextView1:
			// Same navigation as on the radio screen: one page right, scrolled smoothly.
			MainActivity.getVpMain().setCurrentItem(MainActivity.getVpMain().getCurrentItem()+1, true);
		break;
		
		case R.id.btnNextView2:
			HeaderMenuListener.navigateRight(2);
		break;
		
		case R.id.btnNextView3:
			HeaderMenuListener.navigateRight(3);
		break;
		
		case R.id.btnSendSMS:

			// Because of the trim, input made only of spaces or line breaks counts as empty and
			// gets the error toast.
			String smsText = tvSMSbody.getText().toString().trim();
			
			if(!smsText.equalsIgnoreCase("")){
			
				SmsManager sm = SmsManager.getDefault();
				// No sent or delivery intents are passed, so the toast below only confirms that
				// the message was handed to SmsManager, not that it arrived.
				// A text longer than one SMS is divided and sent in parts.
				sm.sendMultipartTextMessage("+15555550100", null, sm.divideMessage(smsText), null, null);			
				Toast.makeText(fa, fa.getString(R.string.sms_sent), Toast.LENGTH_SHORT).show();

			}else{
				Toast.makeText(fa, fa.getString(R.string.error_sms_empty), Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btnSMSReset:
			// Reset only clears the text box; a message already handed to SmsManager is not
			// affected.
			tvSMSbody.setText("");
			break;
		}
	}


}
