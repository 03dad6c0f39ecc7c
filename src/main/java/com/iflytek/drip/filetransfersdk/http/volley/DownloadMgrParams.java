/*
 * Read-only configuration for the download manager, assembled through the nested Builder and read
 * by DownloadMgrCreator, which applies its own defaults for unset values. Building an instance
 * also sets global debug logging to its isDebug value, so the most recently built params decide
 * logging for the whole process.
 */
package com.iflytek.drip.filetransfersdk.http.volley;

import com.iflytek.drip.filetransfersdk.cache.db.DiskCache;
import com.iflytek.drip.filetransfersdk.download.IDownloadNotification;
import com.iflytek.drip.filetransfersdk.http.volley.toolbox.AbstractHttpStack;
import com.iflytek.drip.filetransfersdk.logmonitor.MonitorListener;
import com.iflytek.drip.filetransfersdk.upload.IUploadNotification;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

public class DownloadMgrParams {

	private AbstractHttpStack httpStack;
	
	/**
	 * Passed to the network client; the Builder turns negative values into 0.
	 */
	private long sleepMilliSecond;
	
	private MonitorListener monitorListener;
	
	private DiskCache downloadDiskCache;

	private IDownloadNotification downloadNotification;
	
	private IUploadNotification uploadNotification;
	
	//网络的恢复时间,ms
	private long networkRecoverTimeMill;
	
	//最大上传的文件的大小
	private long maxUploadFileSize;

	//timeout时间
	private int timeoutMs;

	//最大允许上传的任务数量
	private int maxUploadTaskNumber;

	//最大允许下载的任务数量
	private int maxDownloadTaskNumber;

	/**
	 * Only used to set global debug logging at construction and to copy into a Builder.
	 */
	private boolean isDebug;

	/**
	 * Read through isNetworkChangedAfter; true unless the Builder is told otherwise.
	 */
	private boolean networkChangedAfter;

	private DownloadMgrParams(Builder builder) {
		this.httpStack = builder.httpStack;
		this.sleepMilliSecond = builder.sleepMilliSecond;
		this.monitorListener = builder.monitorListener;
		this.downloadNotification = builder.downloadNotification;
		this.downloadDiskCache = builder.downloadDiskCache;
		this.networkRecoverTimeMill = builder.networkRecoverTimeMill;
		this.uploadNotification = builder.uploadNotification;
		this.maxUploadFileSize = builder.maxUploadFileSize;
		this.timeoutMs = builder.timeoutMs;
		this.maxUploadTaskNumber = builder.maxUploadTaskNumber;
		this.maxDownloadTaskNumber = builder.maxDownloadTaskNumber;
		this.networkChangedAfter = builder.networkChangedAfter;
		this.isDebug = builder.isDebug;
		// Every construction overwrites the process-wide debug flag, including when isDebug was
		// left false.
		Logging.setDebugLogging(isDebug);
	}

	public AbstractHttpStack getHttpStack() {
		return this.httpStack;
	}

	public long getSleepMilliSecond() {
		return this.sleepMilliSecond;
	}

	public MonitorListener getMonitorListener() {
		return this.monitorListener;
	}
	
	public DiskCache getDownloadDiskCache() {
		return this.downloadDiskCache;
	}

	public IDownloadNotification getDownloadNotification() {
		return this.downloadNotification;
	}
	
	public IUploadNotification getUploadNotification() {
		return this.uploadNotification;
	}

	public long getNetworkRecoverTimeMill() {
		return this.networkRecoverTimeMill;
	}
	
	public long getMaxUploadFileSize() {
		return maxUploadFileSize;
	}
	
	public int getTimeoutMs() {
		return this.timeoutMs;
	}

	public int getMaxUploadTaskNumber() {
		return this.maxUploadTaskNumber;
	}

	public int getMaxDownloadTaskNumber() {
		return this.maxDownloadTaskNumber;
	}
	
	public boolean isNetworkChangedAfter() {
		return this.networkChangedAfter;
	}

	/**
	 * Collects settings through chainable append methods; build can be called more than once, each
	 * call making a new params object from the current values.
	 */
	public static class Builder {

		private AbstractHttpStack httpStack;
		
		private long sleepMilliSecond;
		
		private MonitorListener monitorListener;

		private IDownloadNotification downloadNotification;
		
		private IUploadNotification uploadNotification;
		
