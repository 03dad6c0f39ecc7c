/*
 * Singleton that shows and removes transfer notifications through the system NotificationManager
 * and keeps a sorted record of the ones it has posted. init must run first with a Context. Until
 * then, posting does nothing and cancelling only updates the record. Every public instance method
 * is synchronized on the one instance, so the context and the map change under a single lock.
 */
package com.iflytek.drip.filetransfersdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.iflytek.drip.filetransfersdk.util.system.NotificationHelper;

import java.util.TreeMap;

/**
 * Posts and cancels the transfer notifications, each under its tag and id, and remembers which
 * are shown (keyed "tag#id").
 */
public class NotificationHandler {

	private static final NotificationHandler INSTANCE = new NotificationHandler();

	private Context context;

	/**
	 * Maps each "tag#id" key to its id. Entries are added when a notification is posted and
	 * removed when it is cancelled or cleared.
	 */
	private final TreeMap<String, Integer> notifications = new TreeMap<String, Integer>();

	private NotificationHandler() {
	}

	public static NotificationHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps the application context rather than the one passed in. A null context leaves any
	 * earlier one in place.
	 */
	public synchronized void init(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext();
		}
	}

	private static String keyOf(String tag, int id) {
		return tag + "#" + id;
	}

	private NotificationManager manager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public synchronized void postNotification(String tag, int id, int icon, Intent clickIntent, Intent deleteIntent,
			String title, String text, Bitmap largeIcon, boolean ongoing, RemoteViews remoteViews) {
		// Before init, nothing is built or shown.
		if (context == null) {
			return;
		}
		Notification notification = NotificationHelper.newNotificationCreator().createNotificationWithBitmap(context,
				icon, largeIcon, clickIntent, deleteIntent, title, text, ongoing, false, remoteViews);
		manager().notify(tag, id, notification);
		notifications.put(keyOf(tag, id), id);
	}

	/**
	 * Even without a context, the entry is removed from the map.
	 */
	public synchronized void cancelNotification(String tag, int id) {
		if (context != null) {
			manager().cancel(tag, id);
		}
		notifications.remove(keyOf(tag, id));
	}

	/** Forgets a notification that the user has cleared. */
	public synchronized void removeNotificationId(String tag, int id) {
		notifications.remove(keyOf(tag, id));
	}

	/**
	 * Returns the live map, not a copy, so callers see later posts and cancels.
	 */
	public synchronized TreeMap<String, Integer> getNotificationsMap() {
		return notifications;
	}

	public synchronized void cancelNotificationFormMap(String key, Integer id) {
		// Splits a map key back into its tag at the last '#'. For example, "upload#7" gives tag
		// "upload". A key without '#' is used whole as the tag.
		int index = key.lastIndexOf('#');
		cancelNotification(index < 0 ? key : key.substring(0, index), id);
	}
}
