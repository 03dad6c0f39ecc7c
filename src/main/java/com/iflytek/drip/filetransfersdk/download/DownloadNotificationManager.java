/*
 * Groups download state changes into three system notifications, one each for active, failed and
 * finished downloads. Callers pass DownloadInfo objects through updateNotification or
 * onDownloadInfoChanged. Active downloads are stored by URL. Each affected group is rebuilt by
 * filtering the stored downloads, merging them into one NotificationEntry and posting it through
 * NotificationHandler under the group's fixed id. Cancel, dismiss and install-finished calls drop
 * stored downloads and rebuild the group the dropped download was in. The stored map and the
 * per-group entries are instance state that every method shares.
 */
package com.iflytek.drip.filetransfersdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.drip.filetransfersdk.download.impl.CommonInfo;
import com.iflytek.drip.filetransfersdk.download.impl.CommonTaskManager;
import com.iflytek.drip.filetransfersdk.download.impl.DownloadFlag;
import com.iflytek.drip.filetransfersdk.download.impl.DownloadInfo;
import com.iflytek.drip.filetransfersdk.notification.NotificationConfig;
import com.iflytek.drip.filetransfersdk.notification.NotificationHandler;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 下载通知管理类
 */
public class DownloadNotificationManager implements IDownloadNotification {
	private static final String TAG = DownloadNotificationManager.class
			.getSimpleName();
	private Context context;
	private NotificationConfig notificationConfig;

	private NotificationHandler notificationHandler;
	/**
	 * Holds the last entry built for each group id; updateGroupNotification discards and rebuilds
	 * it on every non-empty refresh of that group.
	 */
	private TreeMap<Integer, NotificationEntry> notificationsById;
	/**
	 * Tracked downloads keyed by URL. TreeMap order makes group titles follow URL sort order, so
	 * the two titles shown belong to the two smallest URLs in the group.
	 */
	private TreeMap<String, DownloadInfo> downloadInfos;
	/**
	 * Marks an entry whose group is not chosen yet; notificationIdFor also returns it for a
	 * download that is in no group.
	 */
	private static final int NOTIFY_NONE = 0;
	/**
	 * Fixed ids, one per group, that are passed to NotificationHandler when a group is posted or
	 * cancelled.
	 */
	private static final int NOTIFY_ACTIVE_ID = 1001;
	private static final int NOTIFY_ERROR_ID = 1002;
	private static final int NOTIFY_FINISHED_ID = 1003;

	/**
	 * Accumulates one group's content: the first two distinct titles, a running count, and the
	 * intents and text taken from the first download.
	 */
	static class NotificationEntry {
		int notificationId;// 通知编号
		int icon;// 通知图片
		String text;// 通知文字描述
		int count = 0;// 通知计数
		long downloadedBytes = 0;
		long totalBytes = 0;

		String summary = null;

		Intent clickIntent;// 通知点击内容
		Intent deleteIntent;
		boolean showAction;
		String[] titles = new String[2];// 通知的标题两条

		int flags;

		/**
		 * Byte counts are summed only when the total is positive, so unknown sizes do not skew the
		 * sums; titles follow the same two-slot rule as addTypedTitle.
		 */
		void addDownloadSample(String title, long downloadedBytes, long totalBytes) {
			if (totalBytes > 0) {
				this.totalBytes += totalBytes;
				this.downloadedBytes += downloadedBytes;
			}

			// 只设置两个值
			if (count < 2) {
				// 与第一条标题重复时不计数
				if (count > 0 && titles[0].equalsIgnoreCase(title)) {
					return;
				}
				this.titles[count] = title;
			}
			count += 1;
		}

