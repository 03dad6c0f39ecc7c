/*
 * Builds the notification with Notification.Builder for releases below JELLY_BEAN;
 * NotificationHelper selects it from ICE_CREAM_SANDWICH on. It differs from
 * BigPictureNotificationBuilder in ignoring isOngoing and the bitmap argument, and in finishing
 * with getNotification() instead of build().
 */
package com.iflytek.drip.filetransfersdk.util.system;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationBuilder extends NotificationCreator {

	@Override
	protected Notification buildNotification(Context context, int icon, Bitmap largeIcon, Intent launcherIntent, Intent deleteRequest,
			String title, String message, boolean isOngoing, Bitmap bitmap, PendingIntent pendingIntent,
			PendingIntent pendingDeleteRequest, RemoteViews remoteViews) {
		Notification.Builder mNotificationBuilder = new Notification.Builder(context.getApplicationContext());
		mNotificationBuilder.setSmallIcon(icon);
		if (largeIcon != null)
			mNotificationBuilder.setLargeIcon(largeIcon);
		mNotificationBuilder.setTicker(message);
		mNotificationBuilder.setWhen(System.currentTimeMillis());
		mNotificationBuilder.setContentText(message);
		mNotificationBuilder.setContentTitle(title);
		// Every notification from this class is auto-cancel, because isOngoing is never read here.
		mNotificationBuilder.setAutoCancel(true);
		
		mNotificationBuilder.setContentIntent(pendingIntent);
		if(remoteViews!=null)
			mNotificationBuilder.setContent(remoteViews);
		
		if(deleteRequest!=null && pendingDeleteRequest!=null)
			mNotificationBuilder.setDeleteIntent(pendingDeleteRequest);
		// getNotification() is the Builder's finishing call that exists before build() was added
		// in JELLY_BEAN.
		return mNotificationBuilder.getNotification();
	}

	
		
}
