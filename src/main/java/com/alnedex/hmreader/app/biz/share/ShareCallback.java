/*
 * Receiver for share outcomes; PlatformSharer calls the last three with a platform code and an SDK
 * action int.
 */
package com.alnedex.hmreader.app.biz.share;

import java.util.HashMap;

/**
 * 
 * ClassName:ShareCallback <br/>
 * Function: 分享回调.
 */
public interface ShareCallback {
    void onStateChanged(int state);
    void onCancel(String code, int action);
    void onError(String code, int action, Throwable t);
    void onComplete(String code, int action, HashMap<String, Object> result);
}
