package com.solbetro.luna.utility;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solbetro.luna.MainActivity;

/**
 * Class used to post and cancel notification in the notification bar
 *
 */
public class NotificationData {

	/**
	 * A CharSequence that will appear in the status bar
	 */
	private String tickerText;
	
	/**
	 * The contentTitle of the notification
	 */
	private String contentTitle;
	
	/**
	 * The contentText of the notification
	 */
	private String contentText;
	
	/**
	 * The id of the notification
	 */
	private int notificationId;
	
	/**
	 * Icon for the notification
	 */
	private int iconId;
	
	
	/**
	 * Instantiates a new notification.
	 *
	 * @param tickerText the ticker text
	 * @param contentTitle the content title
	 * @param contentText the content text
	 * @param notificationId the notification id
	 * @param iconId the icon's drawable id
	 */
	public NotificationData(String tickerText, String contentTitle, String contentText, int notificationId, int iconId)
	{
		this.tickerText = tickerText;
		this.contentTitle = contentTitle;
		this.contentText = contentText;
		this.notificationId = notificationId;
		this.iconId = iconId;
	}
	
	
	/**
	 * Gets the content text.
	 *
	 * @return the contentText
	 */
	public String getContentText() {
		return contentText;
	}

	/**
	 * Sets the content text.
	 *
	 * @param contentText the contentText to set
	 */
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	/**
	 * Gets the content title.
	 *
	 * @return the contentTitle
	 */
	public String getContentTitle() {
		return contentTitle;
	}

	/**
	 * Sets the content title.
	 *
	 * @param contentTitle the contentTitle to set
	 */
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	/**
	 * Gets the ticker text.
	 *
	 * @return the tickerText
	 */
	public String getTickerText() {
		return tickerText;
	}

	/**
	 * Sets the ticker text.
	 *
	 * @param tickerText the tickerText to set
	 */
	public void setTickerText(String tickerText) {
		this.tickerText = tickerText;
	}

	/**
	 * Gets the icon id.
	 *
	 * @return the iconId
	 */
	public int getIconId() {
		return iconId;
	}

	/**
	 * Sets the icon id.
	 *
	 * @param iconId the iconId to set
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	
	/**
	 * Gets the notification id.
	 *
	 * @return the notificationId
	 */
	public int getNotificationId() {
		return notificationId;
	}

	/**
	 * Sets the notification id.
	 *
	 * @param notificationId the notificationId to set
	 */
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	
	/**
	 * Shows the notification in the status bar.
	 *
	 * @param context the context
	 */
	public void showNotification(Activity context)
	{
		//using NotificationData we can set the ticker text, the content text
		//and the content title of the notification
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//NotificationManager.notify expects a Notification object,
		//so next we create one from the stored data
		long when = System.currentTimeMillis();
		
		//Create the notification to be notified
		Notification notification = new Notification(iconId, tickerText, when);
		// Ongoing notifications cannot be swiped away by the user; they stay until
		// cancelNotification is called with the same id.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// With the launcher action and category, CLEAR_TOP plus SINGLE_TOP brings an existing
		// MainActivity to the front instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0 mean a matching PendingIntent that already exists is reused,
		// not replaced.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		
		//initialize the Notification, using the configurations above
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Posting again with the same id replaces the earlier notification rather than adding a
		// second one.
		mNotificationManager.notify(notificationId, notification);
	}
	
	
	/**
	 * Cancels posted notification.
	 *
	 * @param act the activity
	 */
	public void cancelNotification(Activity act)
	{
		NotificationManager mNotificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only removes a notification posted under the current notificationId; changing the id
		// after posting leaves the old one shown.
		mNotificationManager.cancel(notificationId);
	}
}
