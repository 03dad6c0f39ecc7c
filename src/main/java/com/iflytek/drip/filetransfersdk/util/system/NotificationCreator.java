/*
 * Turns a launcher Intent and a delete Intent into PendingIntents and hands them to
 * buildNotification, which subclasses override to use Notification.Builder. createNotification
 * delegates to createNotificationWithBitmap with no large icon. The useService flag decides
 * whether both PendingIntents start a service or an activity. The base buildNotification uses the
 * legacy Notification constructor and setLatestEventInfo.
 */
package com.iflytek.drip.filetransfersdk.util.system;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class NotificationCreator {
	public Notification createNotification(Context context, int icon, Intent launcherIntent, Intent deleteRequest, String title,
			String message, boolean isOngoing,boolean useService, RemoteViews remoteViews) {
		return createNotificationWithBitmap(context, icon,null,launcherIntent, deleteRequest,title, message, isOngoing,useService,remoteViews);
	}
	public Notification createNotificationWithBitmap(Context context, int icon, Bitmap largeIcon,Intent launcherIntent, Intent deleteRequest,String title,
			  String message, boolean isOngoing,boolean useService, RemoteViews remoteViews) {
		// A null launcher is replaced by an empty Intent, so a content PendingIntent always
		// exists.
		if (launcherIntent == null)
			launcherIntent = new Intent();
		PendingIntent contentIntent;
			if(useService){
				// Request code 0 with FLAG_CANCEL_CURRENT: each call cancels the previous
				// PendingIntent with a matching intent and creates a new one. FLAG_IMMUTABLE is
				// required from API 31.
				contentIntent = PendingIntent.getService(context.getApplicationContext(), 0, launcherIntent,
				        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}else{
				contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, launcherIntent,
		        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}
		 
		// Stays null when there is no deleteRequest, and buildNotification then sets no delete
		// intent. Both PendingIntents share request code 0, so they stay distinct only while the
		// two Intents differ under Intent.filterEquals.
		PendingIntent deletePendingIntent = null;
		if (deleteRequest != null) {
			deletePendingIntent = useService
					? PendingIntent.getService(context.getApplicationContext(), 0, deleteRequest, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
					: PendingIntent.getActivity(context.getApplicationContext(), 0, deleteRequest, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		// The delete request gets its own PendingIntent, and no big-picture
		// bitmap is passed.
		return buildNotification(context, icon,largeIcon, launcherIntent, deleteRequest,title, message, isOngoing, null,contentIntent,
				deletePendingIntent,remoteViews);
	}
	/**
	 * Only this base version fills in a default title; the subclasses use the title as given.
	 */
	protected Notification buildNotification(Context context, int icon,Bitmap largeIcon, Intent launcherIntent, Intent deleteRequest, String title,
			 String message, boolean isOngoing, Bitmap bitmpa, PendingIntent pendingIntent, 
			PendingIntent pendingDeleteRequest,RemoteViews remoteViews) {
		String mTitle = title;
		if (TextUtils.isEmpty(title))
			mTitle = "DripDownloadMgrLibrary";
		// The when value passed here is replaced by the current time just below.
		Notification mNotification = new Notification(icon, message, 0L);
		mNotification.icon = icon;
		mNotification.when = System.currentTimeMillis();
		mNotification.setLatestEventInfo(context, mTitle, message, pendingIntent);
		
		if(remoteViews!=null)
			mNotification.contentView = remoteViews;
		//设置取消监听
		if(deleteRequest!=null && pendingDeleteRequest!=null){
			mNotification.deleteIntent = pendingDeleteRequest;
		}
		// Ongoing and auto-cancel are exclusive in this path, so an ongoing notification is not
		// removed when tapped.
		if (isOngoing) {
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		} else {
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		return mNotification;
	}

}
