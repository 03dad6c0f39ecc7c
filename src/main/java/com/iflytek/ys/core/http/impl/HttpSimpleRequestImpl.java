/*
 * Runs one GET or POST and collects the whole response body into a byte array sized from the
 * content length. get and post build a StringRequest wired to this object's listeners and pass it
 * to NetworkClient.doSimpleHttpRequest; for POST, body and headers are read from fields when the
 * request asks for them. onStart allocates the buffer, onData copies each chunk in at the running
 * offset, and onFinish hands the array to the listener. cancel sets a flag that suppresses
 * listener callbacks and makes onData return -2.
 */
package com.iflytek.ys.core.http.impl;

import com.iflytek.ys.core.http.interfaces.DataReader;
import com.iflytek.ys.core.http.interfaces.HttpContext;
import com.iflytek.ys.core.http.interfaces.HttpSimpleRequest;
import com.iflytek.ys.core.http.listener.OnHttpRequestListener;
import com.iflytek.ys.core.http.volley.AuthFailureError;
import com.iflytek.ys.core.http.volley.NetworkClient;
import com.iflytek.ys.core.http.volley.Response;
import com.iflytek.ys.core.http.volley.VolleyError;
import com.iflytek.ys.core.http.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Http请求的具体实现类
 * 
 */
public class HttpSimpleRequestImpl implements HttpSimpleRequest, Response.ResultListener {

	final static String TAG = "HttpRequest";

	private long mId;
	private NetworkClient mNetwork;
	private StringRequest mRequest;
	private byte[] mKey;

	private int mType;
	private int mBytesRead;

	private boolean mCancel;
	/**
	 * Makes onResponseStart fire once per response, on the first chunk; onStart resets it.
	 */
	private boolean mReadBufferFirst;

	private String mLastErrorDetail;
	private OnHttpRequestListener mListener;

	private byte[] mContentData;

	/**
	 * Shared by every request from this object; setHeaders merges and nothing clears it, so
	 * headers persist across calls.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	private Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public <R> void onResponse(R request, String response) {
			onFinish();
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (error != null) {
				onError(error.getErrorCode(), "请求失败");
			} else {
				onError("-1", "请求失败");
			}
		}
	};
	/**
	 * POST body returned by getBody at call time; post with a DataReader reads it up front.
	 */
	private byte[] data;

	/**
	 * The context and useLongConnection are not stored.
	 */
	public HttpSimpleRequestImpl(long id, int type, HttpContext context, boolean useLongConnection) {
		mId = id;
		mType = type;
		mNetwork = new NetworkClient();
	}

	public HttpSimpleRequestImpl(int type, HttpContext context) {
		this(System.currentTimeMillis(), type, context, true);
	}

	@Override
	public void setHeaderContentType(String key) {
		if (key != null) {
			headers.put("Content-Type", key);
		}
	}
	@Override
	public void setHeaders(Map<String, String> headers) {
		if (this.headers != null) {
			this.headers.putAll(headers);
		}
	}
	@Override
	public void setOnHttpRequestListener(OnHttpRequestListener l) {
		mListener = l;
	}
	@Override
	public void post(String url, final byte[] data) {
		// Resetting the flag lets an object be reused after cancel.
		mCancel = false;
		this.data = data;
		openPostRequest(url);
		mNetwork.doSimpleHttpRequest(mRequest);
	}
	@Override
	public void post(String url, DataReader dr) {
		mCancel = false;
		this.data = dr.read();
		openPostRequest(url);
		mNetwork.doSimpleHttpRequest(mRequest);
	}
	@Override
	public void get(String url) {
		mCancel = false;
		mRequest = new StringRequest(url, listener, errorListener);
		mRequest.setResultListener(this);
		mNetwork.doSimpleHttpRequest(mRequest);
	}
	@Override
	public synchronized void cancel() {
		mCancel = true;
		if (mRequest != null) {
			mRequest.cancel();
		}
	}
	@Override
	public long getId() {
		return mId;
	}
	@Override
	public int getType() {
		return mType;
	}
	public byte[] getKey() {
		return mKey;
	}
	@Override
	public String onStart(long length, String contentType, String contentDisposition,
			String contentLocation, String serverLastModified, String contentEncoding) {
		String errorCode;
		mReadBufferFirst = false;

		// Accepts lengths from 1 to Integer.MAX_VALUE; zero or negative lengths get an error, and
		// onRequestEnd fires before any body data.
		if (length > 0 && length <= Integer.MAX_VALUE) {
			mContentData = new byte[(int) length];
			mBytesRead = 0;
			if (!mCancel) {
				if (mListener != null) {
					mListener.onRequestEnd(this);
				}
			}

			errorCode = "000000";
		} else if (length > Integer.MAX_VALUE) {
			mLastErrorDetail = "http content length is too large";
			errorCode = "801703";
		} else {
			mLastErrorDetail = "http content length is not positive";
			errorCode = "801703";
		}
		return errorCode;
	}
	public String onBuffer(byte[] buffer, int size) {
		String errorCode;

		if (!mReadBufferFirst) {
			mReadBufferFirst = true;
			if (!mCancel) {
				if (mListener != null) {
					mListener.onResponseStart(this);
				}
			}
		}

		if (mCancel) {
			errorCode = "-2";
		} else {

			if (mContentData != null) {
				// Rejects chunks that would overrun the buffer, e.g. length 100 with 90 read and a
				// 20-byte chunk.
				if (buffer == null || size < 0 || size > buffer.length
						|| size > mContentData.length - mBytesRead) {
					mLastErrorDetail = "http content exceeds content length";
					return "801703";
				}
				System.arraycopy(buffer, 0, mContentData, mBytesRead, size);
				mBytesRead += size;
				errorCode = "000000";
			} else {
				mLastErrorDetail = "http content length is not positive";
				errorCode = "801703";
			}
		}
		return errorCode;
	}
	public void onFinish() {
		if (!mCancel) {
			// If fewer bytes arrived than declared, the rest of the array stays zero.
			if (mListener != null && mContentData!=null) {
				mListener.onResult(mContentData, this);
			}
		}

	}
	public void onError(String errorCode, String errorDesp) {
		if (!mCancel) {
			if (mListener != null) {
				mListener.onError(errorCode, errorDesp, this);
			}
		}
	}
	public String getLastErrorDetail() {
		return mLastErrorDetail;
	}
	/**
	 * Dropping the buffer means a later onFinish delivers nothing.
	 */
	public void onCancel() {
		mContentData = null;
	}
	private void openPostRequest(String url) {
		// 1 is the POST method
		mRequest = new StringRequest(1, url, listener, errorListener) {
			@Override
			public java.util.Map<String, String> getHeaders() {
				if (headers!=null) {
					// Writes into the shared map, so the header remains for later requests.
					headers.put("Accept-Encoding", "identity");
				}
				return headers;
			};
			@Override
			public byte[] getBody() throws AuthFailureError {
				return data;
			}
			
			@Override
			public String getBodyContentType() {
				// Uses a non-empty Content-Type header, else binary/octet-stream.
				if (headers!=null) {
					String ct = headers.get("Content-Type");
					if (ct!=null&&ct.length()>0) {
						return ct;
					}
				}
				return "binary/octet-stream";
			}
		};
		mRequest.setResultListener(this);
	}
	@Override
	public String onData(byte[] datas, int size) {
		return onBuffer(datas, size);
	}
}
