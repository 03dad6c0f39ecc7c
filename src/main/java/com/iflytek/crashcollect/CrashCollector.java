/*
 * Keeps the collector's settings in static fields that init and the setters fill. It wraps any
 * existing default uncaught-exception handler and writes each Java crash as a JSON file. The
 * setters should run before a crash, since onJavaCrash copies whatever they hold at that moment.
 * setEnableJavaCrashMonitor(true) must come before init, or no handler is installed. store and
 * uploadStoredCrashes share the class lock, so an upload never lists a report that store is still
 * writing.
 */
package com.iflytek.crashcollect;

import android.content.Context;

import com.iflytek.common.util.log.Logging;
import com.iflytek.crashcollect.base.CrashCallback;
import com.iflytek.crashcollect.base.CrashInfoFiller;
import com.iflytek.crashcollect.collectcontrol.CrashInfo;
import com.iflytek.crashcollect.crashupload.CrashUpLoadRequest;
import com.iflytek.crashcollect.entity.CrashSnapshot;
import com.iflytek.crashcollect.mimosa.MimosaEntity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

/**
 * Catches the app's uncaught Java exceptions, stores each as a report in the app's files
 * (crashcollect/), then lets the previous handler end the process. Stored reports are handed to
 * the upload request once upload is enabled, and removed.
 */
public final class CrashCollector {

	private static final String TAG = "crashcollector_CrashCollector";
	static final String DIR_NAME = "crashcollect";

	/**
	 * Null until init runs; while it is null, getStoreDir gives null, so crashes are not stored
	 * and uploads find nothing.
	 */
	private static Context sContext;
	private static String sAppId;
	private static CrashCallback sCallback;
	private static String sChannelId;
	private static String sAppVersion;
	private static String sUid;
	private static boolean sJavaCrashMonitor;
	private static boolean sAnrCrashMonitor;
	private static boolean sNativeCrashMonitor;
	private static boolean sExceptionMonitor;
	private static boolean sUploadEnabled;
	private static CrashUpLoadRequest sUploadRequest;
	/**
	 * Stops a second handler from being chained when init runs again; once set, it is never
	 * cleared.
	 */
	private static boolean sHandlerInstalled;

	private CrashCollector() {
	}

	public static void setEnableJavaCrashMonitor(boolean enable) {
		sJavaCrashMonitor = enable;
	}

	public static void setEnableAnrCrashMonitor(boolean enable) {
		sAnrCrashMonitor = enable;
	}

	public static void setEnableNativeCrashMonitor(boolean enable) {
		sNativeCrashMonitor = enable;
	}

	public static void setEnableExceptionMonitor(boolean enable) {
		sExceptionMonitor = enable;
	}

	public static void setChannelId(String channelId) {
		sChannelId = channelId;
	}

	public static void setAppVersion(String appVersion) {
		sAppVersion = appVersion;
	}

	public static void setUid(String uid) {
		sUid = uid;
	}

	public static synchronized void init(Context context, String appId, CrashCallback callback) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sAppId = appId;
		sCallback = callback;
		// Enabling Java monitoring after this call has no effect until init is called again.
		if (sJavaCrashMonitor && !sHandlerInstalled) {
			sHandlerInstalled = true;
			// Captured once so the wrapper can pass the crash on after storing it; the report is
			// written first because the previous handler may end the process.
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable throwable) {
					onJavaCrash(thread, throwable);
					if (previous != null) {
						previous.uncaughtException(thread, throwable);
					}
				}
			});
		}
	}

	/**
	 * Disabling also replaces the request and stops later uploads and mimosa forwarding; enabling
	 * flushes stored reports at once, on the calling thread.
	 */
	public static void setEnableUpload(boolean enable, CrashUpLoadRequest request) {
		sUploadEnabled = enable;
		sUploadRequest = request;
		if (enable) {
			uploadStoredCrashes();
		}
	}

	static File getStoreDir() {
		return sContext == null ? null : new File(sContext.getFilesDir(), DIR_NAME);
	}

	/** Builds the report of a crash in the crashing thread and stores it. */
	static void onJavaCrash(Thread thread, Throwable throwable) {
		try {
			CrashSnapshot snapshot = new CrashSnapshot();
			snapshot.crashType = 0;
			StringWriter stack = new StringWriter();
			throwable.printStackTrace(new PrintWriter(stack));
			snapshot.crashStack = stack.toString();
			snapshot.threadName = thread.getName();
			snapshot.crashTime = System.currentTimeMillis();
			CrashInfoFiller filler = new CrashInfoFiller();
			if (sCallback != null) {
				// The crash time goes in as opCode. Snapshot fields are copied only after the
				// callbacks return, so changes the callback makes are kept.
				sCallback.doFastWork(snapshot, snapshot.crashTime);
				sCallback.fillExtraInfo(snapshot, filler);
			}
			CrashInfo info = new CrashInfo();
			info.appId = sAppId;
			info.channelId = sChannelId;
			info.appVersion = sAppVersion;
			info.uid = sUid;
			info.crashType = snapshot.crashType;
			info.crashStack = snapshot.crashStack;
			info.threadName = snapshot.threadName;
			info.crashTime = snapshot.crashTime;
			// Holds the extras the callback added through the filler; with no callback, the map
			// stays empty.
			info.customData.putAll(filler.getCustomData());
			store(info);
		} catch (Throwable t) {
			Logging.e(TAG, "store crash failed", t);
		}
	}

	private static synchronized void store(CrashInfo info) throws Exception {
		File dir = getStoreDir();
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
			return;
		}
		// The crash time followed by System.nanoTime keeps two crashes in the same millisecond
		// from sharing a file name.
		File file = new File(dir, "crash_" + info.crashTime + "_" + System.nanoTime() + ".json");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(info.toJSONObject().toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Hands every stored report to the upload request, oldest first, and removes it. */
	public static synchronized void uploadStoredCrashes() {
		File dir = getStoreDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (!sUploadEnabled || sUploadRequest == null || files == null) {
			return;
		}
		// Files sort by path. Names share the crash_ prefix and then a millisecond time, so older
		// reports come first as long as those times have the same number of digits.
		Arrays.sort(files);
		for (File file : files) {
			try {
				// The buffer is sized from the file length, and reading repeats because one read
				// may return fewer bytes; it stops early at end of stream.
				byte[] data = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				try {
					int read = 0;
					while (read < data.length) {
						int n = in.read(data, read, data.length - read);
						if (n < 0) {
							break;
						}
						read += n;
					}
				} finally {
					in.close();
				}
				sUploadRequest.uploadCrash(CrashInfo.fromJSONObject(new JSONObject(new String(data, "UTF-8"))));
			} catch (Exception e) {
				Logging.e(TAG, "read crash failed: " + file, e);
			}
			// Deleted even when reading, parsing or uploadCrash failed, so a bad report is not
			// tried again.
			file.delete();
		}
	}

	/** A mimosa event goes straight to the upload request, when upload is enabled. */
	public static void onMimosa(MimosaEntity entity) {
		if (sUploadEnabled && sUploadRequest != null) {
			// Sent as a one-element list and never stored, so it is lost while upload is off.
			sUploadRequest.uploadMimosa(Collections.singletonList(entity));
		}
	}
}
