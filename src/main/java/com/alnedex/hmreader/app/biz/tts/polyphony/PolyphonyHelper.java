/*
 * Refreshes the TTS polyphonic word list from the server at most once per local calendar day.
 * refreshPolyphony returns early with no network, when the stored last-update time is today, or
 * while a request is already in flight. Otherwise it sets the shared requesting flag and enqueues
 * an async GET. Both callbacks clear the flag; only the success callback records the current time
 * and hands the words to PolyphonyManager, so a failed request is retried on a later call.
 */
package com.alnedex.hmreader.app.biz.tts.polyphony;

import android.text.format.DateUtils;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.synthesize.polyphony.PolyphonyManager;
import com.iflytek.lab.synthesize.polyphony.Word;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.util.List;

public class PolyphonyHelper {

    /**
     * Set before the request is enqueued and cleared in both callbacks, so it stays true for
     * exactly the life of one request; volatile so the callback thread's reset is seen by later
     * callers.
     */
    private static volatile boolean requesting;
    public static void refreshPolyphony(){
        Logging.d("PolyphonyRequestHelper", "refreshPolyphony()");
        //无网络
        if(!IflyHelper.isConnectNetwork(IflyApplication.getApp())){
            Logging.d("PolyphonyRequestHelper", "refreshPolyphony() network not available");
            return;
        }
        //今天已刷新，忽略
        long lastUpdateTime = PreferenceUtils.getInstance().getLong("key_polyphony_last_update_time");
        boolean today = DateUtils.isToday(lastUpdateTime);
        if(today){
            Logging.d("PolyphonyRequestHelper", "refreshPolyphony() today has refreshed, return");
            return;
        }

        //正在请求中
        if(requesting){
            Logging.d("PolyphonyRequestHelper", "refreshPolyphony() requesting");
            return;
        }

        // Set before building the request so a repeated call made while it is pending returns at
        // the check above.
        requesting = true;

        Logging.d("PolyphonyRequestHelper", "refreshPolyphony() request polyphony now");
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getTtsWordsUrl())
                .setValidateResponse(true)
                .setDataNodeName("words")
                .setCallback(new ActionCallback<List<Word>>() {

                    @Override
                    public void onResponse(List<Word> words) {
                        Logging.d("PolyphonyRequestHelper", "refreshPolyphony() request polyphony success, polyphony list = " + words);
                        // Cleared before saving, so a later refresh is not blocked if the save
                        // throws.
                        requesting = false;
                        //刷新时间
                        PreferenceUtils.getInstance().putLong("key_polyphony_last_update_time", System.currentTimeMillis());
                        PolyphonyManager.getInstance().save(words);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        Logging.d("PolyphonyRequestHelper", "refreshPolyphony() request polyphony fail");
                        requesting = false;
                    }
                });
        // Returns at once; the result arrives only through the callback above.
        RequestManager2.getInstance().enqueueRequest(request);
    }
}
