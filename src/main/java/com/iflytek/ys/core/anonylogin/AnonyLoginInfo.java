/*
 * Result of a login request: the base status fields plus uid, sid and a new-user flag, filled in
 * by the request helper's parser.
 */
package com.iflytek.ys.core.anonylogin;

import com.iflytek.ys.core.request.entities.OSSPXMLBaseResult;

/**
 * @desc 联合登陆实体
 */
@SuppressWarnings("unused")
public final class AnonyLoginInfo extends OSSPXMLBaseResult {

	private String mUid;
	private String mSid;
	/**
	 * Starts as true, so a reply with no isnew value, or no userinfo node, counts as a new user.
	 */
	private boolean mIsNewUser = true;

	/**
	 * @return uid
	 */
	public String getUid() {
		return mUid;
	}

	/**
	 * @return sid
	 */
	public String getSid() {
		return mSid;
	}

	public void setUid(String mUid) {
		this.mUid = mUid;
	}

	public void setSid(String mSid) {
		this.mSid = mSid;
	}

	public void setNewUser(boolean newUser) {
		this.mIsNewUser = newUser;
	}

	/**
	 * @return 是否需要完善信息
	 */
	public boolean isNewUser() {
		return mIsNewUser;
	}

	@Override
	public String toString() {
		return super.toString() + "AnonyLoginInfo{" + "mUid='" + mUid + '\''
				+ ", mSid='" + mSid + '\'' + ", mIsNewUser=" + mIsNewUser + '}';
	}
}
