// Stand-in for the iFlytek MSC SDK (vendor jar, not served): the status holder that MSC calls fill in.
package com.iflytek.msc;

/**
 * Status of the last MSC call on a session: error code, synthesis status (1 = more audio
 * follows, 2 = all audio fetched) and the output buffer of QTTSGetParam.
 */
public class MSCSessionInfo {
    public byte[] buffer;

    private int errorCode;
    private int synthStatus;

    public int getQttsErrCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getQttsSynthStatus() {
        return synthStatus;
    }

    public void setQttsSynthStatus(int synthStatus) {
        this.synthStatus = synthStatus;
    }
}
