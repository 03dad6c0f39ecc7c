/*
 * Holds the fields of a status-bar notification as a serializable value and turns them into an
 * android.app.Notification on demand. Only contentIntent is transient, so it is left out of the
 * serialized form and is null after deserialization; buildNotification supplies a fallback
 * PendingIntent in that case.
 */
package com.iflytek.drip.filetransfersdk.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class NotificationInfo implements Serializable {

	private static final long serialVersionUID = 8902243270935071752L;

	private long notificationId;
	private String contentText;
	/**
	 * Transient, so a deserialized instance has null here until setContentIntent or
	 * buildNotification fills it.
	 */
	private transient PendingIntent contentIntent;
	private int flags;
	private int icon;
	private String contentTitle;
	private int defaults; // 提示灯，声音，震动
    private long when;
	
	/**
	 * Copies icon, title (also used as ticker text), flags, defaults and time onto a new
	 * Notification, then sets title, text and intent through setLatestEventInfo. When no intent is
	 * set, it stores the empty-intent PendingIntent in this object, so later calls reuse it.
	 */
	public Notification buildNotification(Context context) {
		
		Notification n = new Notification();
		n.icon = icon;
		n.tickerText = contentTitle;
		n.flags = flags;
		n.defaults = defaults;
        n.when = when;
		if (contentIntent == null) {
			
			contentIntent = PendingIntent.getActivity(context, 0,
					new Intent(), 0); // 这样设置的目的是为了不响应点击事件
		}
		
		n.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		return n;
	}
	
	public void setNotificationId(long id) {
		notificationId = id;
	}
	
	public long getNotificationId() {
		return notificationId;
	}

	public void setContentText(String message) {
		this.contentText = message;
	}
	
	public String getContentText() {
		return contentText;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public int getIcon() {
		return this.icon;
	}
	
	public void setContentTitle(String title) {
		this.contentTitle = title;
	}
	
	public String getContentTitle() {
		return contentTitle;
	}
	
	public void setDefaults(int defaults) {
		this.defaults = defaults;
	}
	
	public int getDefaults() {
		return defaults;
	}

	public void setContentIntent(PendingIntent intent) {
		this.contentIntent = intent;
	}
	
	public PendingIntent getContentIntent() {
		return contentIntent;
	}

    public void setWhen(long when) {
        this.when = when;
    }

    public long getWhen() {
        return this.when;
    }
}
