/*
 * Adapts LogUploader to the Uploader interface. upload sends a key and a list of record lines
 * through the inherited upload method with itself as listener, and the listener methods turn the
 * response into a Callback call. A response is parsed as XML into a map, and its status field
 * becomes an OperationStatus. Empty or unparsable responses and failed requests are reported
 * through onError with a code string.
 */
package com.alnedex.hmreader.app.biz.upload;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.logupload.LogUploader;
import com.alnedex.hmreader.app.biz.operation.OperationStatus;
import com.alnedex.hmreader.app.biz.uploadapi.Uploader;

import java.util.HashMap;
import java.util.List;

public class UpMonitorAdapter extends LogUploader implements LogUploader.Listener, Uploader {

    private Callback callback;

    public UpMonitorAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLogTag() {
        return "UpMonitorAdapter";
    }

    @Override
    public void upload(String key, List<String> list) {
        // An empty key or list, and a request id of -1 from the inherited upload, both report
        // 100001 through onError before this method returns.
        if (TextUtils.isEmpty(key) || (list == null || list.size() == 0)) {
            Logging.d("UpMonitorAdapter", "uploadMd but param is empty");
            if (callback != null) {
                callback.onError("100001");
            }
            return;
        }
        long requestId = upload(key, list, this);
        if (requestId == -1) {
            if (callback != null) {
                callback.onError("100001");
            }
        }
    }

    @Override
    public void notifyResult(String result, long requestId, int type) {
        Logging.d("UpMonitorAdapter", "onResult");
        // An empty result and a result without a usable status both map to error 800002.
        if (TextUtils.isEmpty(result)) {
            Logging.d("UpMonitorAdapter", "onResult data is empty");
            if (callback != null) {
                callback.onError("800002");
            }
            return;
        }

        OperationStatus info = parseResult(result);
        if (info == null) {
            if (callback != null) {
                callback.onError("800002");
            }
            return;
        }
        if (callback != null) {
            callback.onResult(info);
        }
    }

    @Override
    public void notifyError(String errorCode, long requestId, int type) {
        Logging.d("UpMonitorAdapter", "onError errorCode = " + errorCode);
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    /**
     * 解析响应结果
     * @param result 响应结果
     */
    private OperationStatus parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        HashMap<String, String> map = parseXmlToMap(result);
        if (map == null) {
            return null;
        }
        String statusCode = map.get("status");
        if (statusCode == null || statusCode.length() == 0) {
            return null;
        }
        OperationStatus info = new OperationStatus();
        // Exactly one status value counts as success, and another sets stopToday. Any other
        // non-empty status gives an unsuccessful OperationStatus without stopToday.
        info.setSuccessful("000000".equals(statusCode));
        info.setStopToday("150001".equals(statusCode));
        info.setDesc(map.get("descinfo"));
        return info;
    }

    public interface Callback {
        void onResult(OperationStatus info);
        void onError(String error);
    }
}
