/*
 * Builds the notification through Notification.Builder and, unlike NotificationBuilder, honours
 * isOngoing and adds a big-picture style when a bitmap is given. NotificationHelper picks this
 * class on JELLY_BEAN and later.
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

public class BigPictureNotificationBuilder extends NotificationBuilder {
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected Notification buildNotification(Context context, int icon, Bitmap largeIcon, Intent launcherIntent, 
			Intent deleteRequest, String title,String message, boolean isOngoing, Bitmap bitmap, 
			PendingIntent pendingIntent, PendingIntent pendingDeleteRequest, RemoteViews remoteViews) {
		Notification.Builder mNotificationBuilder = new Notification.Builder(context.getApplicationContext());
		mNotificationBuilder.setSmallIcon(icon);
		if (largeIcon != null)
			mNotificationBuilder.setLargeIcon(largeIcon);
		mNotificationBuilder.setTicker(message);
		mNotificationBuilder.setWhen(System.currentTimeMillis());
		mNotificationBuilder.setContentText(message);
		mNotificationBuilder.setContentTitle(title);
		mNotificationBuilder.setAutoCancel(true);
		// setAutoCancel(true) is applied regardless, so an ongoing notification carries both
		// settings.
		mNotificationBuilder.setOngoing(isOngoing);
		// createNotificationWithBitmap always passes null here, so this style is applied only when
		// buildNotification is called with a bitmap directly.
		if (bitmap != null)
			mNotificationBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap));
		
		mNotificationBuilder.setContentIntent(pendingIntent);
		
		// A custom RemoteViews replaces the standard title-and-text layout set above.
		if(remoteViews!=null)
			mNotificationBuilder.setContent(remoteViews);
		
		if(deleteRequest!=null && pendingDeleteRequest!=null)
			mNotificationBuilder.setDeleteIntent(pendingDeleteRequest);
		return mNotificationBuilder.build();
	}

}
