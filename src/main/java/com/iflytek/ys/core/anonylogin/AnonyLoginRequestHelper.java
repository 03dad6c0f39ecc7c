/*
 * Sends the login request as an XML POST encrypted by DesRequestEncrypt, with results delivered on
 * the main thread, and turns the XML reply into an AnonyLoginInfo. Only one request runs at a
 * time: mRequestId holds its id, and a second sendRequest while it is set is rejected through the
 * listener. mResultListener drops callbacks whose id differs from mRequestId and turns null,
 * unparsable or unsuccessful replies into errors. After each outcome that passes the id check it
 * resets mRequestId.
 */
package com.iflytek.ys.core.anonylogin;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.ys.core.request.chain.SimpleRequestCreator;
import com.iflytek.ys.core.request.encrypt.DesRequestEncrypt;
import com.iflytek.ys.core.resultlistener.IResultListener;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.xml.XmlDoc;
import com.iflytek.ys.core.util.xml.XmlElement;
import com.iflytek.ys.core.util.xml.XmlUtils;

class AnonyLoginRequestHelper {

	private static final String TAG = "AnonyLoginRequestHelper";
	/**
	 * 0 before the first request and -1 after a reset; both count as idle because sendRequest only
	 * tests for a positive value.
	 */
	private long mRequestId;
	private IResultListener<AnonyLoginInfo> mListener;
	private final Context mContext;

	AnonyLoginRequestHelper(Context context) {
		this.mContext = context.getApplicationContext();
	}

	long sendRequest(String url, XmlElement request,
			IResultListener<AnonyLoginInfo> listener) {
		if (mRequestId > 0) {
			/** is requesting, discard this request */
			if (listener != null) {
				// The rejected caller gets error 801704 with id -1, the running id is returned,
				// and mListener keeps the earlier caller.
				listener.onError("801704", "重复请求", -1);
			}
			return mRequestId;
		}

		// Set before start() so callbacks for this request reach this caller.
		mListener = listener;
		// The id returned by start() is the filter that every callback below checks.
		mRequestId = SimpleRequestCreator.newXmlRequest().tag(TAG)
                .cmd(AnonyConstant.ANONY_LOGIN)
				.baseParam(request) //
				.encrypt(new DesRequestEncrypt()) //
				.url(url) //
                .deliverResultOnMainThread(true)
                .type(AnonyConstant.TYPE_ANONY_LOGIN) //
				.post() //
				.listen(mResultListener) //
				.start();

		return mRequestId;
	}

	private IResultListener<XmlDoc> mResultListener = new IResultListener<XmlDoc>() {
		@Override
		public void onError(String error, String desc, long id) {
			// Callbacks carrying another id come from a different request and are logged and
			// ignored.
			if (mRequestId != id) {
				Logging.d(TAG, "onError()| not for this request requestId= "
						+ id + " currId= " + mRequestId);
				return;
			}

			if (mListener != null) {
				mListener.onError(error, desc, id);
			}

			/** reset request id when error */
			resetRequestId();
		}

		@Override
		public void onCancel(long id) {
			if (mRequestId != id) {
				Logging.d(TAG, "onCancel()| not for this request requestId= "
						+ id + " currId= " + mRequestId);
				return;
			}

			if (mListener != null) {
				mListener.onCancel(id);
			}

			/** reset request id when cancelled */
			resetRequestId();
		}

		@Override
		public void onResult(XmlDoc result, long id) {
			if (mRequestId != id) {
				Logging.d(TAG, "onResult()| not for this request requestId= "
						+ id + " currId= " + mRequestId);
				return;
			}

			if (result == null) {
				// Goes through onError so the listener is told and the id is reset; the id still
				// matches, so the check there passes.
				onError("801706", "返回数据为空", id);
				return;
			}

			AnonyLoginInfo data = parseResult(result);

			if (data == null) {
				onError("801710", "解析返回数据失败", id);
				return;
			}

			if (!data.isSuccess()) {
				// The server's own status and description become the error code and text.
				onError(data.getStatus(), data.getDesc(), id);
				return;
			}

			/** call back */
			if (mListener != null) {
				mListener.onResult(data, id);
			}

			/** reset request id when success */
			resetRequestId();
		}
	};

	/**
	 * 解析返回数据
	 */
	private AnonyLoginInfo parseResult(XmlDoc xml) {
		// Base fields come from parseBase on the root. uid, sid and isnew are read from the
		// userinfo child; if that child is missing, uid and sid stay null and the new-user flag
		// stays true.
		if (xml == null) {
			return null;
		}

		AnonyLoginInfo info = new AnonyLoginInfo();
		XmlElement root = xml.getRoot();

		AnonyLoginInfo.parseBase(info, root);

		XmlElement xe = XmlUtils.getSubNode(root, AnonyConstant.user_info);
		if (xe != null) {
			final String uid = XmlUtils.getSubValue(xe, AnonyConstant.uid);
			final String sid = XmlUtils.getSubValue(xe, AnonyConstant.sid);
			final String isNew = XmlUtils.getSubValue(xe, AnonyConstant.is_new);

			info.setUid(uid);
			info.setSid(sid);
			info.setNewUser(isNewUser(isNew));
		}

		return info;
	}

	private void resetRequestId() {
		mRequestId = -1;
	}

	private static boolean isNewUser(String value) {
		boolean isNewUser = true; // default, new user
		// For example "1" gives true and "0" gives false; null or "" keeps true, and "abc" fails
		// to parse, is logged, and keeps true.
		if (!TextUtils.isEmpty(value)) {
			try {
				isNewUser = Integer.parseInt(value) == 1;
			} catch (Exception e) {
				Logging.e(TAG, "", e);
			}
		}

		return isNewUser;
	}
}
