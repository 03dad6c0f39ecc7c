/*
 * Mutable settings bean for the speech engine: an app id and server URL for each of the two engine
 * kinds named in EngineType (MSC and DRIP), plus a download source, a timeout and a user id.
 * Setters store values exactly as given with no checks, so unset strings stay null and an unset
 * timeout stays 0.
 */
package com.iflytek.ys.common.speech.entities;

public class TTSEngineConfig {
    private String mMscAppId;
    private String mMscServerUrl;

    private String mDripMscAppId;
    private String mDripServerUrl;

    private String mDownloadFrom;
    private int mTimeout;
    private String mUid;

    public String getMscAppId() {
        return mMscAppId;
    }

    public void setMscAppId(String mMscAppId) {
        this.mMscAppId = mMscAppId;
    }

    /**
     * The accessor pair for the MSC URL is spelled getMSCServerUrl and setMSCServerUrl with a
     * capitalised MSC, unlike the other accessors and the field name.
     */
    public String getMSCServerUrl() {
        return mMscServerUrl;
    }

    public void setMSCServerUrl(String mMscServerUrl) {
        this.mMscServerUrl = mMscServerUrl;
    }

    public String getDripMscAppId() {
        return mDripMscAppId;
    }

    public void setDripMscAppId(String mDripMscAppId) {
        this.mDripMscAppId = mDripMscAppId;
    }

    public String getDripServerUrl() {
        return mDripServerUrl;
    }

    public void setDripServerUrl(String mDripServerUrl) {
        this.mDripServerUrl = mDripServerUrl;
    }

    public String getDownloadFrom() {
        return mDownloadFrom;
    }

    public void setDownloadFrom(String mDownloadFrom) {
        this.mDownloadFrom = mDownloadFrom;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int mTimeout) {
        this.mTimeout = mTimeout;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String mUid) {
        this.mUid = mUid;
    }

    /**
     * Lists every field, the app ids, URLs and uid included, so the output carries the whole
     * configuration.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TTSEngineConfig{");
        sb.append("mMscAppId='").append(mMscAppId).append('\'');
        sb.append(", mMscServerUrl='").append(mMscServerUrl).append('\'');
        sb.append(", mDripMscAppId='").append(mDripMscAppId).append('\'');
        sb.append(", mDripServerUrl='").append(mDripServerUrl).append('\'');
        sb.append(", mDownloadFrom='").append(mDownloadFrom).append('\'');
        // The timeout is appended as a bare number, while each string field is wrapped in single
        // quotes and a null string prints as null.
        sb.append(", mTimeout=").append(mTimeout);
        sb.append(", mUid='").append(mUid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
