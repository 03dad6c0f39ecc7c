/*
 * Fetches a WeChat user's profile through WeChatApi and turns it into a "province city" location
 * string for a listener. The result is read from the raw response text, not the parsed one. The
 * listener also gets start, finish and failure callbacks, so it can show and hide a loading state.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.province.WeChatApi;
import com.alnedex.hmreader.app.biz.user.userinfo.view.WeChatInfoListener;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import org.json.JSONObject;

public class WeChatInfoLoader {

    private WeChatApi repository = new WeChatApi();
    private WeChatInfoListener listener;

    /**
     * Leaves the listener null, which makes every callback do nothing while the request still
     * runs.
     */
    public WeChatInfoLoader() {
    }

    public WeChatInfoLoader(WeChatInfoListener listener) {
        this.listener = listener;
    }

    public void loadWeChatInfo(String accessToken, String openId) {

        repository.fetchWeChatInfo(accessToken, openId, new ActionCallback() {
            // This is left empty; the location is built in onRawResponse.
            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onFailure(IflyException e) {
                if (listener != null) {
                    listener.onWeChatInfoFailure(e);
                }
            }

            @Override
            public void onRawResponse(String response) {
                if (listener == null || StringUtils.isBlank(response)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String province = jsonObject.optString("province");
                    String city = jsonObject.optString("city");
                    // optString returns an empty string for a missing key, so a reply that lacks
                    // either field ends here with no listener call. For province Anhui and city
                    // Hefei, the listener gets "Anhui Hefei".
                    if (StringUtils.isBlank(province) || StringUtils.isBlank(city)) {
                        return;
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append(province).append(" ").append(city);
                    String location = builder.toString();
                    listener.onWeChatInfoSuccess(location);
                } catch (Exception e) {
                    // Malformed JSON, or an exception thrown by the listener inside the try, is
                    // reported under the "error.login" tag and is not passed to
                    // onWeChatInfoFailure.
                    ExceptionHandler.handle("error.login", new Exception(HMApp.getApp().getString(R.string.login_parse_wechat_info), e));
                }
            }

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onWeChatInfoStart();
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onWeChatInfoEnd();
                }
            }
        });
    }

}
