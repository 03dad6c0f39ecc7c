/*
 * Downloads a URL into a file on external storage, resuming from bytes already on disk. start
 * picks the target directory and resume offset, then queues a StringRequest whose headers ask for
 * the remaining byte range; this object is the request's result listener. onStart must run before
 * onData, because onData fails while the output stream opened by onStart is null. onData appends
 * and flushes each chunk and throttles progress callbacks, and onFinish renames the .tmp file to
 * its final name. cancel sets a flag that each step re-checks, so later steps return -2 and
 * listener callbacks are skipped.
 */
package com.iflytek.ys.core.http.impl;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.iflytek.ys.core.http.interfaces.HttpContext;
import com.iflytek.ys.core.http.interfaces.HttpDownload;
import com.iflytek.ys.core.http.listener.OnHttpDownloadListener;
import com.iflytek.ys.core.http.volley.NetworkClient;
import com.iflytek.ys.core.http.volley.Response;
import com.iflytek.ys.core.http.volley.VolleyError;
import com.iflytek.ys.core.http.volley.toolbox.StringRequest;
import com.iflytek.ys.core.util.file.FileUtils;
import com.iflytek.ys.core.util.file.SdCardUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Http下载具体实现类
 * 
 */

public class HttpDownloadImpl implements HttpDownload, Response.ResultListener {
	final static String TAG = "HttpDownload";
	/**
	 * Milliseconds, compared against SystemClock.elapsedRealtime differences, so onProgress fires
	 * at most once per 40 ms.
	 */
	private static final int MIN_PROGRESS_CALLBACK_TIME = 40;

	private long mId;
	private int mType;

	private NetworkClient mNetwork;
	private OnHttpDownloadListener mListener;
	private StringRequest mRequest;
	private String mSpecifiedPath;
	/**
	 * When true and mSpecifiedPath is non-null, onFinish uses mSpecifiedPath as the final file
	 * name.
	 */
	private boolean mCover;

	private long mBytesTotal;
	/**
	 * Starts at the length of a partial file being resumed, so it is both the Range offset and the
	 * running total written.
	 */
	private long mBytesRead;
	private String mExtension;
	private String mErrorDetail;
	private String mFileDir;
	/**
	 * Non-null after start only when resuming an existing file; onStart then writes to it instead
	 * of generating a new name.
	 */
	private String mFilename;
	private FileOutputStream mDownloadFileStream;
	private long mLastTimeChangeProgress;
	private long mLastBytesReadWhenChangeProgress;
	/**
	 * One percent of mBytesTotal; progress is reported only after at least this many new bytes.
	 */
	private long mMinBytesStepToChangeProgress;
	private boolean mCancel;

	/**
	 * Captures a quoted name, e.g. attachment; filename="a.apk" gives a.apk; unquoted names do not
	 * match.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern
			.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

	private static final String DEFAULT_DL_FILENAME = "downloadfile";
	private static final String DEFAULT_DL_BINARY_EXTENSION = ".bin";
	private static final String DEFAULT_DL_HTML_EXTENSION = ".html";
	private static final String DEFAULT_DL_TEXT_EXTENSION = ".txt";
	private static final String DOWNLOAD_TEMP_EXTENSION = ".tmp";

	public HttpDownloadImpl() {
		this(System.currentTimeMillis(), 0, null);
	}

	public HttpDownloadImpl(int type, HttpContext context) {
		this(System.currentTimeMillis(), type, context);
	}

	/**
	 * The context is not stored; only the id and type are kept.
	 */
	public HttpDownloadImpl(long id, int type, HttpContext context) {
		mId = id;
		mType = type;
		mNetwork = new NetworkClient();
	}

	public void setOnHttpDownloadListener(OnHttpDownloadListener lis) {
		mListener = lis;
	}

