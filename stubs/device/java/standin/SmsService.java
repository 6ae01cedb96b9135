/*
 * Stand-in for the phone's SMS service ("isms"), which a device with telephony has and Robolectric
 * lacks: SmsManager.divideMessage asks it for the subscription. Every call takes ISms's default
 * answer; the sending itself stays Robolectric's SmsManager.
 */
package standin;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;

public class SmsService extends ISms.Default {

	private final Binder binder = new Binder();

	private SmsService() {
		binder.attachInterface(this, ISms.class.getName());
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	/** Registers the service as "isms", as the device does. */
	public static void install() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new SmsService());
	}
}