		/**
		 * Accepts a title only when the type matches this entry's id, or when the entry has no id
		 * yet and adopts the type. Two titles are kept, and later ones only raise count. A title
		 * equal to the first, ignoring case, is skipped only while count is 1: titles A, a, B give
		 * count 2, while A, B, a give count 3.
		 */
		void addTypedTitle(int type, String title) {
			if (type == notificationId || notificationId == NOTIFY_NONE) {

				if (notificationId == NOTIFY_NONE) {
					this.notificationId = type;
				}
				if (count < 2) {
					// 与第一条标题重复时不计数
					if (count > 0 && titles[0].equalsIgnoreCase(title))
						return;
					this.titles[count] = title;
				}
				this.count += 1;
			}
		}
	}

	public DownloadNotificationManager(Context context, NotificationConfig notificationConfig) {
		this.context = context;
		this.notificationConfig = notificationConfig;
		this.notificationHandler = NotificationHandler.getInstance();
		this.notificationsById = new TreeMap<Integer, NotificationEntry>();
		this.downloadInfos = new TreeMap<String, DownloadInfo>();
	}

	/**
	 * Also drops every tracked download whose current state belongs to that group, so the next
	 * refresh does not bring it back.
	 */
	public void dismissNotification(int notificationId) {
		notificationHandler.removeNotificationId(TAG, notificationId);
		removeDownloadsForNotification(notificationId);
	}

	public void removeDownload(String key) {
		this.downloadInfos.remove(key);
	}

	/**
	 * Removing through the iterator lets the map change while it is walked, without a
	 * ConcurrentModificationException.
	 */
	private void removeDownloadsForNotification(int notificationId) {
		Iterator<DownloadInfo> iterator = this.downloadInfos.values().iterator();
		while (iterator.hasNext()) {
			DownloadInfo downloadInfo = iterator.next();
			if (matchesNotificationId(downloadInfo, notificationId)) {
				iterator.remove();
			}
		}
	}

	private boolean matchesNotificationId(DownloadInfo downloadInfo, int notificationId) {
		return (((notificationId == NOTIFY_ACTIVE_ID) && (isActive(downloadInfo)))
				|| ((notificationId == NOTIFY_ERROR_ID) && (isError(downloadInfo))) || ((notificationId == NOTIFY_FINISHED_ID) && (isFinished(downloadInfo))));
	}