	public void start(final String url, final String currentPath,
			final String specifiedPath, final boolean cover, final String eTag) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "currentPath : " + currentPath
					+ ", specifiedPath : " + specifiedPath + ", url : " + url);
		}
		// Clears detail left from an earlier run of this object.
		mErrorDetail = null;
		if (SdCardUtils.checkSDCardStatus()) {
			long bytesRead;
			mFilename = null;
			// currentPath is tried first and only an existing regular file there yields a resume
			// offset; specifiedPath then only supplies a directory.
			bytesRead = checkCurrentFilePath(currentPath, false);
			if (bytesRead < 0) {
				bytesRead = checkCurrentFilePath(specifiedPath, true);
			}
			if (bytesRead < 0) {
				onError("801816", null);
			} else {
				mCover = cover;
				mSpecifiedPath = specifiedPath;
				mBytesRead = bytesRead;
				mRequest = new StringRequest(url,
						new Response.Listener<String>() {
							@Override
							public <R> void onResponse(R request, String response) {
								onFinish();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (error != null) {
									onError(error.getErrorCode(),
											error.getMessage());
								} else {
									onError("-1", "Unknow error!");
								}
							}
						}) {
					@Override
					public Map<String, String> getHeaders() {
						Map<String, String> headers = new HashMap<String, String>();
						// Range is sent only when resuming, e.g. 1024 bytes on disk gives
						// "bytes=1024-"; If-Match makes the server reject the range when the
						// resource's ETag changed.
						if (mBytesRead > 0) {
							if (eTag!=null)
								headers.put("If-Match", eTag);
							headers.put("Range", "bytes="+mBytesRead+"-");
						}
						// Identity encoding keeps received byte counts equal to file bytes, so the
						// resume offset stays correct.
						headers.put("Accept-Encoding", "identity");
						return headers;
					}

					@Override
					public String getBodyContentType() {
						return "binary/octet-stream";
					}
					@Override
					public long getOffset() {
						return mBytesRead;
					}
				};
				mRequest.setResultListener(this);
				mNetwork.doHttpRequest(mRequest);

			}
		} else {
			onError("801801", null);
		}
	}

	/**
	 * Returns -1 when the path is unusable, 0 for a fresh download, or the file length when
	 * resuming; sets mFileDir in every non-negative case. An existing directory is used as is; an
	 * existing file from currentPath is resumed; an existing file from specifiedPath supplies only
	 * its parent. A missing specified path "/sdcard/dl/a.apk" gives mFileDir "/sdcard/dl" and 0; a
	 * missing currentPath gives -1.
	 */
	private long checkCurrentFilePath(String path, boolean fromSpecified) {
		long filesize = -1;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				if (file.isDirectory()) {
					mFileDir = path;
				} else {
					mFileDir = file.getParentFile().getAbsolutePath();
					if (!fromSpecified) {
						mFilename = path;
						filesize = file.length();
						return filesize;
					}
				}
				filesize = 0;
			} else if (fromSpecified) {
				if (path.endsWith(File.separator)) {
					mFileDir = path;
					filesize = 0;
				} else {
					int i = path.lastIndexOf(File.separator);
					if (i >= 0 && i < path.length()) {
						mFileDir = path.substring(0, path
								.lastIndexOf(File.separator));
					} else {
						mFileDir = path;
					}
					filesize = 0;
				}
			}
		}
		return filesize;
	}

	public synchronized void cancel() {
		mCancel = true;
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	public long getId() {
		return mId;
	}

	/**
	 * True only for paths under the external storage root.
	 */
	private boolean isFilenameValid(String filename) {
		if (filename != null) {
			return filename.startsWith(Environment
					.getExternalStorageDirectory().getAbsolutePath());
		}
		return false;
	}

	/**
	 * Returns null when the header does not match the pattern.
	 */
	private static String parseContentDisposition(String contentDisposition) {
		try {
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {
			// This function is defined as returning null when it can't parse
			// the header
		}
		return null;
	}

	/**
	 * Returns null or a two-element array: the path FileUtils.chooseUniqueFilename builds from
	 * directory, base name, extension and temp suffix, then the extension. For "report.pdf" the
	 * base name is "report" and the extension comes from chooseExtensionFromFilename.
	 */
	private static String[] generateSaveFile(String dir, String url,
			String contentDisposition, String hint, String contentType,
			String path_extension) {

		String filename = chooseFilename(url, contentDisposition, hint);
		if (filename == null) {
			return null;
		}

		String extension = null;
		int dotIndex = filename.lastIndexOf('.');
		if (dotIndex < 0) {
			extension = chooseExtensionFromMimeType(contentType, true);
		} else {
			extension = chooseExtensionFromFilename(contentType, filename,
					dotIndex);
			filename = filename.substring(0, dotIndex);
		}

		// Adds the separator so "/sdcard/dl" and "report" join as "/sdcard/dl/report".
		if (dir != null && !dir.endsWith(File.separator)) {
			dir += File.separator;
		}

		return new String[] {
				FileUtils.chooseUniqueFilename(dir != null ? dir + filename
						: filename, extension, path_extension), extension };
	}

	private static String chooseFilename(String url,
			String contentDisposition, String hint) {
		String filename = null;

		if (filename == null && contentDisposition != null) {
			filename = parseContentDisposition(contentDisposition);
			if (filename != null) {
				// Keeps only the part after the last '/', e.g. "dir/a.zip" gives "a.zip".
				int index = filename.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = filename.substring(index);
				}
			}
		}

		if (filename == null) {
			try {
				String decodeUrl = URLDecoder.decode(url, "UTF-8");
				int idx = decodeUrl.indexOf("?");
				if (idx > -1) {
					filename = getFileNameFromUrl(decodeUrl.substring(0, idx));
				} else {
					filename = getFileNameFromUrl(decodeUrl);
				}
			} catch (Exception e) {
				int idx = url.indexOf("?");
				if (idx > -1) {
					filename = getFileNameFromUrl(url.substring(0, idx));
				} else {
					filename = getFileNameFromUrl(url);
				}
			}
		}

		return (TextUtils.isEmpty(filename)) ? DEFAULT_DL_FILENAME : filename;
	}

	private static String getFileNameFromUrl(String url) {
		String filename = null;
		if (url != null) {
			int index = url.lastIndexOf('/');
			if (index > -1 && index < url.length() - 1) {
				filename = url.substring(index + 1);
			}
		}
		return filename;
	}

	/**
	 * Uses MimeTypeMap first; otherwise text/html gives .html, other text types .txt and non-text
	 * types .bin, but those two defaults only when useDefaults is true, else null.
	 */
	private static String chooseExtensionFromMimeType(String mimeType,
			boolean useDefaults) {
		String extension = null;
		if (mimeType != null) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
					mimeType);
			if (extension != null) {
				extension = "." + extension;
			}
		}
		if (extension == null) {
			if (mimeType != null
					&& mimeType.toLowerCase(Locale.ENGLISH).startsWith("text/")) {
				if (mimeType.equalsIgnoreCase("text/html")) {
					extension = DEFAULT_DL_HTML_EXTENSION;
				} else if (useDefaults) {
					extension = DEFAULT_DL_TEXT_EXTENSION;
				}
			} else if (useDefaults) {
				extension = DEFAULT_DL_BINARY_EXTENSION;
			}
		}
		return extension;
	}

	/**
	 * Keeps the filename's own extension unless the MIME type mapped from it differs from the
	 * content type; then a MIME-derived extension without defaults is tried, falling back to the
	 * filename's own.
	 */
	private static String chooseExtensionFromFilename(String mimeType,
			String filename, int lastDotIndex) {
		String extension = null;
		if (mimeType != null) {
			int dotIndex = filename.lastIndexOf('.');
			String typeFromExt = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(
							filename.substring(dotIndex + 1));
			if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(mimeType)) {
				extension = chooseExtensionFromMimeType(mimeType, false);
			}
		}
		if (extension == null) {
			extension = filename.substring(lastDotIndex);
		}
		return extension;
	}

	/**
	 * Close errors are ignored; mFilename is cleared so the next start decides afresh whether to
	 * resume.
	 */
	private void closeDownloadFileStream() {
		if (mDownloadFileStream != null) {
			try {
				mDownloadFileStream.close();
			} catch (IOException e) {
			}
			mDownloadFileStream = null;
		}
		mFilename = null;
	}

	/**
	 * Returns "000000" to let the transfer proceed, "-2" when cancelled, or another code with
	 * mErrorDetail set; a new download gets a unique name plus .tmp.
	 */
	public String onStart(long length, String contentType,
			String url, String contentLocation,
			String contentDisposition, String hint) {
		String errorCode;

		if (mCancel) {
			errorCode = "-2";
		} else {

			if (mFileDir == null) {
				errorCode = "801816";
			} else {
				String theFile[] = generateSaveFile(mFileDir, url, contentDisposition,
						hint, contentType, DOWNLOAD_TEMP_EXTENSION);
				if (theFile == null) {
					errorCode = "801816";
				} else {
					if (mFilename == null) {
						mFilename = theFile[0];
						if (mFilename == null) {
							mErrorDetail = "file name is null";
							return "801816";
						}
						mFilename += DOWNLOAD_TEMP_EXTENSION;
					}
					mExtension = theFile[1];
					if (Logging.isDebugLogging()) {
						Logging.d(TAG, "onStart, bytesRead : " + mBytesRead
								+ ", length : " + length);
						Logging.d(TAG, "onStart, filename : " + mFilename
								+ ", extension : " + mExtension);
					}
					
				    long availableSpace = SdCardUtils.getAvailableSpace(SdCardUtils.getExternalStorageDirectory());

				    // Only the bytes still missing must fit, e.g. length 10 MB with 4 MB already
				    // on disk needs 6 MB free.
				    if (availableSpace < (length - mBytesRead)) {
				        mErrorDetail = "availableSpace is " + availableSpace + ", while left size is " + (length - mBytesRead);
				        return "801802";
				    } else {
						File file = new File(mFileDir);
						if (!file.exists()) {
							file.mkdirs();
						}
						
						// Cancel is re-checked after the slow space check and directory creation,
						// and again after opening the file.
						if (mCancel) {
							errorCode = "-2";
						} else {
							try {
								// start to write to file
								mBytesTotal = length;
								// E.g. length 5000 gives a step of 50 bytes.
								mMinBytesStepToChangeProgress = mBytesTotal / 100;
								mLastTimeChangeProgress = SystemClock.elapsedRealtime();
								// Baseline 0 means resumed bytes count toward the first progress
								// step.
								mLastBytesReadWhenChangeProgress = 0;

								// Append mode keeps resumed bytes and writes new ones after them.
								mDownloadFileStream = new FileOutputStream(mFilename, true);
								if (mCancel) {
									errorCode = "-2";
								} else {
									if (mListener != null) {
										mListener.onStart(length, contentType, mFilename, contentLocation, this);
									}
									errorCode = "000000";
								}
							} catch (FileNotFoundException e) {
								if (Logging.isDebugLogging()) {
									Logging.e(TAG, "onStart, create file error", e);
								}
								mErrorDetail = e.getMessage();
								errorCode = "801803";
							}
						}
					}
				}
			}
		}
		return errorCode;
	}

	private String onBuffer(byte[] buffer, int size) {
		String errorCode;
		if (mCancel) {
			errorCode = "-2";
		} else {

			if (mDownloadFileStream == null) {
				errorCode = "801815";
			} else {
				errorCode = "000000";
				try {
					mDownloadFileStream.write(buffer, 0, size);
					if (mCancel) {
						errorCode = "-2";
					} else {
						mDownloadFileStream.flush();
						if (mCancel) {
							errorCode = "-2";
						} else {
							mBytesRead += size;
							// Progress needs both the byte step and 40 ms since the last callback;
							// with total 1,000,000 it fires after 10,000 new bytes and 40 ms.
							if (mListener != null && (mBytesRead - mLastBytesReadWhenChangeProgress >= mMinBytesStepToChangeProgress)) {
								long now = SystemClock.elapsedRealtime();
								if (now - mLastTimeChangeProgress >= MIN_PROGRESS_CALLBACK_TIME) {
									// Long arithmetic, e.g. 250000 * 100 / 1000000 gives 25.
									int percentProgress = (int) (mBytesRead * 100 / mBytesTotal);
									mListener.onProgress(mBytesRead, percentProgress, this);
									mLastBytesReadWhenChangeProgress = mBytesRead;
									mLastTimeChangeProgress = now;
								}
							}
						}
					}
				} catch (IOException e) {
					// The code returned depends on whether the SD card check still passes.
					errorCode = SdCardUtils.checkSDCardStatus() ? "801802" : "801801";
					mErrorDetail = e.getMessage();
				}
			}
		}
		return errorCode;
	}

	/**
	 * Strips the text after the last dot of the temp name and appends mExtension, e.g.
	 * "/sdcard/dl/report.tmp" with ".pdf" gives "/sdcard/dl/report.pdf".
	 */
	public void onFinish() {
		String filename;
		if (mCover && mSpecifiedPath != null) {
			filename = mSpecifiedPath;
		} else {
			filename = mFilename.substring(0, mFilename.lastIndexOf('.'))
					.concat(mExtension);
		}
		File file = new File(filename);
		if (file.exists()) {
			// Deletes an existing target so the rename can take its name; the rename runs even
			// when cancelled, only the listener call is skipped.
			file.delete();
		}
		new File(mFilename).renameTo(file);

		if (!mCancel) {
			if (mListener != null) {
				mListener.onFinish(filename, this);
			}
		}
		closeDownloadFileStream();
	}

	/**
	 * The partial file is left on disk; only the stream is closed.
	 */
	public void onError(String errorCode, String errorDesp) {
		if (!mCancel) {
			if (mListener != null) {
				mListener.onError(errorCode, errorDesp, this);
			}
		}
		closeDownloadFileStream();
	}

	public int getType() {
		return mType;
	}

	public void onCancel() {
		closeDownloadFileStream();
	}

	public String getLastErrorDetail() {
		return mErrorDetail;
	}

	@Override
	public String onData(byte[] datas, int size) {
		return onBuffer(datas, size);
	}

}