		private DiskCache downloadDiskCache;
		
		/**
		 * -1 marks the value as unset, so DownloadMgrCreator falls back to 1,800,000 ms; the
		 * numeric fields left at 0 fall back to their defaults the same way.
		 */
		private long networkRecoverTimeMill = -1;

		private long maxUploadFileSize;

		private int timeoutMs;

		private int maxUploadTaskNumber;

		private int maxDownloadTaskNumber;

		/**
		 * True by default, matching DownloadMgrCreator's answer when it has no params.
		 */
		private boolean networkChangedAfter = true;

		private boolean isDebug;

		public Builder() {
		}

		/**
		 * Copies the given params to allow changing single settings on a copy; monitorListener is
		 * not among the copied fields and starts null. A null argument gives a builder with the
		 * plain defaults.
		 */
		public Builder(DownloadMgrParams downloadMgrParams) {
			if (downloadMgrParams != null) {
				this.httpStack = downloadMgrParams.httpStack;
				this.sleepMilliSecond = downloadMgrParams.sleepMilliSecond;
				this.downloadNotification = downloadMgrParams.downloadNotification;
				this.downloadDiskCache = downloadMgrParams.downloadDiskCache;
				this.networkRecoverTimeMill = downloadMgrParams.networkRecoverTimeMill;
				this.uploadNotification = downloadMgrParams.uploadNotification;
				this.maxUploadFileSize = downloadMgrParams.maxUploadFileSize;
				this.timeoutMs = downloadMgrParams.timeoutMs;
				this.maxUploadTaskNumber = downloadMgrParams.maxUploadTaskNumber;
				this.maxDownloadTaskNumber = downloadMgrParams.maxDownloadTaskNumber;
				this.networkChangedAfter = downloadMgrParams.networkChangedAfter;
				this.isDebug = downloadMgrParams.isDebug;
			}
		}

		public Builder appendSleepMilliSecond(long milliSecond) {
			// Negative values become 0, e.g. -5 becomes 0; this is the only setter that alters its
			// input.
			this.sleepMilliSecond = milliSecond < 0 ? 0 : milliSecond;
			return this;
		}

		public Builder appendMonitorListener(MonitorListener monitorListener) {
			this.monitorListener = monitorListener;
			return this;
		}
		
		public Builder appendHttpStack(AbstractHttpStack httpStack) {
			this.httpStack = httpStack;
			return this;
		}

		public Builder appendDownloadNotification(IDownloadNotification downloadNotification) {
			this.downloadNotification = downloadNotification;
			return this;
		}
		
		public Builder appendUploadNotification(IUploadNotification uploadNotification) {
			this.uploadNotification = uploadNotification;
			return this;
		}
		
		public Builder appendDownloadDiskCache(DiskCache downloadDiskCache) {
			this.downloadDiskCache = downloadDiskCache;
			return this;
		}

		public Builder appendIsDebug(boolean isDebug) {
			this.isDebug = isDebug;
			return this;
		}

		/**
		 * Values of 0 or less are stored as given, but DownloadMgrCreator then uses its default;
		 * the same holds for file size, timeout and the task limits below.
		 */
		public Builder appendNetworkRecoverTimeMill(long networkRecoverTimeMill) {
			this.networkRecoverTimeMill = networkRecoverTimeMill;
			return this;
		}

		public Builder appendMaxUploadFileSize(long maxUploadFileSize) {
			this.maxUploadFileSize = maxUploadFileSize;
			return this;
		}

		public Builder appendTimeoutMs(int timeoutMs) {
			this.timeoutMs = timeoutMs;
			return this;
		}

		public Builder appMaxUploadTaskNumber(int maxUploadTaskNumber) {
			this.maxUploadTaskNumber = maxUploadTaskNumber;
			return this;
		}

		public Builder appendMaxDownloadTaskNumber(int maxDownloadTaskNumber) {
			this.maxDownloadTaskNumber = maxDownloadTaskNumber;
			return this;
		}

		public Builder appendNetworkChangedAfter(boolean networkChangedAfter) {
			this.networkChangedAfter = networkChangedAfter;
			return this;
		}

		/**
		 * Each call creates a new params object and, through its constructor, resets the global
		 * debug flag.
		 */
		public DownloadMgrParams build() {
			return new DownloadMgrParams(this);
		}
	}

}
