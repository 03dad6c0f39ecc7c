/*
 * Holds the return code and description from a response's "base" object, as filled by
 * BaseResponseParser and checked by JsonResultListener.
 */
package com.iflytek.voiceplatform.base.json;

public class BaseResponse {

    private String mRetCode;
    private String mDesc;

    public String getRetCode() {
        return mRetCode;
    }

    public void setRetCode(String retCode) {
        mRetCode = retCode;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * The match ignores case and is false for a null code, so a missing code counts as failure.
     */
    public boolean isSuccess() {
        return "000000".equalsIgnoreCase(mRetCode);
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "mRetCode='" + mRetCode + '\'' +
                ", mDesc='" + mDesc + '\'' +
                '}';
    }
}
