/*
 * Adds a network check and optional byte-level encryption to the request pipeline. Before a
 * request starts, preHandleStartRequest fails with code "801702" when the network is down,
 * otherwise it passes the request timestamp to the encryptor. The outgoing body is encrypted in
 * transformRequest, and response bytes are decrypted in doFinalReverse before parsing.
 */
package com.iflytek.ys.core.request.abs;

import com.iflytek.ys.core.request.encrypt.CommonRequestEncrypt;
import com.iflytek.ys.core.request.encrypt.IRequestEncrypt;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.IflyEnviroment;

public abstract class AbsEncryptRequest<Param, WrappedParam, Result> extends
		BaseRequestEx<Param, WrappedParam, Result> {

	/**
	 * Both setters keep this flag and mRequestEncrypt in step; encryption applies only while both
	 * are set.
	 */
	private boolean mNeedEncrypt;

	private IRequestEncrypt mRequestEncrypt;

	/**
	 * 设置是否需要加密请求数据，默认为false<br>
	 * 若为true，会使用默认的加密类CommonRequestEncrypt<br>
	 * 
	 * @param need
	 */
	public void setNeedEncrypt(final boolean need) {
		mNeedEncrypt = need;
		if (mNeedEncrypt) {
			// An encryptor that was already set is kept rather than replaced by the default one.
			if (null == mRequestEncrypt) {
				mRequestEncrypt = new CommonRequestEncrypt();
			}
		} else {
			// Dropping the encryptor means a later setNeedEncrypt(true) creates a new
			// CommonRequestEncrypt.
			mRequestEncrypt = null;
		}
	}

	/**
	 * 设置自定义加密类<br>
	 * 若requestEncrypt不为null，则表示需要加密请求数据，否则不需要加密
	 * 
	 * @param requestEncrypt
	 */
	public void setRequestEncrypt(final IRequestEncrypt requestEncrypt) {
		mNeedEncrypt = requestEncrypt != null;
		mRequestEncrypt = requestEncrypt;
	}

	@Override
	protected String preHandleStartRequest(final int type, final String url,
			final Param param, final boolean isGet) {
		if (!IflyEnviroment.isNetworkAvailable()) {
			Logging.d(getTag(), "preHandleStartRequest()| network not available");
			// Any code other than "000000" makes startRequest deliver this code as an error with
			// id -1 and skip the HTTP call.
			return "801702";
		}
		if (null != mRequestEncrypt) {
			// 加密类使用请求时间戳
			mRequestEncrypt.setTimeStamp(mRequestTimeStamp);
		}
		return "000000";
	}

	@Override
	protected byte[] transformRequest(final byte[] readyData) throws Exception {
		return mNeedEncrypt && mRequestEncrypt != null ? mRequestEncrypt
				.encrypt(readyData) : readyData;
	}

	@Override
	protected byte[] doFinalReverse(byte[] readyData) throws Exception {
		return mNeedEncrypt && mRequestEncrypt != null ? mRequestEncrypt
				.decrypt(readyData) : readyData;
	}

}