	/**
	 * Stops tracking this URL and rebuilds the group the download was in. An untracked URL yields
	 * null, which matches no group, so nothing is refreshed. The handler argument is unused; the
	 * instance's own handler is used instead.
	 */
	@Override
	public void cancelNotification(NotificationHandler notificationHandler, String key) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "cancelNotification id = " + key);
		}
		if (downloadInfos != null) {
			DownloadInfo downloadInfo = downloadInfos.get(key);
			downloadInfos.remove(key);
			// 及时刷新当前通知栏的状态
			if (isActive(downloadInfo))
				refreshActiveNotification();
			else if (isError(downloadInfo))
				refreshErrorNotification();
			else if (isFinished(downloadInfo))
				refreshFinishedNotification();
		}
	}

	/**
	 * Cancels every entry in the handler's notification map, then forgets all tracked downloads.
	 * The loop walks a copy, so any change the handler makes to its own map while cancelling
	 * cannot disturb the iteration.
	 */
	@Override
	public void cancelAllNotification(NotificationHandler notificationHandler) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "cancelAllNotification");
		}
		TreeMap<String, Integer> map = new TreeMap<String, Integer>();
		TreeMap<String, Integer> notifications = this.notificationHandler
				.getNotificationsMap();
		if (notifications != null && !notifications.isEmpty()) {
			for (Map.Entry<String, Integer> entry : notifications.entrySet()) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		if (map != null && !map.isEmpty()) {
			for (Map.Entry<String, Integer> entry : map.entrySet()) {
				this.notificationHandler.cancelNotificationFormMap(entry.getKey(),
						entry.getValue());
			}
		}
		this.downloadInfos.clear();
	}

	/**
	 * An empty list cancels the group. Otherwise the old entry is dropped, the first download
	 * creates a new one, each later download adds its title, and the result is posted once.
	 */
	private void updateGroupNotification(NotificationHandler notificationHandler,
			Collection<DownloadInfo> downloads, int notificationId) {
		if (downloads.isEmpty()) {
			this.notificationHandler.cancelNotification(TAG, notificationId);
		} else {
			this.notificationsById.remove(Integer.valueOf(notificationId));
			for (DownloadInfo downloadInfo : downloads) {
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "DownloadInfo type : " + downloadInfo.getType()
							+ " , visibility : " + downloadInfo.isVisibility()
							+ " , status : " + downloadInfo.getStatus());
				}
				// createNotificationEntry may return null, which leaves the slot empty, so the
				// next download tries again to create the entry.
				if (this.notificationsById.get(notificationId) == null) {
					NotificationEntry entry = createNotificationEntry(downloadInfo);
					this.notificationsById.put(notificationId, entry);
				} else {
					this.notificationsById.get(notificationId).addTypedTitle(notificationId,
							downloadInfo.getTitle());
				}
			}
			postNotificationEntry(this.notificationsById.get(Integer.valueOf(notificationId)));
		}
	}

	/**
	 * Checks active, then error, then finished; a null or invisible download, or one in any other
	 * state, gets NOTIFY_NONE.
	 */
	private int notificationIdFor(DownloadInfo downloadInfo) {
		int notificationId = NOTIFY_NONE;
		if (downloadInfo != null) {
			if (isActive(downloadInfo)) {
				notificationId = NOTIFY_ACTIVE_ID;
			} else if (isError(downloadInfo)) {
				notificationId = NOTIFY_ERROR_ID;
			} else if (isFinished(downloadInfo)) {
				notificationId = NOTIFY_FINISHED_ID;
			}
		}
		return notificationId;
	}

	/**
	 * Returns null for an invisible download, or for a status other than active, failed, stopped
	 * or complete. Active entries show an action. A finished app download replaces the default
	 * click intent with one that opens its APK file.
	 */
	private NotificationEntry createNotificationEntry(DownloadInfo downloadInfo) {
		if (!downloadInfo.isVisibility()) {
			return null;
		}
		int notificationId = notificationIdFor(downloadInfo);
		String title = downloadInfo.getTitle();
		// A missing title falls back to the label for the download type.
		if (title == null) {
			title = DownloadUtils.getTypeLabel(context, downloadInfo.getType());
		}
		String text = null;
		boolean showAction = false;
		Intent clickIntent = notificationConfig.clickIntent;
		Intent deleteIntent = notificationConfig.deleteIntent;
		int iconResource = notificationConfig.noticeIcon;
		int status = downloadInfo.getStatus();

		if (isActive(downloadInfo)) {
			text = "点击查看";
			showAction = true;
		} else if (status == CommonTaskManager.STATUS_FAILED
				|| status == CommonTaskManager.STATUS_STOPPED) {
			text = "点击查看";
		} else if (status == CommonTaskManager.STATUS_COMPLETE) {
			// 下载完成的应用点击后直接安装
			if (downloadInfo.getType() == DownloadConstants.TYPE_APP) {
				clickIntent = new Intent(Intent.ACTION_VIEW
						);
				clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				clickIntent.setDataAndType(Uri.parse("file://" + downloadInfo.getFilePath()),
						DownloadConstants.APK_MIME_TYPE);
			}
			text = "下载完成";
		} else {
			return null;
		}
		NotificationEntry entry = new NotificationEntry();
		entry.notificationId = notificationId;
		entry.icon = iconResource;
		entry.text = text;
		entry.clickIntent = clickIntent;
		entry.deleteIntent = deleteIntent;
		entry.showAction = showAction;
		entry.addTypedTitle(notificationId, title);
		return entry;
	}

	/**
	 * Produces a title such as "3项任务正在下载(A, B...)": the summary, then the first title, then the
	 * second when count > 1, then an ellipsis when count > 2. A null entry is skipped, which
	 * covers a group where no download produced an entry.
	 */
	private void postNotificationEntry(NotificationEntry entry) {
		if ((entry == null) || entry.count == 0) {
			return;
		}
		String summaryTitle = buildSummaryTitle(entry);
		StringBuilder builder = new StringBuilder();
		builder.append(summaryTitle);
		builder.append("(");
		builder.append(entry.titles[0]);

		if (entry.count > 1) {
			builder.append(", ");
			builder.append(entry.titles[1]);

			if (entry.count > 2) {
				builder.append("...");
			}
		}
		builder.append(")");
		notificationHandler.postNotification(TAG, entry.notificationId, entry.icon,
				entry.clickIntent, entry.deleteIntent, builder.toString(), entry.text, null,
				entry.showAction, null);
	}

	/**
	 * The count fills the format; for example, count 2 in the error group gives "2项任务下载出错". Any
	 * other id, or a null entry, gives null.
	 */
	private String buildSummaryTitle(NotificationEntry entry) {
		StringBuilder builder;
		if (entry != null) {
			String notificationTitle = null;
			switch (entry.notificationId) {
			case NOTIFY_ACTIVE_ID:
				builder = new StringBuilder();
				builder.append("%d项任务正在下载");
				notificationTitle = String.format(builder.toString(), entry.count);
				break;
			case NOTIFY_ERROR_ID:
				builder = new StringBuilder();
				builder.append("%d项任务下载出错");
				notificationTitle = String.format(builder.toString(), entry.count);
				break;
			case NOTIFY_FINISHED_ID:
				builder = new StringBuilder();
				builder.append("%d项任务下载完成");
				notificationTitle = String.format(builder.toString(), entry.count);
				break;
			default:
				break;
			}

			return notificationTitle;
		}
		return null;
	}

	/**
	 * A null or empty batch changes nothing. Null downloads and those
	 * DownloadFlag.isOnlySupportWifi flags are skipped. Active downloads are stored by URL,
	 * visible inactive ones are queued, and invisible ones have their notification cancelled. The
	 * active group is rebuilt once for the whole batch before the queued downloads are handled.
	 */
	@Override
	public void updateNotification(NotificationHandler notificationHandler,
			Collection<DownloadInfo> downloadInfos) {
		if (downloadInfos == null || downloadInfos.isEmpty()) {
			return;
		}
		ArrayList<DownloadInfo> visibilityList = new ArrayList<DownloadInfo>();
		for (DownloadInfo downloadInfo : downloadInfos) {
			if (downloadInfo != null
					&& !DownloadFlag.isOnlySupportWifi(downloadInfo.getSupportNetType())) {
				// 活动下载
				if (isActive(downloadInfo)) {
					this.downloadInfos.put(downloadInfo.getUrl(), downloadInfo);
					continue;
				}
				if (downloadInfo.isVisibility()) {
					visibilityList.add(downloadInfo);
				} else {
					cancelNotification(this.notificationHandler, downloadInfo.getUrl());
				}
			}
		}
		this.refreshActiveNotification();
		for (DownloadInfo downloadInfo : visibilityList) {
			onDownloadInfoChanged(this.notificationHandler, downloadInfo);
		}
	}

	private void refreshActiveNotification() {
		ArrayList<DownloadInfo> active = new ArrayList<DownloadInfo>();
		for (DownloadInfo downloadInfo : this.downloadInfos.values()) {
			if (isActive(downloadInfo)) {
				active.add(downloadInfo);
			}
		}
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "active download size : " + active.size());
		}
		updateGroupNotification(this.notificationHandler, active, NOTIFY_ACTIVE_ID);
	}

	/**
	 * 当下载侦听到文件的状态发生改变时，应该调起此方法
	 */
	public void onDownloadInfoChanged(NotificationHandler notificationHandler,
			DownloadInfo downloadInfo) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "updateNotification");
		}
		// A download is stored only while it is active, so the finished and error groups are
		// rebuilt only from downloads already tracked. Each branch also refreshes the group the
		// download may have just left, so both counts change together.
		if (isActive(downloadInfo)) {
			downloadInfos.put(downloadInfo.getUrl(), downloadInfo);
			refreshErrorNotification();
			refreshActiveNotification();
		} else if (isFinished(downloadInfo)) {
			refreshActiveNotification();
			refreshFinishedNotification();
		} else if (isError(downloadInfo)) {
			refreshActiveNotification();
			refreshErrorNotification();
		}
	}

	private void refreshErrorNotification() {
		ArrayList<DownloadInfo> errors = new ArrayList<DownloadInfo>();
		for (DownloadInfo downloadInfo : this.downloadInfos.values()) {
			if (isError(downloadInfo))
				errors.add(downloadInfo);
		}
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "error download size : " + errors.size());
		}
		updateGroupNotification(this.notificationHandler, errors, NOTIFY_ERROR_ID);
	}

	private void refreshFinishedNotification() {
		ArrayList<DownloadInfo> errors = new ArrayList<DownloadInfo>();
		for (DownloadInfo downloadInfo : this.downloadInfos.values()) {
			if (isFinished(downloadInfo))
				errors.add(downloadInfo);
		}
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "finished download size : " + errors.size());
		}
		updateGroupNotification(this.notificationHandler, errors, NOTIFY_FINISHED_ID);
	}

	// 状态 4：下载完成
	private boolean isFinished(DownloadInfo downloadInfo) {
		// Each of the three state checks also requires visibility, so an invisible download
		// belongs to no group.
		return ((downloadInfo != null) && (downloadInfo.isVisibility()) && (downloadInfo
				.getStatus() == CommonTaskManager.STATUS_COMPLETE));
	}

	// 状态 6：下载出错
	private boolean isError(DownloadInfo downloadInfo) {
		return ((downloadInfo != null) && (downloadInfo.isVisibility()) && (downloadInfo
				.getStatus() == CommonTaskManager.STATUS_FAILED));
	}

	// 状态 0、1、3：活动下载
	private boolean isActive(DownloadInfo downloadInfo) {
		return ((downloadInfo != null)
				&& (downloadInfo.isVisibility())
				&& (downloadInfo.getStatus() == CommonTaskManager.STATUS_WAITING
						|| downloadInfo.getStatus() == 1 || downloadInfo
						.getStatus() == CommonTaskManager.STATUS_RUNNING));
	}

	/**
	 * Expects a DownloadInfo; any other CommonInfo fails the cast with ClassCastException.
	 */
	@Override
	public void updateFinishInstallNotification(NotificationHandler notificationHandler,
			CommonInfo info) {
		onInstallFinished(notificationHandler, (DownloadInfo) info);
	}

	/**
	 * An app download is dropped from tracking and its group is rebuilt at once. Other types are
	 * refreshed first and removed afterwards, so the notification just posted still counts them
	 * until that group is refreshed again.
	 */
	public void onInstallFinished(NotificationHandler notificationHandler,
			DownloadInfo downloadInfo) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "updateFinishInstallNotification");
		}
		if (downloadInfo.getType() == DownloadConstants.TYPE_APP) {
			// 应用安装完成后直接清除其通知
			cancelNotification(this.notificationHandler, downloadInfo.getUrl());
		} else {
			// 其他类型刷新通知后移除此次下载
			onDownloadInfoChanged(this.notificationHandler, downloadInfo);
			removeDownload(downloadInfo.getUrl());
		}
	}

	/**
	 * Has the same cast requirement as updateFinishInstallNotification.
	 */
	@Override
	public void updateNotification(NotificationHandler notificationHandler, CommonInfo info) {
		onDownloadInfoChanged(notificationHandler, (DownloadInfo) info);
	}
}
