/*
 * Process-wide holder of optional DownloadMgrParams that builds network clients, notifications and
 * the disk cache and answers configuration queries, falling back to built-in defaults when no
 * params were given or a numeric value is zero or negative. Values are read at call time, so init
 * affects only the objects created and the queries made after it.
 */
package com.iflytek.drip.filetransfersdk.http.volley;

import android.content.Context;

import com.iflytek.drip.filetransfersdk.cache.db.DiskCache;
import com.iflytek.drip.filetransfersdk.download.DownloadNotificationManager;
import com.iflytek.drip.filetransfersdk.download.IDownloadNotification;
import com.iflytek.drip.filetransfersdk.download.UploadNotificationManager;
import com.iflytek.drip.filetransfersdk.notification.NotificationConfig;
import com.iflytek.drip.filetransfersdk.upload.IUploadNotification;

public class DownloadMgrCreator {

	private DownloadMgrParams downloadMgrParams;

	private static volatile DownloadMgrCreator downloadMgrCreator;

	private DownloadMgrCreator() {
	}

	/**
	 * Double-checked locking; the volatile field ensures a thread that sees the non-null reference
	 * also sees a fully constructed object.
	 */
	public static DownloadMgrCreator instance() {
		if (downloadMgrCreator == null) {
			synchronized (DownloadMgrCreator.class) {
				if (downloadMgrCreator == null) {
					downloadMgrCreator = new DownloadMgrCreator();
				}
			}
		}
		return downloadMgrCreator;
	}

	/**
	 * Replaces any earlier params; passing null restores every default.
	 */
	public void init(DownloadMgrParams downloadMgrParams) {
		this.downloadMgrParams = downloadMgrParams;
	}

	public NetworkClient createNetworkClient() {
		// Without params the client gets a null stack, zero sleep and no monitor listener.
		if (downloadMgrParams == null) {
			return new NetworkClientImpl(null, 0, null);
		} else {
			return new NetworkClientImpl(downloadMgrParams.getHttpStack(),
					downloadMgrParams.getSleepMilliSecond(),
					downloadMgrParams.getMonitorListener());
		}
	}

	public IDownloadNotification createDownloadNotification(Context context,
			NotificationConfig notificationConfig) {
		if (downloadMgrParams == null
				|| downloadMgrParams.getDownloadNotification() == null) {
			return new DownloadNotificationManager(context, notificationConfig);
		} else {
			return downloadMgrParams.getDownloadNotification();
		}
	}

	public IUploadNotification createUploadNotification(Context context,
			NotificationConfig notificationConfig) {
		if (downloadMgrParams == null
				|| downloadMgrParams.getUploadNotification() == null) {
			return new UploadNotificationManager(context, notificationConfig);
		} else {
			return downloadMgrParams.getUploadNotification();
		}
	}

	/**
	 * Unlike the notification factories there is no built-in fallback; null is returned when no
	 * cache was configured.
	 */
	public DiskCache createDownloadDiskCache() {
		if (downloadMgrParams == null
				|| downloadMgrParams.getDownloadDiskCache() == null) {
			return null;
		} else {
			return downloadMgrParams.getDownloadDiskCache();
		}
	}

	public long getNetworkRecoverTimeMill() {
		if (downloadMgrParams == null
				|| downloadMgrParams.getNetworkRecoverTimeMill() <= 0) {
			// 1,800,000 ms, i.e. 30 minutes.
			return 1800000;
		} else {
			return downloadMgrParams.getNetworkRecoverTimeMill();
		}
	}

	public long getMaxUploadFileSize() {
		if (downloadMgrParams == null
				|| downloadMgrParams.getMaxUploadFileSize() <= 0) {
			// 50 * 1024 * 1024 = 52,428,800 bytes.
			return 50 * 1024 * 1024;
		} else {
			return downloadMgrParams.getMaxUploadFileSize();
		}
	}

	public int getTimeoutMs() {
		if (downloadMgrParams == null || downloadMgrParams.getTimeoutMs() <= 0) {
			// 20,000 ms, i.e. 20 seconds.
			return 20000;
		} else {
			return downloadMgrParams.getTimeoutMs();
		}
	}

	public int getMaxUploadTaskNumber() {
		if (downloadMgrParams == null
				|| downloadMgrParams.getMaxUploadTaskNumber() <= 0) {
			// Unset or non-positive limits become 0 here; the download limit below is handled the
			// same way.
			return 0;
		} else {
			return downloadMgrParams.getMaxUploadTaskNumber();
		}
	}

	public int getMaxDownloadTaskNumber() {
		if (downloadMgrParams == null
				|| downloadMgrParams.getMaxDownloadTaskNumber() <= 0) {
			return 0;
		} else {
			return downloadMgrParams.getMaxDownloadTaskNumber();
		}
	}

	public boolean isNetworkChangeAfter() {
		if (downloadMgrParams == null) {
			// Defaults to true, the same as the Builder's default for networkChangedAfter.
			return true;
		} else {
			return downloadMgrParams.isNetworkChangedAfter();
		}
	}

}
