package com.iflytek.drip.filetransfersdk.notification;

import android.content.Intent;

/** What the task notifications of a manager open when tapped or cleared, and their icon. */
public class NotificationConfig {

	public Intent clickIntent;

	public Intent deleteIntent;

	public int noticeIcon;

	/**
	 * The fields are public and not final, so they can change after construction.
	 */
	public NotificationConfig(int noticeIcon, Intent clickIntent, Intent deleteIntent) {
		this.noticeIcon = noticeIcon;
		this.clickIntent = clickIntent;
		this.deleteIntent = deleteIntent;
	}
}
