/*
 * Stores and loads the raw update-response JSON in shared preferences, wrapped in Observables that
 * run on the io scheduler. The key is built from the app's version name, package name and
 * converted channel. loadUpdateMsg parses the stored JSON into an UpdateMsg and emits it as a
 * success DTO, or as an error DTO when nothing usable is stored; saveUpdateMsg writes the string
 * and emits RxVoid.
 */
package com.alnedex.hmreader.app.biz.update.repository.prefs;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class UpdatePrefs {
    /**
     * Because the key includes the version name, a message saved by one app version is not found
     * after an upgrade or a channel change.
     */
    private static String buildPrefKey() {
        int channel = IflyHelper.changeChanel(IflyHelper.getChannel(HMApp.getApp()));
        return IflyHelper.getVersionName() + IflyHelper.getPackageName() + channel;
    }

    private static UpdateMsg parseUpdateMsg(String json) {
        UpdateMsg updateMsg = null;
        try {
            // Null or empty input returns null without touching JSON.
            if (!StringUtils.isEmpty(json)) {
                UpdateMsg parsed = new UpdateMsg();
                JSONObject jsonObject = new JSONObject(json);
                // getJSONObject throws when "data" is missing, which lands in the catch and yields
                // null; the opt calls below instead default missing fields to false, "", 0 or 0L.
                jsonObject = jsonObject.getJSONObject("data");
                parsed.setForce(jsonObject.optBoolean("isForce"));
                parsed.setUpdateContent(jsonObject.optString("updateContent"));
                parsed.setUpdateTime(jsonObject.optString("updateTime"));
                parsed.setUpdateType(jsonObject.optInt("updateType"));
                parsed.setUpdateUrl(jsonObject.optString("updateUrl"));
                parsed.setUpdateVersion(jsonObject.optString("updateVersion"));
                parsed.setUpdateVersionCode(jsonObject.optLong("updateVersionCode"));
                updateMsg = parsed;
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return updateMsg;
    }

    public static Observable<DTO<UpdateMsg>> loadUpdateMsg(final Object tag) {
        return Observable.create(new ObservableOnSubscribe<DTO<UpdateMsg>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<UpdateMsg>> emitter) throws Exception {
                // The explicit null default makes an absent key reach the null branch of
                // parseUpdateMsg.
                String updateMsgJson = PreferenceUtils.getInstance().getString(buildPrefKey(), null);
                UpdateMsg updateMsg = parseUpdateMsg(updateMsgJson);

                DTO<UpdateMsg> result = new DTO<>();
                if (updateMsg == null) {
                    // A missing or unparsable entry becomes errorType 3 with code "-9999"; the
                    // caller's tag is kept in both branches.
                    result.setErrorType(3).setTag(tag).setBusiError("-9999", "查询升级信息出错");
                } else {
                    result.setErrorType(0).setTag(tag).setData(updateMsg);
                }
                RxUtils.onNextAndComplete(emitter, result);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<RxVoid> saveUpdateMsg(final String updateMsgJson) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                // A null updateMsgJson is written as given; a later load then reaches the error
                // branch.
                PreferenceUtils.getInstance().putString(buildPrefKey(), updateMsgJson);
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        }).subscribeOn(Schedulers.io());
    }
}
