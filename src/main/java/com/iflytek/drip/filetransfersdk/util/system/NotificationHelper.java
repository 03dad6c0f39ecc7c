/*
 * Chooses a NotificationCreator subclass by SDK level and fills in a title before handing
 * notification creation to it. A new creator is made on every call.
 */
package com.iflytek.drip.filetransfersdk.util.system;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

public final class NotificationHelper {
	private NotificationHelper() {
	}

	public static NotificationCreator newNotificationCreator() {

		int sdk = Build.VERSION.SDK_INT;
		// JELLY_BEAN and later get the big-picture builder, ICE_CREAM_SANDWICH up to it gets the
		// Builder-based one, and older releases get the legacy constructor path.
		if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
			return new BigPictureNotificationBuilder();
		} else if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new NotificationBuilder();
		} else {
			return new NotificationCreator();
		}
	}

	public static Notification createNotification(Context context, int icon, Intent launcherIntent, Intent deleteRequest,String title,
			String message, boolean isOngoing,boolean useService, RemoteViews remoteViews) {
		String mTitle = title;
		// An empty title becomes the application label, so the creator's own default title is
		// reached only if that label is also empty.
		if (TextUtils.isEmpty(title)) {
			mTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
		}
		return newNotificationCreator().createNotification(context, icon, launcherIntent, deleteRequest,mTitle, message, isOngoing,useService,remoteViews);
	}

	public static Notification createNotification(Context context, int icon, Intent launcherIntent, Intent deleteRequest,String title, String message) {
		// Defaults: not ongoing, launches an activity rather than a service, and no custom views.
		return createNotification(context, icon, launcherIntent, deleteRequest,title, message, false,false,null);
	}

}
