/*
 * Downloads a URL over HTTP on a background thread and passes each chunk it reads to the stream
 * listener, after first reporting content type and length. open encodes the URL, allocates the
 * read buffer and starts the thread. Failures go to retry, which closes the stream and starts a
 * fresh thread that opens a new MultiInputStream with the byte count already read, until the limit
 * is reached and an error is reported. Once close or cancel has been called, format, length and
 * retry handling stop.
 */
package com.iflytek.streamplayer.player.streamplayer;

import com.iflytek.streamplayer.http.MultiInputStream;
import com.iflytek.streamplayer.utility.IFlytekLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDataSource extends BaseDataSource implements Runnable {

	private long mBytesRead;                 //当前输入流已经读取的字节大小
	private URL  mUrl;                       //缓存需要下载的网络URL地址
	private Thread mDownloadThread;          //下载用的线程
	private MultiInputStream mIs;            //改进的网络连接输入流
	private byte[] mBuffer;                  //缓存读取到的数据

	/**
	 * Stop only ends the read loop, while cancel also silences format, length and retry handling;
	 * doRetry clears stop but never cancel.
	 */
	private boolean mIsStop;                 //线程中的停止标识开关
	private boolean mIsCancel;               //完全取消线程

	private int mRetryCount;  //下载中的重试次数，每当重试一次，递增+1
	/**
	 * Example: with the default of 3, a download that keeps failing makes four attempts in all
	 * before onDataSourceError.
	 */
	private int mMaxRetryCount = 3; //最大重试次数
	private boolean mIsUseFragementDownload;
	private int  mBufferSize;

	private void init(String realURL, int bufferSize) {

		try {
			// CJK characters are percent-encoded as GBK before parsing; a malformed URL leaves
			// mUrl unset, and performDownload's catch then treats it as a failure.
			realURL = encode(realURL);
			this.mUrl = new URL(realURL);
		} catch (MalformedURLException e) {
		}

		mBytesRead  = 0;
		mIsStop     = false;
		mIsCancel   = false;
		mBufferSize = bufferSize;
		mBuffer 	= new byte[mBufferSize];
		mRetryCount = 0;
		mDownloadThread = new Thread(this);
	}

	public String getRealUrl() {
		return mIs != null ? mIs.getRealUrl() : null;
	}

	public void setMaxRetryCount(int maxRetryCont) {
		mMaxRetryCount = maxRetryCont;
	}

	public int getMaxRetryCount() {
		return mMaxRetryCount;
	}

	public void setStopped(boolean isStop) {
		mIsStop = isStop;
	}

	public boolean isStopped() {
		return mIsStop;
	}

	public void cancelOpen() {
		mIsCancel = true;
	}

	public void cancel() {
		stopDownload(true);
	}

	/**
	 * Retry passes false, so listeners are not told the source closed between attempts; true also
	 * sets the cancel flag.
	 */
	private void stopDownload(boolean close) {

		if (close) {
			mIsCancel = true;
		}

		setStopped(true);

		closeStream(close);
	}

	private void closeStream(boolean isSend) {

		try {
			if (null != mIs) {
				mIs.close();
			}
		} catch (IOException e) {

		}

		if (isSend) {
			notifyDataSourceClosed();
		}
	}

	@Override
	public void open(String url, int bufferSize, boolean isUseFragementDownload) throws IOException {

		mIsUseFragementDownload = isUseFragementDownload;

		init(url, bufferSize);
		
		try {
			
			if (mDownloadThread != null) {
				mDownloadThread.start();
			}
			
		} catch (Exception e) {
			
		}
	}

	@Override
	public void close() {

		cancel();
	}

	@Override
	public void run() {

		performDownload();
	}

	private void performDownload() {

		try {

			IFlytekLog.i("StreamAudioPlayer", ">>> 正在打开链接: " + mUrl.toString());

			if (openConnection(true)) {

				// A zero or unknown length goes through retry, because the read loop ends by
				// comparing the bytes read against this length.
				long contentLength = mIs.getContentLength();

				if (contentLength > 0) {

					onStart(mIs.getContentType(), contentLength, mIs.getRealUrl());

					readInputStream(contentLength);

				} else {
					downloadError(0);
				}
			}

		} catch (IOException e) {

			System.out.println("HttpDownload:" + e);
			downloadError(0);

		} catch (Exception e) {

			System.out.println("HttpDownload:" + e);
			downloadError(0);
		}
	}

	private void onStart(String contentType, long contentLength, String realUrl) {

		if (!mIsCancel) {

			notifyFormat(contentType);

			notifyDataSourceLength(contentLength);
		}
	}

	private void downloadError(int errorCode) {

		if (!mIsCancel) {
			retry(errorCode);
		}
	}

	private boolean openConnection(boolean ret) throws IOException {

		mIs = new MultiInputStream(mUrl, mBytesRead, null);
		mIs.setUseFragmentDownload(mIsUseFragementDownload);
		mIs.open();
		mIs.setRetryCount(50);

		int status = mIs.getResponseCode();

		System.out.println("网络请求返回码-->" + status);

		// 200 and 206 (partial content, as returned for a range request) count as success; 404
		// reports error code 1 and any other status reports code 0, each through retry.
		switch (status) {
			case HttpURLConnection.HTTP_OK:
			case 206:
				ret = true;     //成功后播放
				break;

			case HttpURLConnection.HTTP_NOT_FOUND:

				ret = false;    //失败后重试
				downloadError(1);
				break;

			default:

				ret = false;    //失败后重试
				downloadError(0);
		}

		return ret;
	}

	private void readInputStream(long contentLength) {

		while (!isStopped()) {

			// Ends once the byte count reaches the reported length, even if the stream has more;
			// an end of stream before then also reports end.
			if (mBytesRead >= contentLength) {
				IFlytekLog.i("StreamAudioPlayer", "HTTP读取数据：读取完成 666");
				notifyDataSourceEnd();
				break;
			}

			try {

				int numRead = mIs.read(mBuffer);

				if (numRead != -1) {


					mBytesRead += numRead;
					// The listener receives the shared mBuffer, which the next read overwrites, so
					// it has to copy the bytes before it returns.
					notifyStreamData(mBuffer, numRead);

				} else {
					notifyDataSourceEnd();
					break;
				}

			} catch (IOException e) {

				// Retries on a new thread; this loop then ends.
				downloadError(0);
				break;
			} catch (Exception e) {
				IFlytekLog.i("StreamAudioPlayer", "HTTP读取数据：异常2, and call break, exp = " + e.toString());
				break;
			}
		}
	}

	private String encode(String realURL) {

		String check = "[\\u4e00-\\u9fa5]";

		Pattern pattern = Pattern.compile(check);
		Matcher matcher = pattern.matcher(realURL);

		while (matcher.find()) {

			String appID = matcher.group();

			try {
				realURL = realURL.replaceAll(appID, URLEncoder.encode(appID, "gbk"));
			} catch (UnsupportedEncodingException e) {

			}
		}

		return realURL;
	}

	private void retry(int errorCode) {

		if (!mIsCancel) {

			if (mRetryCount < mMaxRetryCount) {
				stopDownload(false);
				doRetry();
			} else {
				stopDownload(false);
				notifyDataSourceError(errorCode);
			}
		}
	}

	private void doRetry() {

		// The retry runs on a new thread; the old one exits after requesting the retry.
		setStopped(false);
		// A Thread cannot be started twice, so each retry creates a new thread running this same
		// object; the failing thread returns afterwards.
		mDownloadThread = new Thread(HttpDataSource.this);

		mRetryCount++;
		mDownloadThread.start();
	}
}
