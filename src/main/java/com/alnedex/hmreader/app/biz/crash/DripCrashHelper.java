/*
 * Reports crashes through CrashCollector. The setters store the channel, uid and callback. init
 * turns on Java, ANR, native and exception monitoring. It also registers a CrashCallback that adds
 * text and call-stack data to native crashes whose stack mentions "libmsc". Finally it enables
 * upload with uploadRequest and passes in the channel, app version and uid. Both upload hooks
 * convert records to JSON and hand them to the callback, which CrashHelperFactory wires to the
 * stats Logger. setChannelId must come before init for the channel to reach the collector, while
 * setUserId applies at any time.
 */
package com.alnedex.hmreader.app.biz.crash;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.util.security.Base64Utils;
import com.iflytek.crashcollect.CrashCollector;
import com.iflytek.crashcollect.base.CrashCallback;
import com.iflytek.crashcollect.base.CrashInfoFiller;
import com.iflytek.crashcollect.collectcontrol.CrashInfo;
import com.iflytek.crashcollect.crashupload.CrashUpLoadRequest;
import com.iflytek.crashcollect.entity.CrashSnapshot;
import com.iflytek.crashcollect.mimosa.MimosaEntity;
import com.iflytek.lab.util.ArrayUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.player.MethodCallTracer;
import com.alnedex.hmreader.app.player.TtsPlayer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class DripCrashHelper implements CrashHelper {
    private String appId;
    private String channelId;
    private String uid;
    /**
     * May stay null; both upload hooks check it before each use.
     */
    private CrashInfoListener callback;

    public DripCrashHelper(String appId) {
        this.appId = appId;
    }

    @Override
    public void init(Context context) {
        initCrashCollector(context);
    }

    @Override
    public CrashHelper setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    @Override
    public CrashHelper setUserId(String userId) {
        // The uid is also stored so that a later init passes it to the collector again.
        uid = userId;
        CrashCollector.setUid(userId);
        return this;
    }

    @Override
    public CrashHelper setCallback(CrashInfoListener callback) {
        this.callback = callback;
        return this;
    }

    private void initCrashCollector(Context context) {
        Logging.d("DripCrashHelper", "init()");
        CrashCollector.setEnableJavaCrashMonitor(true);
        CrashCollector.setEnableAnrCrashMonitor(true);
        CrashCollector.setEnableNativeCrashMonitor(true);
        CrashCollector.setEnableExceptionMonitor(true);

        CrashCollector.init(context, appId, new CrashCallback() {
            @Override
            public void doFastWork(CrashSnapshot crashSnapshot, long opCode) {
            }

            @Override
            public void fillExtraInfo(CrashSnapshot crashSnapshot, CrashInfoFiller crashInfoFiller) {
                Logging.d("DripCrashHelper", "fillExtraInfo() crashSnapshot = " + crashSnapshot + ", crashInfoFiller = " + crashInfoFiller);
                int crashType = crashSnapshot.crashType;
                String crashStack = crashSnapshot.crashStack;
                // 1 表示 native 崩溃
                if (crashType == 1) {
                    Logging.d("DripCrashHelper", "fillExtraInfo() is native crash");
                    if (crashStack == null) {
                        // An empty string replaces a null stack so the contains check below cannot
                        // throw.
                        crashStack = "";
                    }
                    // Only native crashes whose stack mentions "libmsc" get extra data; every
                    // other crash is only logged.
                    if (crashStack.contains("libmsc")) {
                        Logging.d("DripCrashHelper", "fillExtraInfo() is msc crash");
                        // Exactly one value is chosen. It is either the Base64 of the player's
                        // source id bytes, or a marker naming the first missing link:
                        // "playerServiceIsNull", "playerIsNull" or "currentSynthesizeTextIsEmpty".
                        String currentSynthesizeText = "";
                        PlayerService playerService = HMApp.getPlayer();
                        if (playerService != null) {
                            TtsPlayer ttsPlayer = playerService.getPlayer();
                            if (ttsPlayer != null) {
                                String sourceId = ttsPlayer.getSourceId();
                                if (!TextUtils.isEmpty(sourceId)) {
                                    // getBytes uses the platform default charset, which is UTF-8
                                    // on Android.
                                    currentSynthesizeText = Base64Utils.encode(sourceId.getBytes());
                                } else {
                                    currentSynthesizeText = "currentSynthesizeTextIsEmpty";
                                }
                            } else {
                                currentSynthesizeText = "playerIsNull";
                            }
                        } else {
                            currentSynthesizeText = "playerServiceIsNull";
                        }
                        // LinkedHashMap keeps EXTRA_TEXT ahead of METHOD_CALL_STACK in the
                        // attached data.
                        Map<String, String> extraMap = new LinkedHashMap<>();
                        extraMap.put("EXTRA_TEXT", currentSynthesizeText);
                        extraMap.put("METHOD_CALL_STACK", MethodCallTracer.getInstance().getCallStack());
                        crashInfoFiller.addCustomData(extraMap);
                        Logging.d("DripCrashHelper", "fillExtraInfo() extraMap = " + extraMap);
                    } else {
                        Logging.d("DripCrashHelper", "fillExtraInfo() not msc crash");
                    }
                } else {
                    Logging.d("DripCrashHelper", "fillExtraInfo() not native crash");
                }
            }
        });

        // 开启上传功能并设置上传回调
        CrashCollector.setEnableUpload(true, uploadRequest);

        // 设置渠道id
        CrashCollector.setChannelId(channelId);
        // 设置app的版本号
        CrashCollector.setAppVersion(IflyHelper.getVersionName());
        // 设置uid
        CrashCollector.setUid(uid);
    }

    /**
     * Each hook converts records with toJSONObject and passes them to callback. With no callback
     * set, the records go no further from here. Null entries in the list are skipped, and an empty
     * or null list does nothing.
     */
    private CrashUpLoadRequest uploadRequest = new CrashUpLoadRequest() {
        @Override
        public void uploadMimosa(List<MimosaEntity> mimosaEntityList) {
            Logging.d("DripCrashHelper", "uploadMimosa() mimosaEntityList = " + mimosaEntityList);
            if (!ArrayUtils.isEmpty(mimosaEntityList)) {
                for (MimosaEntity mimosaEntity : mimosaEntityList) {
                    if (mimosaEntity != null) {
                        JSONObject jsonObject = mimosaEntity.toJSONObject();
                        // callback is read on each upload, so a callback set after init still
                        // receives later records.
                        if (callback != null) {
                            callback.onCrashInfo(jsonObject);
                        }
                    }
                }
            }
        }

        @Override
        public void uploadCrash(CrashInfo crashInfo) {
            Logging.d("DripCrashHelper", "uploadCrash() crashInfo = " + crashInfo);
            if (crashInfo != null) {
                JSONObject jsonObject = crashInfo.toJSONObject();
                if (callback != null) {
                    callback.onCrashInfo(jsonObject);
                }
            }
        }
    };
}
